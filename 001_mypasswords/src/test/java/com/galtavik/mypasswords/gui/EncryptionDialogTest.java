/*
 * Drives EncryptionDialog through its buttons and the modal prompts they open. The tests cover
 * text encryption, small files loaded into the dialog, large files handled through a separate menu
 * path, and closing with Escape. Each test gets a new dialog and owner frame, built on the event
 * thread and disposed afterwards. The TestSupport helpers queue a click for later and then answer
 * the dialog or file chooser it opens from the test thread, so a modal prompt does not block the
 * test.
 */
package com.galtavik.mypasswords.gui;

import static com.galtavik.mypasswords.TestSupport.answer;
import static com.galtavik.mypasswords.TestSupport.chooseFile;
import static com.galtavik.mypasswords.TestSupport.clickLater;
import static com.galtavik.mypasswords.TestSupport.field;
import static com.galtavik.mypasswords.TestSupport.onEdt;
import static com.galtavik.mypasswords.TestSupport.pressEscape;
import static com.galtavik.mypasswords.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.galtavik.mypasswords.Domain;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EncryptionDialogTest {

    /**
     * Sixteen characters, the key length the dialog accepts.
     */
    private static final String KEY = "0123456789abcdef";
    private JFrame parent;
    private EncryptionDialog dialog;

    @Before
    public void setUp() throws Exception {
        onEdt(() -> {
            parent = new JFrame();
            dialog = new EncryptionDialog(parent, true);
        });
    }

    @After
    public void tearDown() throws Exception {
        onEdt(() -> {
            dialog.dispose();
            parent.dispose();
        });
    }

    private String clickWithKey(String button, String key) throws Exception {
        // clickLater lets the button open its modal key prompt on the event thread, while answer
        // types the key and presses OK from this thread. The text of that prompt is returned.
        clickLater(field(dialog, button));
        return answer(key, "OK");
    }

    @Test
    public void textIsEncryptedAndDecryptedBack() throws Exception {
        JTextArea message = field(dialog, "txaMessage");
        JTextArea result = field(dialog, "txaEncrypted");
        onEdt(() -> message.setText("my secret text"));
        clickWithKey("btnEncrypt", KEY);
        // The result is filled in asynchronously, so the test polls for it instead of reading it
        // at once.
        waitUntil(() -> result.getText().length() > 0);
        String encrypted = result.getText();
        assertNotEquals("my secret text", encrypted);

        onEdt(() -> message.setText(encrypted));
        clickWithKey("btnDecrypt", KEY);
        waitUntil(() -> result.getText().equals("my secret text"));

        clickWithKey("btnEncrypt", "too short");
        assertEquals("The key must be 16 characters long!", answer(null, "OK"));
        // An empty task on the event thread waits for pending events to finish, so the result is
        // read only after the refused attempt has had its chance to change it.
        onEdt(() -> { });
        // The refused key leaves the earlier result in place.
        assertEquals("my secret text", result.getText());

        // The error message points to the log file, where the error is written.
        File log = new File(Domain.getDataFolder(), "passwords.log");
        // This length is the baseline taken before the failing decrypt. A longer file afterwards
        // shows that the error was written to the log.
        long logLength = log.length();
        onEdt(() -> message.setText("not an encrypted text"));
        clickWithKey("btnDecrypt", KEY);
        assertEquals("Invalid encryption key!", answer(null, "OK"));
        waitUntil(() -> log.length() > logLength);
    }

    /**
     * Fills data with random bytes and writes it to a source file in a new folder; returns the
     * source and the encrypted and decrypted files beside it.
     */
    private static File[] files(byte[] data) throws Exception {
        // The fixed seed 3 gives the same content on every run.
        new Random(3).nextBytes(data);
        File folder = Files.createTempDirectory("encryption").toFile();
        File source = new File(folder, "source.bin");
        Files.write(source.toPath(), data);
        return new File[] { source, new File(folder, "encrypted.bin"), new File(folder, "decrypted.bin") };
    }

    private void openSmallFile(File file) throws Exception {
        clickLater(field(dialog, "btnOpen"));
        chooseFile(file);
        JLabel info = field(dialog, "lblFileInfo");
        JButton saveDecrypt = field(dialog, "btnSaveDecrypt");
        // The loader shows the file's information, then enables the save buttons.
        waitUntil(() -> info.getText().contains(file.getName()) && saveDecrypt.isEnabled());
    }

    private void saveWithKey(String button, File file) throws Exception {
        clickWithKey(button, KEY);
        chooseFile(file);
        assertEquals("Saved successfully!", answer(null, "OK"));
    }

    @Test
    public void smallFileIsEncryptedAndDecryptedBack() throws Exception {
        byte[] data = new byte[3000];
        File[] files = files(data);
        File source = files[0], encrypted = files[1], decrypted = files[2];
        JButton saveEncrypt = field(dialog, "btnSaveEncrypt");
        // The save buttons stay disabled until a file has been loaded.
        assertFalse(saveEncrypt.isEnabled());

        openSmallFile(source);
        saveWithKey("btnSaveEncrypt", encrypted);
        // The encrypted file's length differs from the source's, so the data was transformed and
        // not just copied.
        assertNotEquals(data.length, encrypted.length());
        openSmallFile(encrypted);
        saveWithKey("btnSaveDecrypt", decrypted);
        assertArrayEquals(data, Files.readAllBytes(decrypted.toPath()));
    }

    private void largeFile(String operation, File source, File destination) throws Exception {
        clickLater(field(dialog, "btnOpenLarge"));
        chooseFile(source);
        // The prompts come in a fixed order: operation, destination file, key, then the success
        // message. The answers must follow that sequence.
        answer(operation, "OK");
        chooseFile(destination);
        answer(KEY, "OK");
        assertEquals("Saved successfully!", answer(null, "OK"));
    }

    @Test
    public void largeFileIsEncryptedAndDecryptedBack() throws Exception {
        // 3 * 1024 * 1024 = 3145728 bytes, far more than the 3000 bytes of the small-file test.
        byte[] data = new byte[3 * 1024 * 1024];
        File[] files = files(data);
        File source = files[0], encrypted = files[1], decrypted = files[2];

        largeFile("Encrypt", source, encrypted);
        assertNotEquals(data.length, encrypted.length());
        largeFile("Decrypt", encrypted, decrypted);
        assertArrayEquals(data, Files.readAllBytes(decrypted.toPath()));
    }

    @Test
    public void escapeClosesTheDialog() throws Exception {
        JComponent tabs = field(dialog, "jTabbedPane1");
        onEdt(() -> pressEscape(tabs));
        // Escape on the tabbed pane disposes the dialog, so it is no longer displayable.
        assertFalse(dialog.isDisplayable());
    }
}
