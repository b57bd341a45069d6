/*
 * Turns the files dialog it inherits from Email_Dialog into a print dialog. It relabels the action
 * button and overrides its handler so that handler prints instead of mailing. Each ticked row goes
 * to the default print service as its own job, and each job is logged through
 * Email_Log_Dialog.addLogLine into the print log folder.
 */
package fendebex;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.swing.JOptionPane;

/**
 * Lists the files of the output folder with a checkbox each, as Email_Dialog does, and sends the
 * ticked ones to the default printer, one job per file named after it, logging each.
 */
public class Print_Dialog extends Email_Dialog {

    public Print_Dialog(Frame parent, boolean modal) {
        super(parent, modal);
        this.setTitle("Print");
        Button_Print.setText("Print");
    }

    @Override
    void Button_PrintActionPerformed(java.awt.event.ActionEvent evt) {
        PrintService printer = PrintServiceLookup.lookupDefaultPrintService();
        // Without a default service, nothing is printed or logged.
        if (printer == null) {
            JOptionPane.showMessageDialog(this, "No printer found...!!");
            return;
        }
        int count_no = 0;
        try {
            for (int i = 0; i < list_table.getRowCount(); i++) {
                // Column 0 holds the tick and column 1 the file name inside output_loc.
                if ((Boolean) list_table.getValueAt(i, 0)) {
                    String name = (String) list_table.getValueAt(i, 1);
                    FileInputStream in = new FileInputStream(new File(output_loc, name));
                    // AUTOSENSE leaves the format to the print service, and the job is named after
                    // the file.
                    printer.createPrintJob().print(new SimpleDoc(in, DocFlavor.INPUT_STREAM.AUTOSENSE, null),
                            new HashPrintRequestAttributeSet(new JobName(name, null)));
                    in.close();
                    Email_Log_Dialog.addLogLine(Print_Log_Dialog.PRINT_FOLDER, Print_Log_Dialog.PRINT_PREFIX, name + " | " + printer.getName());
                    count_no++;
                }
            }
            JOptionPane.showMessageDialog(this, count_no + (count_no == 1 ? " file" : " files") + " sent to the printer...!!");
        } catch (Exception e) {
            e.printStackTrace();
            // count_no counts only the jobs sent before the failure; the rows after it are not
            // tried.
            JOptionPane.showMessageDialog(this, "Printing failed after " + count_no + " files: " + e.getMessage());
        }
    }
}
