/*
 * Composes and sends one SMTP mail with files chosen elsewhere attached. Its login, attachment
 * list and attachment widgets are static, so every instance sees the values stored last. Each new
 * dialog's initComponents replaces Attached_files and no_count with its own components. Sending
 * builds a multipart message from the fields and Email_file, sends it with the stored login,
 * appends a line to the mail log and closes. On failure the dialog stays open.
 */
package fendebex;

import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;

/**
 * Mail dialog opened by Email_Dialog, which fills the SMTP settings and the attachments into the
 * statics below before showing it. Send mails the ticked files with a text part and logs the mail.
 */
public class sendingmail_Dialog extends javax.swing.JDialog {

    /** SMTP host, user name and password from setup_mail.txt. The user name is the sender. */
    static String host = "";
    static String user = "";
    static String pass = "";
    /** Names of the attached files, their Files, and the label that counts them. */
    static JList Attached_files;
    /**
     * Raw Vector of File objects; the send loop casts each element, and their order sets the order
     * of the attachment parts.
     */
    static Vector Email_file = new Vector();
    static JLabel no_count;

    public sendingmail_Dialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        this.setTitle("Send Mail");
        this.setResizable(false);
        this.setLocationRelativeTo(null);
        ImageIcon imageIcon = new ImageIcon("images/icon.png");
        Image image = imageIcon.getImage();
        setIconImage(image);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        to_field = new javax.swing.JTextField();
        subject_field = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        message_area = new javax.swing.JTextArea();
        jScrollPane2 = new javax.swing.JScrollPane();
        // Assigns the static field, so from now on it refers to this dialog's list.
        Attached_files = new javax.swing.JList();
        no_count = new javax.swing.JLabel();
        Button_Send = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setText("To :");
        jLabel2.setText("Subject :");
        jLabel3.setText("Message :");
        jLabel4.setText("Attached :");

        message_area.setColumns(30);
        message_area.setRows(6);
        // Line wrap keeps long messages inside the six-row, thirty-column area.
        message_area.setLineWrap(true);
        jScrollPane1.setViewportView(message_area);

        Attached_files.setVisibleRowCount(4);
        jScrollPane2.setViewportView(Attached_files);

        Button_Send.setText("Send");
        Button_Send.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_SendActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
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
                    .addComponent(no_count))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(to_field, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .addComponent(subject_field)
                    .addComponent(jScrollPane1)
                    .addComponent(jScrollPane2)))
            .addComponent(Button_Send)
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(to_field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(subject_field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel3)
                    .addComponent(jScrollPane1))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addComponent(no_count))
                    .addComponent(jScrollPane2))
                .addComponent(Button_Send)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Sends one mail from the user to the addresses in To, with the message as a text part and one
     * part per attached file, then logs it and closes. System properties are the session's, so
     * -Dmail.smtp.port chooses another port.
     */
    private void Button_SendActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // The JVM-wide properties are changed in place, so the host and auth set here stay
            // after the dialog closes, and any mail property given at start-up applies to this
            // session.
            Properties props = System.getProperties();
            props.put("mail.smtp.host", host);
            props.put("mail.smtp.auth", "true");
            // No Authenticator is given; the login is supplied at Transport.send instead.
            Session session = Session.getInstance(props);

            MimeMessage message = new MimeMessage(session);
            // The user name doubles as the From address, so it must parse as a mail address or the
            // send fails before connecting.
            message.setFrom(new InternetAddress(user));
            // parse accepts a comma-separated list, so several recipients can be typed in To.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to_field.getText()));
            message.setSubject(subject_field.getText());
            Multipart multipart = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(message_area.getText());
            // The text part goes in first, so attachments start at index 1 of the multipart.
            multipart.addBodyPart(text);
            String names = "";
            // When Email_file is empty, the mail has only the text part.
            for (int i = 0; i < Email_file.size(); i++) {
                MimeBodyPart attachment = new MimeBodyPart();
                attachment.attachFile((File) Email_file.elementAt(i));
                multipart.addBodyPart(attachment);
                // Builds the name list for the log: two files a and b give "a, b".
                names += (i == 0 ? "" : ", ") + ((File) Email_file.elementAt(i)).getName();
            }
            message.setContent(multipart);
            // Connects to the host with user and pass; any refusal throws and skips the log and
            // close below.
            Transport.send(message, user, pass);

            // Logs to | subject | attachment names, written only after the server accepted the
            // mail.
            Email_Log_Dialog.addLogLine(Email_Log_Dialog.EMAIL_FOLDER, Email_Log_Dialog.EMAIL_PREFIX, to_field.getText() + " | "
                    + subject_field.getText() + " | " + names);
            JOptionPane.showMessageDialog(this, "Mail sent successfully...!!");
            // Closes only on success, so after an error the typed fields remain for another try.
            dispose();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Mail not sent: " + e.getMessage());
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    javax.swing.JButton Button_Send;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    javax.swing.JTextArea message_area;
    javax.swing.JTextField subject_field;
    javax.swing.JTextField to_field;
    // End of variables declaration//GEN-END:variables
}
