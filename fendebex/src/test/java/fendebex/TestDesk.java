package fendebex;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The tests' desk in the working folder target/work: fresh input and output folders, a
 * setup.txt naming them, the Windows-MY stand-in's PKCS#12 file, and ways to answer modal windows
 * as a user would.
 */
class TestDesk {

    static final File IN = new File("in").getAbsoluteFile();
    static final File OUT = new File("out").getAbsoluteFile();

    static {
        try {
            File store = new File("windows-my.p12");
            if (!store.exists()) {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", store.getPath(), "-storepass", "secret", "-alias", "signer", "-keyalg", "RSA",
                        "-dname", "CN=Test Signer", "-ext", "ku:c=digitalSignature").inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IllegalStateException("keytool failed");
                }
            }
            System.setProperty("windows.my.file", store.getPath());
            System.setProperty("windows.my.password", "secret");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Empties the input, output and settings folders and writes setup.txt naming the first two. */
    static void reset() throws Exception {
        for (File dir : new File[]{IN, OUT, new File("pdf_signer_config")}) {
            deleteAll(dir);
            dir.mkdirs();
        }
        Files.writeString(Config_dialog.SETUP.toPath(), "input:" + IN + "\noutput:" + OUT + "\n");
    }

    static void pdf(File file, String text) throws Exception {
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        document.add(new Paragraph(text));
        document.close();
    }

    /** A new main window, once its start thread has loaded the lists and the signatures. */
    static Signer_Display display() throws Exception {
        Signer_Display display = new Signer_Display();
        display.t1.join();
        return display;
    }

    /** Clicks on the event thread, as a user does, so that a modal window it opens can be answered. */
    static void click(JButton button) {
        EventQueue.invokeLater(button::doClick);
    }

    /** Waits for a visible window of the type and returns it. */
    static <T extends Window> T await(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return type.cast(window);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Waits for a message box, closes it and returns its message. */
    static String closeMessage() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                JOptionPane pane = window.isShowing() && window instanceof JDialog ? find(((JDialog) window).getContentPane()) : null;
                if (pane != null) {
                    EventQueue.invokeLater(() -> window.setVisible(false));
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message shown");
    }

    private static JOptionPane find(Container container) {
        for (Component component : container.getComponents()) {
            JOptionPane pane = component instanceof JOptionPane ? (JOptionPane) component
                    : component instanceof Container ? find((Container) component) : null;
            if (pane != null) {
                return pane;
            }
        }
        return null;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }
}
