/*
 * Drives the mail and print dialogs end to end against files written into TestDesk.OUT. One test
 * sends through a local GreenMail SMTP server and checks the received parts and the mail log. One
 * checks the prompt shown when no mail settings are written. One prints through the default
 * service and checks the printed copies and the print log. Each test starts from TestDesk.reset
 * and the same three output files, of which tickTwo ticks two.
 */
package fendebex;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.JFrame;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MailAndPrintTest {

    /**
     * Owner for every dialog; the mail test checks that the mail dialog is parented to it.
     */
    private final JFrame owner = new JFrame();
    /**
     * Computed once per test instance and compared with the yyyyMMdd part of log file names.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @BeforeEach
    void setUp() throws Exception {
        TestDesk.reset();
        Files.writeString(new File(TestDesk.OUT, "a [Signed].pdf").toPath(), "first file");
        Files.writeString(new File(TestDesk.OUT, "b [Signed].pdf").toPath(), "second file");
        Files.writeString(new File(TestDesk.OUT, "c [Signed].pdf").toPath(), "not ticked");
        // A subfolder beside the files; tickTwo's assertion of three rows shows it is not listed.
        new File(TestDesk.OUT, "ORIGINAL").mkdirs();
    }

    /** Ticks the rows of the first two files in a files dialog. */
    private static void tickTwo(Email_Dialog dialog) {
        assertEquals(3, dialog.list_table.getRowCount());
        for (int i = 0; i < 3; i++) {
            // Ticks every row except c, whatever order the table lists the files in.
            dialog.list_table.setValueAt(!"c [Signed].pdf".equals(dialog.list_table.getValueAt(i, 1)), i, 0);
        }
    }

    @Test
    void sendsTheTickedFilesAndLogsTheMail() throws Exception {
        int port;
        // Binding port 0 asks the system for a free port, which is released when the socket closes
        // so GreenMail can take it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GreenMail server = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
        server.setUser("sender@localhost", "sender@localhost", "secret");
        server.start();
        // Reaches the mail session because sendingmail_Dialog builds it from System.getProperties.
        System.setProperty("mail.smtp.port", "" + port);
        // Only this test writes mail settings, and the login matches the server user set above.
        Files.writeString(Config_dialog.SETUP_MAIL.toPath(), "host:127.0.0.1\nusername:sender@localhost\npassword:secret\n");
        try {
            Email_Dialog files = new Email_Dialog(owner, false);
            tickTwo(files);
            TestDesk.click(files.Button_Print);
            sendingmail_Dialog mail = TestDesk.await(sendingmail_Dialog.class);
            assertSame(owner, mail.getOwner());
            mail.to_field.setText("reader@localhost");
            mail.subject_field.setText("Signed files");
            mail.message_area.setText("Here they are.");
            TestDesk.click(mail.Button_Send);
            assertEquals("Mail sent successfully...!!", TestDesk.closeMessage());

            // GreenMail hands back jakarta.mail messages, not the javax.mail ones the program
            // uses.
            jakarta.mail.internet.MimeMessage[] received = server.getReceivedMessages();
            assertEquals(1, received.length);
            // Read back with the program's own JavaMail, whose handlers its mailcap names.
            Multipart parts = (Multipart) new MimeMessage(Session.getInstance(new Properties()),
                    new ByteArrayInputStream(GreenMailUtil.getWholeMessage(received[0]).getBytes())).getContent();
            // One text part plus the two ticked attachments, with c absent.
            assertEquals(3, parts.getCount());
            // Compared as sets, since the attachment order follows the table's row order.
            assertEquals(Set.of("a [Signed].pdf", "b [Signed].pdf"),
                    Set.of(parts.getBodyPart(1).getFileName(), parts.getBodyPart(2).getFileName()));
        } finally {
            server.stop();
        }

        Email_Log_Dialog log = new Email_Log_Dialog(owner, false);
        // Row 0 is today's file because the table lists the newest first.
        assertEquals("EmailData_" + today, log.log_table.getValueAt(0, 0));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), log.log_table.getValueAt(0, 1));
        // Selecting fires the listener, which loads the file into log_text at once.
        log.log_table.setRowSelectionInterval(0, 0);
        String line = log.log_text.getText();
        assertTrue(line.contains(" | reader@localhost | Signed files | ") && line.contains("a [Signed].pdf") && line.contains("b [Signed].pdf"));
    }

    @Test
    void mailAsksForItsSettingsWhenThereAreNone() throws Exception {
        Email_Dialog files = new Email_Dialog(owner, false);
        tickTwo(files);
        TestDesk.click(files.Button_Print);
        // No mail settings are written in this test, so this prompt is expected instead of the
        // mail dialog.
        assertEquals("Please Enter the Email Settings from settings...!! ", TestDesk.closeMessage());
    }

    @Test
    void printsTheTickedFilesAndLogsThem() throws Exception {
        File printer = new File("printer").getAbsoluteFile();
        printer.mkdirs();
        // Set before the dialog is made; the assertions below expect each job's bytes in this
        // folder under its job name.
        System.setProperty("printer.dir", printer.getPath());
        Print_Dialog print = new Print_Dialog(owner, false);
        tickTwo(print);
        TestDesk.click(print.Button_Print);
        // Two ticked files give the plural wording.
        assertEquals("2 files sent to the printer...!!", TestDesk.closeMessage());

        assertEquals("first file", Files.readString(new File(printer, "a [Signed].pdf").toPath()));
        assertEquals("second file", Files.readString(new File(printer, "b [Signed].pdf").toPath()));
        List<String> lines = Files.readAllLines(new File("pdf_signer_config/PrintLogFiles/PrintData_" + today).toPath());
        // One log line per printed file.
        assertEquals(2, lines.size());
        // The logged printer name, which follows the file name, begins with File printer here.
        assertTrue(lines.get(0).contains(" [Signed].pdf | File printer "));
        assertEquals("PrintData_" + today, new Print_Log_Dialog(owner, false).log_table.getValueAt(0, 0));
    }
}
