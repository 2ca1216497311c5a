/*
 * Checks that loading a language file from the main window's menu relabels the main frame and
 * dialogs created afterwards and applies right-to-left orientation. It also checks that a file
 * without a direction setting is refused with an error, and that the XML file filter accepts
 * folders and .xml files whatever the case of the extension. Each test starts from an empty
 * database and a new MainFrame built on the event thread.
 */
package com.galtavik.mypasswords.gui;

import static com.galtavik.mypasswords.TestSupport.answer;
import static com.galtavik.mypasswords.TestSupport.chooseFile;
import static com.galtavik.mypasswords.TestSupport.clickLater;
import static com.galtavik.mypasswords.TestSupport.field;
import static com.galtavik.mypasswords.TestSupport.onEdt;
import static com.galtavik.mypasswords.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtavik.mypasswords.TestSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LanguageTest {

    private MainFrame mainFrame;

    @Before
    public void setUp() throws Exception {
        TestSupport.emptyDatabase();
        onEdt(() -> mainFrame = new MainFrame());
    }

    @After
    public void tearDown() throws Exception {
        onEdt(() -> mainFrame.dispose());
    }

    /**
     * The menu click is queued for later so that its file chooser can be answered from the test
     * thread.
     */
    private void loadLanguage(File file) throws Exception {
        clickLater(field(mainFrame, "mniLanguage"));
        chooseFile(file);
    }

    @Test
    public void rtlLanguageIsAppliedToTheMainWindowAndTheSearch() throws Exception {
        // The path is relative, so the test has to run with the project folder as its working
        // directory.
        File persian = new File("languages/Persian.xml");
        // The expected labels are read from the same XML file, so the translations do not need to
        // be written into the test.
        Properties language = new Properties();
        FileInputStream in = new FileInputStream(persian);
        language.loadFromXML(in);
        in.close();
        loadLanguage(persian);
        // The language loads asynchronously. Once a current language is set, the empty
        // event-thread task lets any queued relabeling finish before the checks run.
        waitUntil(() -> mainFrame.getCurrentLanguage() != null);
        onEdt(() -> { });
        assertEquals(language.getProperty("Passwords"), mainFrame.getTitle());
        // Labels show the translated word followed by a colon.
        assertEquals(language.getProperty("Tags") + ":", TestSupport.<JLabel>field(mainFrame, "lblTags").getText());
        assertFalse(mainFrame.getComponentOrientation().isLeftToRight());

        SearchDialog[] search = new SearchDialog[1];
        // The dialog is built after the language was applied, so it should pick up the translated
        // labels and the right-to-left orientation.
        onEdt(() -> search[0] = new SearchDialog(mainFrame, true));
        assertEquals(language.getProperty("Search"), search[0].getTitle());
        assertEquals(language.getProperty("Tag") + ":", TestSupport.<JLabel>field(search[0], "lblTag").getText());
        JTable result = field(search[0], "tblResult");
        // Column 1 of the result table carries the username header.
        assertEquals(language.getProperty("Username"), result.getColumnModel().getColumn(1).getHeaderValue());
        assertFalse(search[0].getComponentOrientation().isLeftToRight());
        onEdt(() -> search[0].dispose());
    }

    @Test
    public void languageWithoutDirectionShowsTheError() throws Exception {
        // The file holds only a Title entry and no direction key, which is the case that must
        // fail.
        File file = File.createTempFile("nodirection", ".xml");
        Properties language = new Properties();
        language.setProperty("Title", "Name");
        OutputStream out = Files.newOutputStream(file.toPath());
        language.storeToXML(out, null);
        out.close();
        loadLanguage(file);
        assertEquals("Error occured in changing language!", answer(null, "OK"));
        // A failed load leaves no current language set.
        assertNull(mainFrame.getCurrentLanguage());
    }

    @Test
    public void xmlFileFilterTakesXmlFilesAndFolders() throws Exception {
        File folder = Files.createTempDirectory("filter").toFile();
        // The upper-case extension shows that matching ignores case.
        File xml = new File(folder, "a.XML");
        File text = new File(folder, "a.txt");
        xml.createNewFile();
        text.createNewFile();
        XMLFileFilter filter = new XMLFileFilter();
        assertTrue(filter.accept(xml));
        assertTrue(filter.accept(folder));
        assertFalse(filter.accept(text));
    }
}
