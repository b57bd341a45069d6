/*
 * Edits the program's two plain-text settings files. The constructor loads each value into a text
 * field through readSetting. The Browse buttons fill the folder fields through a directory
 * chooser. Save writes every field back in the same prefix:value line format, calls
 * Signer_Display.loadInputFiles and closes. Nothing reaches disk before Save, so Cancel and the
 * close box drop any edits.
 */
package fendebex;

import java.awt.Frame;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * Settings dialog that edits pdf_signer_config/setup.txt (input and output folders) and
 * pdf_signer_config/setup_mail.txt (SMTP host, user name and password) in the formats that
 * Signer_Display and Email_Dialog read.
 */
public class Config_dialog extends javax.swing.JDialog {

    /**
     * Relative path, so it resolves against the working directory the program is started from;
     * setup.txt holds the input: and output: lines.
     */
    static final File SETUP = new File("pdf_signer_config/setup.txt");
    /**
     * Holds the host:, username: and password: lines, in the order Save writes them.
     */
    static final File SETUP_MAIL = new File("pdf_signer_config/setup_mail.txt");

    /**
     * Fields are filled only after initComponents has created them; a missing file or line leaves
     * its field empty.
     */
    public Config_dialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        this.setTitle("Configuration");
        this.setResizable(false);
        this.setLocationRelativeTo(null);
        ImageIcon imageIcon = new ImageIcon("images/icon.png");
        Image image = imageIcon.getImage();
        setIconImage(image);
        input_field.setText(readSetting(SETUP, "input:"));
        output_field.setText(readSetting(SETUP, "output:"));
        host_field.setText(readSetting(SETUP_MAIL, "host:"));
        user_field.setText(readSetting(SETUP_MAIL, "username:"));
        password_field.setText(readSetting(SETUP_MAIL, "password:"));
    }

    /**
     * Returns what follows the prefix on the last line that starts with it, or "" when the file or
     * the line is missing.
     */
    static String readSetting(File file, String prefix) {
        // Stays "" unless some line matches, so a missing file, a failed read and a file without
        // the prefix all give the same empty answer.
        String value = "";
        try {
            if (file.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String str = "";
                // Every line is scanned and a later match overwrites an earlier one: with
                // "output:/a" then "output:/b" the result is "/b".
                while ((str = br.readLine()) != null) {
                    if (str.startsWith(prefix)) {
                        // Nothing is trimmed, so "input: /x" yields " /x" with its leading space.
                        value = str.substring(prefix.length());
                    }
                }
                br.close();
            }
        } catch (Exception e) {
            // Errors are only printed; the caller still gets whatever value was found before the
            // failure.
            e.printStackTrace();
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        input_field = new javax.swing.JTextField();
        output_field = new javax.swing.JTextField();
        host_field = new javax.swing.JTextField();
        user_field = new javax.swing.JTextField();
        password_field = new javax.swing.JPasswordField();
        Button_Input = new javax.swing.JButton();
        Button_Output = new javax.swing.JButton();
        Button_Save = new javax.swing.JButton();
        Button_Cancel = new javax.swing.JButton();

        // Closing by the title bar disposes the dialog without writing anything, the same as
        // Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setText("Input Folder :");
        jLabel2.setText("Output Folder :");
        jLabel3.setText("SMTP Host :");
        jLabel4.setText("User Name :");
        jLabel5.setText("Password :");

        Button_Input.setText("Browse");
        Button_Input.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Both Browse buttons share chooseFolder and differ only in which field it fills.
                chooseFolder(input_field);
            }
        });

        Button_Output.setText("Browse");
        Button_Output.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooseFolder(output_field);
            }
        });

        Button_Save.setText("Save");
        Button_Save.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_SaveActionPerformed(evt);
            }
        });

        Button_Cancel.setText("Cancel");
        Button_Cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Discards the edits; both files stay as they were.
                dispose();
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Automatic gaps give the spacing between neighbouring components and around the border,
        // so no explicit gaps are needed in the rows.
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(jLabel3)
                    .addComponent(jLabel4)
                    .addComponent(jLabel5))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(input_field, javax.swing.GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                    .addComponent(output_field)
                    .addComponent(host_field)
                    .addComponent(user_field)
                    .addComponent(password_field))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(Button_Input)
                    .addComponent(Button_Output)))
            .addGroup(layout.createSequentialGroup()
                .addComponent(Button_Save)
                .addComponent(Button_Cancel))
        );
        // One baseline-aligned row per setting, with label, field and, for the folders, the Browse
        // button on the same line.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(input_field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(Button_Input))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(output_field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(Button_Output))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(host_field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(user_field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(password_field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(12, 12, 12)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(Button_Save)
                    .addComponent(Button_Cancel))
        );

        // Sizes the dialog to the layout's preferred size, which the constructor then keeps with
        // setResizable(false).
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void chooseFolder(JTextField field) {
        // Opens at the folder already typed in the field, so a second browse starts where the
        // first ended.
        JFileChooser chooser = new JFileChooser(field.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Stores the absolute path; cancelling the chooser leaves the field as it was.
            field.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Writes both settings files, creating pdf_signer_config if needed, reloads the signer's lists
     * and closes.
     */
    void Button_SaveActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Creates pdf_signer_config on a first save, since FileWriter cannot create missing
            // folders; both files share that parent.
            SETUP.getParentFile().mkdirs();
            // FileWriter truncates, so each save replaces the whole file rather than editing lines
            // in place.
            FileWriter setup = new FileWriter(SETUP);
            // Uses the same prefixes readSetting looks for, one setting per line.
            setup.write("input:" + input_field.getText() + "\noutput:" + output_field.getText() + "\n");
            setup.close();
            // If this write throws, setup.txt has already been replaced, and the catch below keeps
            // the dialog open with the error.
            FileWriter mail = new FileWriter(SETUP_MAIL);
            mail.write("host:" + host_field.getText() + "\nusername:" + user_field.getText()
                    + "\npassword:" + new String(password_field.getPassword()) + "\n");
            mail.close();
            // Runs only after both writers are closed, so their contents are flushed when it is
            // called.
            Signer_Display.loadInputFiles();
            // Reached only when every step above succeeded.
            dispose();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the dialog stays open, so the values can be corrected and saved
            // again.
            javax.swing.JOptionPane.showMessageDialog(this, "Settings not saved: " + e.getMessage());
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton Button_Cancel;
    private javax.swing.JButton Button_Input;
    private javax.swing.JButton Button_Output;
    javax.swing.JButton Button_Save;
    javax.swing.JTextField host_field;
    javax.swing.JTextField input_field;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    javax.swing.JTextField output_field;
    /**
     * Save reads it through getPassword rather than getText.
     */
    javax.swing.JPasswordField password_field;
    javax.swing.JTextField user_field;
    // End of variables declaration//GEN-END:variables
}
