/*
 * Shows the files in the configured output folder as a checklist and hands the checked ones to the
 * mail dialog. The constructor builds the table and calls setListItems, which reads the input and
 * output folders from pdf_signer_config/setup.txt and fills one unchecked row per regular file
 * with its modification date. The send button reads the mail host, user and password from
 * pdf_signer_config/setup_mail.txt into static fields of sendingmail_Dialog. It then puts the
 * checked names and their File paths into two static vectors that the mail dialog is given. The
 * select button flips every checkbox, and main opens the dialog on its own.
 */
package fendebex;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.DefaultTableModel;

public class Email_Dialog extends javax.swing.JDialog {

     
    /**
     * Output folder read from setup.txt by setListItems; the send handler joins each checked file
     * name onto it, and it stays empty when setup.txt has no usable output line.
     */
    String output_loc = "";
     /**
      * Names of the checked files, static so one vector object is shared by every instance; the
      * send handler clears and refills it and passes it to the mail dialog's attachment list.
      */
     static Vector print_file = new Vector();
    /**
     * File objects matching print_file index for index; sendingmail_Dialog.Email_file is set to
     * this same object, so clearing it here also empties what that dialog holds.
     */
    static Vector print_file_path = new Vector();
    /**
     * Full paths of EmailData_ log files, appended to by setLogItems on each call.
     */
    Vector Log_File_path = new Vector();

    public Email_Dialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        this.setTitle("Send Mail");
        this.setResizable(false);
        // The fixed size replaces the size chosen by pack() in initComponents, and centring below
        // uses it, so size must be set before location.
        this.setSize(410, 240);
        this.setLocationRelativeTo(null);
        ImageIcon imageIcon = new ImageIcon("images/icon.png");
        Image image = imageIcon.getImage();
        setIconImage(image);
        // Filled last, once list_table exists, so the dialog opens already listing the output
        // folder.
        setListItems();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        list_table = new javax.swing.JTable();
        Button_Print = new javax.swing.JButton();
        jButton1 = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        list_table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "#", "File Name", "Date"
            }
        ) {
            // Typing column 0 as Boolean makes JTable draw and edit it as a checkbox; the other
            // two columns show their values as plain objects.
            Class[] types = new Class [] {
                java.lang.Boolean.class, java.lang.Object.class, java.lang.Object.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        jScrollPane1.setViewportView(list_table);
        if (list_table.getColumnModel().getColumnCount() > 0) {
            // The checkbox column is pinned to 25 pixels and the date column to 70, so the file
            // name column takes the remaining width.
            list_table.getColumnModel().getColumn(0).setMinWidth(25);
            list_table.getColumnModel().getColumn(0).setMaxWidth(25);
            list_table.getColumnModel().getColumn(2).setMinWidth(70);
            list_table.getColumnModel().getColumn(2).setPreferredWidth(70);
            list_table.getColumnModel().getColumn(2).setMaxWidth(70);
        }

        Button_Print.setText("Send Mail");
        Button_Print.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_PrintActionPerformed(evt);
            }
        });

        jButton1.setText("Select All");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButton1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(Button_Print)
                        .addGap(10, 10, 10))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                        .addContainerGap())))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(Button_Print)
                    .addComponent(jButton1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 142, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(190, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    void Button_PrintActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_Button_PrintActionPerformed

        // Starts true and is cleared when the settings file is missing or when a host, username or
        // password line has nothing after its key.
        boolean exist_flag = true;
        try {

            File setup = new File("pdf_signer_config/setup_mail.txt");
            if (setup.exists()) {
                FileInputStream fis = new FileInputStream(setup.getAbsolutePath());
                DataInputStream dis = new DataInputStream(fis);
                BufferedReader br = new BufferedReader(new InputStreamReader(dis));
                String str = "";
                while ((str = br.readLine()) != null) {

                    if (str.startsWith("host")) {

                        // Splitting on the whole key turns "host:abc" into ["", "abc"], so temp[1]
                        // is the value, while "host:" alone leaves no second element and marks the
                        // settings incomplete.
                        String[] temp = str.split("host:");
                        if (temp.length > 1) {

                            sendingmail_Dialog.host = temp[1];
                        } else {
                            exist_flag = false;
                        }

                    }
                    if (str.startsWith("username")) {
                        String[] temp = str.split("username:");
                        if (temp.length > 1) {
                            sendingmail_Dialog.user = temp[1];

                        } else {
                            exist_flag = false;
                        }

                    }
                    if (str.startsWith("password")) {
                        String[] temp = str.split("password:");
                        if (temp.length > 1) {
                            sendingmail_Dialog.pass = temp[1];

                        } else {
                            exist_flag = false;
                        }
                    }

                }
                br.close();

            } else {
                exist_flag = false;
            }

        } catch (Exception e) {
            // A read error is only printed; exist_flag keeps whatever it had, so values read
            // before the failure still go through the checks below.
            e.printStackTrace();

        }

        if (!exist_flag) {
            JOptionPane.showMessageDialog(this, "Please Enter the Email Settings from settings...!! ");

        } else if (sendingmail_Dialog.host.trim().equalsIgnoreCase("") || sendingmail_Dialog.user.trim().equalsIgnoreCase("") || sendingmail_Dialog.pass.trim().equalsIgnoreCase("")) {
            // Also reached when a key line is absent from the file: the static field keeps its
            // earlier value, and a value that is blank after trimming counts as unset.
            JOptionPane.showMessageDialog(this, "Please Enter the Email Settings from settings...!! ");
        } else {

            int count_no = 0;

            // Both vectors are cleared first so files checked for a previous send are not carried
            // over.
            print_file_path.clear();
            print_file.clear();
            for (int i = 0; i < list_table.getRowCount(); i++) {

                {
                    // The cast relies on setListItems having stored a Boolean in every row's
                    // column 0; rows are read in table order, so print_file and print_file_path
                    // stay aligned index for index.
                    if ((Boolean) list_table.getValueAt(i, 0)) {
                        try {
                            // The path is joined with the platform's separator.
                            print_file_path.add(new File(output_loc + File.separator + list_table.getValueAt(i, 1)));
                            print_file.add(list_table.getValueAt(i, 1));
                            count_no++;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            System.out.println("print_file-" + print_file);
            System.out.println("print_file_path-" + print_file_path);

            // The mail dialog gets this dialog's owner: a new Signer_Display would rebind its
            // static widgets away from the window on screen.
            sendingmail_Dialog sd = new sendingmail_Dialog((Frame) getOwner(), rootPaneCheckingEnabled);

            sendingmail_Dialog.Attached_files.setListData(print_file); // To show the selected files in the attachment list
            sendingmail_Dialog.Email_file = print_file_path;

            // A count_no of 1 gives "1 file"; any other count, such as 0 or 3, gives "0 files" or
            // "3 files".
            String str = count_no == 1 ? count_no + " file" : count_no + " files";
            sendingmail_Dialog.no_count.setText(str);
            // Disposed before the mail dialog is shown, so only that dialog stays on screen.
            dispose();
            sd.setVisible(true);
        }
    }//GEN-LAST:event_Button_PrintActionPerformed

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        System.out.println(">>>>>> START ");
        // The button's caption holds the toggle state: "Select All" checks every row and switches
        // the caption to "Unselect All", any other caption unchecks every row and switches it
        // back.
        String title = jButton1.getText();
        if (title.equalsIgnoreCase("Select All")) {
            for (int i = 0; i < list_table.getRowCount(); i++) {
                // Both branches store true, so every row ends checked whatever it held before.
                if ((Boolean) list_table.getValueAt(i, 0)) {

                    {
                        try {
                            System.out.println("list_table--" + list_table);

                            list_table.setValueAt(true, i, 0);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }

                } else {
                    list_table.setValueAt(true, i, 0);

                }
            }
            jButton1.setText("Unselect All");

        } else {

            for (int i = 0; i < list_table.getRowCount(); i++) {

                {
                    // As above, both branches store false, so every row ends unchecked.
                    if ((Boolean) list_table.getValueAt(i, 0)) {
                        try {
                            list_table.setValueAt(false, i, 0);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    } else {
                        list_table.setValueAt(false, i, 0);

                    }
                }
            }
            jButton1.setText("Select All");

        }
    }//GEN-LAST:event_jButton1ActionPerformed

    public void setLogItems() {
        Vector Log_File_list = new Vector();
        Vector Log_File_date = new Vector();
        try {

            // Backslash-separated relative path, resolved against the working directory; the
            // folder is created when missing so list() below has a directory to read.
            String logPath = "pdf_signer_config\\EmailLogFiles\\";
            File f1 = new File(logPath);
            if (!f1.exists()) {
                new File(logPath).mkdirs();
            }

            String[] file_names = f1.list();

            for (int j = 0; j < file_names.length; j++) {
                String file = file_names[j];
                File temp_f = new File(f1.getAbsolutePath() + "\\" + file);
                if (!temp_f.isDirectory()) {

                    // Only regular files whose names start with EmailData_ are taken.
                    if (file.startsWith("EmailData_")) {
                        Log_File_list.add(file);
                        Log_File_path.add(temp_f.getAbsolutePath());
                        // The text after the last underscore is read as yyyyMMdd: characters 6-7
                        // become the day, 4-5 the month and 0-3 the year, giving dd/MM/yyyy; a
                        // tail shorter than eight characters throws, and the catch skips the
                        // remaining files.
                        String dt = file.substring(file.lastIndexOf("_") + 1);
                        String final_dt = dt.substring(6, 8) + "/" + dt.substring(4, 6) + "/" + dt.substring(0, 4);
                        System.out.println("date..." + final_dt);
                        Log_File_date.add(final_dt);
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListItems() {
        Vector File_List = new Vector();
        Vector File_Date = new Vector();
        System.out.println("IN LIST ITEMS");
        try {
            // Each line is matched by prefix: input: sets the shared Signer_Display.input_loc and
            // output: sets this dialog's output_loc, so a later line with the same key overwrites
            // an earlier one.
            File setup = new File("pdf_signer_config/setup.txt");
            if (setup.exists()) {
                FileInputStream fis = new FileInputStream(setup.getAbsolutePath());
                DataInputStream dis = new DataInputStream(fis);
                BufferedReader br = new BufferedReader(new InputStreamReader(dis));
                String str = "";
                while ((str = br.readLine()) != null) {

                    if (str.startsWith("input")) {
                        String[] temp = str.split("input:");
                        // Nothing after "input:" keeps the earlier value, as loadInputFiles does.
                        if (temp.length > 1) {
                            Signer_Display.input_loc = temp[1];
                        }
                    }
                    if (str.startsWith("output")) {
                        String[] temp = str.split("output:");
                        if (temp.length > 1) {
                            output_loc = temp[1];
                        }
                    }
                }
                br.close();
            }

            // When the folder cannot be listed, list() returns null and the loop throws; the catch
            // then leaves the table unchanged, since rows are only written afterwards.
            File temp_folder = new File(output_loc);

            String[] file_names = temp_folder.list();
            // Dates are shown day first, which fits the 70-pixel Date column.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

            for (int j = 0; j < file_names.length; j++) {
                String file = file_names[j];
                File temp_f = new File(temp_folder.getAbsolutePath() + File.separator + file);
                // Sub-folders are left out, so row i of the table later comes from element i of
                // both File_List and File_Date.
                if (!temp_f.isDirectory()) {
                    File_List.add(file);
                    File_Date.add(sdf.format(temp_f.lastModified()));
                }
            }
            System.out.println("File_List-" + File_List);
            DefaultTableModel model = (DefaultTableModel) list_table.getModel();
            // setRowCount resizes the model to exactly one row per file, dropping any older rows,
            // before each cell is written; column 0 starts false so the send and select handlers
            // can cast it to Boolean.
            model.setRowCount(File_List.size());

            for (int i = 0; i < File_List.size(); i++) {

                list_table.setValueAt(false, i, 0);
                list_table.setValueAt(File_List.elementAt(i), i, 1);
                list_table.setValueAt(File_Date.elementAt(i), i, 2);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        try {

            // A failed look-and-feel change is only logged, and the default look and feel stays in
            // use.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        } catch (ClassNotFoundException ex) {
            Logger.getLogger(Config_dialog.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(Config_dialog.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(Config_dialog.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(Config_dialog.class
                    .getName()).log(Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The owner is a new JFrame that is never shown; closing this modal dialog ends
                // the process through System.exit.
                Email_Dialog dialog = new Email_Dialog(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    javax.swing.JButton Button_Print;
    private javax.swing.JButton jButton1;
    private javax.swing.JScrollPane jScrollPane1;
    javax.swing.JTable list_table;
    // End of variables declaration//GEN-END:variables
}
