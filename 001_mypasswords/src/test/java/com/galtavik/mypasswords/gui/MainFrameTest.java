/*
 * Drives MainFrame through its menu items, form fields and entry list, and checks the results in
 * the database through PasswordEntry and PasswordTag. The database is emptied before each test.
 * tearDown disposes the frame and restores the master password on the Domain singleton, because
 * the start-up test clears it. Most tests build the frame themselves, while the start-up test
 * picks up the frame that main shows.
 */
package com.galtavik.mypasswords.gui;

import static com.galtavik.mypasswords.TestSupport.answer;
import static com.galtavik.mypasswords.TestSupport.clickLater;
import static com.galtavik.mypasswords.TestSupport.field;
import static com.galtavik.mypasswords.TestSupport.onEdt;
import static com.galtavik.mypasswords.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import com.galtavik.mypasswords.Domain;
import com.galtavik.mypasswords.TestSupport;
import com.galtavik.mypasswords.entity.PasswordEntry;
import com.galtavik.mypasswords.entity.PasswordTag;

import java.awt.Frame;
import java.util.TreeSet;
import java.util.function.Supplier;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MainFrameTest {

    private MainFrame mainFrame;

    @Before
    public void setUp() throws Exception {
        TestSupport.emptyDatabase();
    }

    @After
    public void tearDown() throws Exception {
        onEdt(() -> mainFrame.dispose());
        Domain.getInstance().setPassword(TestSupport.MASTER_PASSWORD);
    }

    private void createMainFrame() throws Exception {
        onEdt(() -> mainFrame = new MainFrame());
    }

    /**
     * The password is derived from the title, so every entry's expected password is known in
     * advance.
     */
    private void fill(String title, String username, String tags) throws Exception {
        onEdt(() -> {
            TestSupport.<JTextField>field(mainFrame, "txtTitle").setText(title);
            TestSupport.<JTextField>field(mainFrame, "txtUsername").setText(username);
            TestSupport.<JTextField>field(mainFrame, "txtPassword").setText("pw of " + title);
            TestSupport.<JTextField>field(mainFrame, "txtTags").setText(tags);
        });
    }

    private void click(String menuItem) throws Exception {
        onEdt(() -> TestSupport.<JMenuItem>field(mainFrame, menuItem).doClick());
    }

    /**
     * Joins the titles in list order, each followed by a semicolon, for example "Bank;Gmail;".
     */
    private String listed() {
        ListModel<PasswordEntry> model = TestSupport.<JList<PasswordEntry>>field(mainFrame, "lstEntries").getModel();
        String titles = "";
        for (int i = 0; i < model.getSize(); i++) {
            titles += model.getElementAt(i).getTitle() + ";";
        }
        return titles;
    }

    /**
     * Loads by exact case. If nothing matches, the entry keeps an id of 0.
     */
    private static PasswordEntry load(String title) {
        PasswordEntry entry = new PasswordEntry(title);
        entry.loadByTitle(true);
        return entry;
    }

    @Test
    public void startAsksForTheMasterPasswordAndListsTheEntries() throws Exception {
        new PasswordEntry(0, "Stored", "", "", "", "x").save();
        // Clearing the password makes main ask for it at start-up.
        Domain.getInstance().setPassword(null);
        MainFrame.main(new String[0]);
        // An empty answer goes first and the real password second, so main is expected to ask
        // again after an empty entry.
        answer("", "OK");
        answer(TestSupport.MASTER_PASSWORD, "OK");
        // main builds its own frame, so the test finds it among the open frames by its type and
        // whether it is showing.
        Supplier<MainFrame> shown = () -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof MainFrame && frame.isShowing()) {
                    return (MainFrame) frame;
                }
            }
            return null;
        };
        waitUntil(() -> shown.get() != null);
        mainFrame = shown.get();
        assertEquals(TestSupport.MASTER_PASSWORD, Domain.getInstance().getPassword());
        assertEquals("Stored;", listed());
    }

    @Test
    public void saveStoresUpdatesAndListsEntries() throws Exception {
        createMainFrame();
        // "Work, Home, " mixes case, spaces and a trailing comma. It is expected to become exactly
        // the lower-case tags home and work.
        fill("Gmail", "joe", "Work, Home, ");
        click("mniSave");
        PasswordEntry gmail = load("Gmail");
        assertEquals("pw of Gmail", gmail.getPassword());
        // A TreeSet sorts the titles, so the check does not depend on the order readTags returns
        // them in.
        TreeSet<String> tags = new TreeSet<String>();
        for (PasswordTag tag : gmail.readTags()) {
            tags.add(tag.getTitle());
        }
        assertEquals("[home, work]", tags.toString());
        assertEquals("Gmail;", listed());

        fill("Gmail", "ann", "home");
        click("mniSave");
        // With the form still on Gmail, the second save updates that entry instead of adding one.
        // Its tags are replaced by the single tag home.
        assertEquals(1, PasswordEntry.getAllPasswordEntries().length);
        assertEquals("ann", load("Gmail").getUsername());
        assertEquals(1, gmail.readTags().length);

        click("mniNew");
        fill("Bank", "joe", "");
        click("mniSave");
        // Titles are listed in alphabetical order.
        assertEquals("Bank;Gmail;", listed());
        // The checkbox limits the list to entries without tags. Gmail has a tag, so only Bank
        // remains.
        onEdt(() -> TestSupport.<JCheckBox>field(mainFrame, "chkWithoutTag").doClick());
        assertEquals("Bank;", listed());
    }

    @Test
    public void selectingAnEntryShowsItAndDeleteRemovesItWithItsTagLinks() throws Exception {
        PasswordEntry entry = new PasswordEntry(0, "Gmail", "https://mail", "", "joe", "x");
        entry.save();
        entry.addTag("work");
        createMainFrame();
        // Selecting the first row fills the form from that entry, including its tags joined as
        // text.
        onEdt(() -> TestSupport.<JList<PasswordEntry>>field(mainFrame, "lstEntries").setSelectedIndex(0));
        assertEquals("https://mail", TestSupport.<JTextField>field(mainFrame, "txtUrl").getText());
        assertEquals("work", TestSupport.<JTextField>field(mainFrame, "txtTags").getText());

        clickLater(field(mainFrame, "mniDelete"));
        assertEquals("Do you want to delete this password?", answer(null, "Yes"));
        // The delete runs on the event thread after Yes is pressed, so the test polls until the
        // list is empty.
        waitUntil(() -> listed().isEmpty());
        assertEquals(0, PasswordEntry.getAllPasswordEntries().length);
        // Deleting the entry removes its tag links as well.
        assertEquals(0, entry.readTags().length);
        assertEquals("", TestSupport.<JTextField>field(mainFrame, "txtTitle").getText());
    }

    @Test
    public void emptyTitleIsRefused() throws Exception {
        createMainFrame();
        // A title of a single space counts as empty, so the title must be trimmed before it is
        // checked.
        fill(" ", "joe", "");
        clickLater(field(mainFrame, "mniSave"));
        assertEquals("Title is required!", answer(null, "OK"));
        assertEquals(0, PasswordEntry.getAllPasswordEntries().length);
    }
}
