/*
 * Lists the dated log files of one folder under pdf_signer_config and shows the text of the
 * selected one. The static addLogLine is how the mail and print code append to such files. The
 * public constructor fixes the mail folder and prefix. The package constructor lets a subclass
 * pass another title, folder and prefix. setLogItems fills the table once at construction, and
 * selecting a row calls showLogFile, which reads that file from logFolder.
 */
package fendebex;

import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the mail log: a table of the EmailData_yyyyMMdd files of pdf_signer_config/EmailLogFiles,
 * dated dd/MM/yyyy from their names, and the lines of the chosen file beside it. Print_Log_Dialog
 * shows the print log the same way.
 */
public class Email_Log_Dialog extends javax.swing.JDialog {

    /**
     * The mail log's folder and prefix, which sendingmail_Dialog also passes to addLogLine when it
     * appends.
     */
    static final String EMAIL_FOLDER = "EmailLogFiles";
    static final String EMAIL_PREFIX = "EmailData_";

    /**
     * Set before setLogItems runs, which lists and filters by this folder and logPrefix.
     */
    final File logFolder;
    final String logPrefix;

    public Email_Log_Dialog(Frame parent, boolean modal) {
        this(parent, modal, "Email Log", EMAIL_FOLDER, EMAIL_PREFIX);
    }

    Email_Log_Dialog(Frame parent, boolean modal, String title, String folder, String prefix) {
        super(parent, modal);
        logFolder = logFolder(folder);
        logPrefix = prefix;
        initComponents();
        this.setTitle(title);
        this.setLocationRelativeTo(null);
        ImageIcon imageIcon = new ImageIcon("images/icon.png");
        Image image = imageIcon.getImage();
        setIconImage(image);
        setLogItems();
    }

    static File logFolder(String folder) {
        // Relative to the working directory, like the settings files.
        return new File("pdf_signer_config" + File.separator + folder);
    }

    /**
     * Appends one line, with the time in front, to today's log file prefix + yyyyMMdd in
     * pdf_signer_config/folder, creating the folder if needed.
     */
    static void addLogLine(String folder, String prefix, String line) throws Exception {
        File dir = logFolder(folder);
        // Creates the folder for the first line ever logged; it does nothing once the folder
        // exists.
        dir.mkdirs();
        // One Date feeds both the file name and the time stamp, so the file's day and the line's
        // time always come from the same instant.
        Date now = new Date();
        // The true argument opens in append mode, so every call adds to the day's file instead of
        // replacing it.
        FileWriter writer = new FileWriter(new File(dir, prefix + new SimpleDateFormat("yyyyMMdd").format(now)), true);
        // Each line reads HH:mm:ss | line and ends with the platform line separator.
        writer.write(new SimpleDateFormat("HH:mm:ss").format(now) + " | " + line + System.lineSeparator());
        writer.close();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        log_table = new javax.swing.JTable();
        jScrollPane2 = new javax.swing.JScrollPane();
        log_text = new javax.swing.JTextArea();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // The anonymous model makes every cell read-only, so rows can be selected but not edited.
        log_table.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"Log File", "Date"}) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        // Single selection means getSelectedRow names the one file showLogFile should read.
        log_table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Fires on every selection change, including one made from code with
        // setRowSelectionInterval.
        log_table.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                showLogFile();
            }
        });
        jScrollPane1.setViewportView(log_table);

        log_text.setEditable(false);
        log_text.setColumns(40);
        log_text.setRows(12);
        jScrollPane2.setViewportView(log_text);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 240, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Fills the table with the log files, newest first, each dated from the yyyyMMdd after its
     * prefix.
     */
    void setLogItems() {
        DefaultTableModel model = (DefaultTableModel) log_table.getModel();
        String[] files = logFolder.list();
        if (files == null) {
            return;
        }
        // yyyyMMdd sorts as text in date order, so walking the sorted names backwards puts the
        // newest day first.
        Arrays.sort(files);
        for (int i = files.length - 1; i >= 0; i--) {
            // Only names made of the prefix plus exactly eight characters pass; other files in the
            // folder are skipped.
            if (files[i].startsWith(logPrefix) && files[i].length() == logPrefix.length() + 8) {
                String dt = files[i].substring(logPrefix.length());
                // Reorders the eight characters, so a name ending in ABCDEFGH is shown as
                // GH/EF/ABCD.
                model.addRow(new Object[]{files[i], dt.substring(6, 8) + "/" + dt.substring(4, 6) + "/" + dt.substring(0, 4)});
            }
        }
    }

    private void showLogFile() {
        // Is -1 when the selection is cleared, which empties the text area instead of reading a
        // file.
        int row = log_table.getSelectedRow();
        try {
            // Reads the whole file with the platform's default charset.
            log_text.setText(row < 0 ? "" : new String(Files.readAllBytes(new File(logFolder, (String) log_table.getValueAt(row, 0)).toPath())));
            // Moves the caret to the start, so the first line is in view rather than wherever
            // setText left it.
            log_text.setCaretPosition(0);
        } catch (Exception e) {
            // A read failure is only printed and leaves the previous text shown.
            e.printStackTrace();
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    javax.swing.JTable log_table;
    javax.swing.JTextArea log_text;
    // End of variables declaration//GEN-END:variables
}
