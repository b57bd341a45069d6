/*
 * Stand-in for a printer: a javax.print lookup, registered in META-INF/services, whose default
 * PrintService writes each job's document bytes to a file named after the job in the folder named
 * by the system property printer.dir. Without that property there is no printer.
 */
package stubs;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.standard.JobName;

public class FilePrinterLookup extends PrintServiceLookup implements InvocationHandler {

    /** The printer and its print jobs are proxies of this handler. */
    private final PrintService printer = (PrintService) proxy(PrintService.class);

    private Object proxy(Class<?> type) {
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{type}, this);
    }

    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        return getPrintServices();
    }

    public PrintService[] getPrintServices() {
        return getDefaultPrintService() == null ? new PrintService[0] : new PrintService[]{printer};
    }

    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    public PrintService getDefaultPrintService() {
        return System.getProperty("printer.dir") == null ? null : printer;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        switch (method.getName()) {
            case "getName":
                return "File printer " + System.getProperty("printer.dir");
            case "createPrintJob":
                return proxy(DocPrintJob.class);
            case "getPrintService":
                return printer;
            case "print":
                JobName name = (JobName) ((AttributeSet) args[1]).get(JobName.class);
                try (InputStream in = ((Doc) args[0]).getStreamForBytes()) {
                    Files.copy(in, Paths.get(System.getProperty("printer.dir"), name.getValue()), StandardCopyOption.REPLACE_EXISTING);
                }
                return null;
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "File printer";
            default:
                throw new UnsupportedOperationException(method.getName());
        }
    }
}
