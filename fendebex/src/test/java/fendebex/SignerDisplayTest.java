/*
 * Drives the main signing window through JUnit. Each test starts from the folders TestDesk.reset
 * rebuilds, builds a window and waits for its start thread t1 before it reads or changes the
 * static combo box, label and lists. The tests cover building the window on the event thread,
 * signing every PDF in the input folder and checking each signature with AcroFields, the two cases
 * where SignDoc refuses, and saving the configuration dialog.
 */
package fendebex;

import static org.junit.jupiter.api.Assertions.*;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SignerDisplayTest {

    /**
     * Runs before every test, so no input file, signed output or saved setting carries over from
     * one test into the next.
     */
    @BeforeEach
    void setUp() throws Exception {
        TestDesk.reset();
    }

    /**
     * Copies the model's elements in index order so that assertions can compare a plain List; an
     * empty model gives an empty list.
     */
    private static List<Object> items(ListModel model) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < model.getSize(); i++) {
            items.add(model.getElementAt(i));
        }
        return items;
    }

    @Test
    void windowIsBuiltBeforeItIsShown() throws Exception {
        // One-element arrays let the lambda that runs on the event thread hand its results back,
        // because locals captured by a lambda must be effectively final.
        Signer_Display[] display = new Signer_Display[1];
        boolean[] built = new boolean[1];
        // As main does: built on the event thread and shown right after.
        EventQueue.invokeAndWait(() -> {
            display[0] = new Signer_Display();
            // The check runs inside invokeAndWait right after construction, so it sees the window
            // as it is just before it would be shown: a menu bar is set and the size equals the
            // preferred size.
            built[0] = display[0].getJMenuBar() != null && display[0].getSize().equals(display[0].getPreferredSize());
        });
        // The join comes only after invokeAndWait has returned, so the event thread is not held
        // while t1 runs, and the window is disposed only after its loading is done.
        display[0].t1.join();
        assertTrue(built[0]);
        display[0].dispose();
    }

    @Test
    void signsEveryInputPdfIntoTheOutputFolder() throws Exception {
        TestDesk.pdf(new File(TestDesk.IN, "a.pdf"), "first");
        TestDesk.pdf(new File(TestDesk.IN, "b.pdf"), "second");
        // A file that is not a PDF also sits in the input folder; the count of 2 asserted below
        // shows that it is not signed.
        Files.writeString(new File(TestDesk.IN, "notes.txt").toPath(), "not a PDF");
        Signer_Display display = TestDesk.display();
        // Index 1 holds the alias signer, which TestDesk created with keytool, so selecting it
        // chooses that key for signing.
        assertEquals("signer", Signer_Display.jComboBox1.getItemAt(1));

        Signer_Display.jComboBox1.setSelectedIndex(1);
        display.SignDoc();

        assertEquals("2 FILES SIGNED SUCCESSFULLY ...", Signer_Display.jLabel5.getText());
        for (String name : new String[]{"a", "b"}) {
            // Each signed copy is named after its input with the suffix [Signed], and its first
            // signature must verify.
            AcroFields fields = new PdfReader(new File(TestDesk.OUT, name + " [Signed].pdf").getPath()).getAcroFields();
            String signature = (String) fields.getSignatureNames().get(0);
            assertTrue(fields.verifySignature(signature).verify());
            // A copy of each input must also exist under ORIGINAL in the output folder.
            assertTrue(new File(TestDesk.OUT, "ORIGINAL/" + name + ".pdf").exists());
        }
        // The names are sorted first, so the test does not depend on the order of the list.
        assertEquals(List.of("a [Signed].pdf", "b [Signed].pdf"), items(Signer_Display.jList2.getModel()).stream().sorted().toList());
        display.dispose();
    }

    @Test
    void signingNeedsASignatureAndInputFiles() throws Exception {
        TestDesk.pdf(new File(TestDesk.IN, "a.pdf"), "first");
        Signer_Display display = TestDesk.display();
        // No signature is selected yet, so SignDoc refuses even though a.pdf is present.
        display.SignDoc();
        assertEquals("SELECT SIGNATURE FIRST!", Signer_Display.jLabel5.getText());

        new File(TestDesk.IN, "a.pdf").delete();
        // After the only input is deleted, the list is reloaded so that SignDoc sees an empty
        // folder; with a signature now selected, the message changes to the one about missing
        // files.
        Signer_Display.loadInputFiles();
        Signer_Display.jComboBox1.setSelectedIndex(1);
        display.SignDoc();
        assertEquals("NO INPUT FILES AVAILABLE!", Signer_Display.jLabel5.getText());
        display.dispose();
    }

    @Test
    void settingsSavedInTheConfigurationShowInTheWindow() throws Exception {
        // The new input folder lies inside the output folder, which reset empties, so it is gone
        // again before the next test.
        File otherIn = new File(TestDesk.OUT, "other");
        otherIn.mkdirs();
        TestDesk.pdf(new File(otherIn, "c.pdf"), "third");
        Signer_Display display = TestDesk.display();

        // The dialog starts from the saved setup, so its input field shows TestDesk.IN.
        Config_dialog config = new Config_dialog(display, false);
        assertEquals(TestDesk.IN.getPath(), config.input_field.getText());
        config.input_field.setText(otherIn.getPath());
        config.host_field.setText("127.0.0.1");
        config.user_field.setText("sender@localhost");
        config.password_field.setText("secret");
        // Saving must refill jList3 from the new input folder, write the mail settings as host,
        // username and password lines, and close the dialog.
        config.Button_Save.doClick();

        assertEquals(List.of("c.pdf"), items(Signer_Display.jList3.getModel()));
        assertEquals("host:127.0.0.1\nusername:sender@localhost\npassword:secret\n",
                Files.readString(Config_dialog.SETUP_MAIL.toPath()));
        assertFalse(config.isDisplayable());
        display.dispose();
    }
}
