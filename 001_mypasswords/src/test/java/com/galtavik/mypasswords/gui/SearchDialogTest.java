/*
 * Checks SearchDialog's search by title and by tags, its result table and count label, searching
 * with Enter, tag completion while typing, opening an entry in the main window with a double
 * click, deleting from the popup menu, and closing with Escape. setUp empties the database and
 * stores three entries: Gmail and Bank tagged work, and Hotmail tagged home. It then builds the
 * main frame and the dialog on the event thread and keeps the fields the tests use.
 */
package com.galtavik.mypasswords.gui;

import static com.galtavik.mypasswords.TestSupport.answer;
import static com.galtavik.mypasswords.TestSupport.field;
import static com.galtavik.mypasswords.TestSupport.onEdt;
import static com.galtavik.mypasswords.TestSupport.pressKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galtavik.mypasswords.TestSupport;
import com.galtavik.mypasswords.entity.PasswordEntry;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SearchDialogTest {

    private MainFrame mainFrame;
    private SearchDialog dialog;
    private JTextField title;
    private JTextField tags;
    private JTable result;

    @Before
    public void setUp() throws Exception {
        TestSupport.emptyDatabase();
        save("Gmail", "work");
        save("Hotmail", "home");
        save("Bank", "work");
        onEdt(() -> {
            mainFrame = new MainFrame();
            dialog = new SearchDialog(mainFrame, true);
        });
        title = field(dialog, "txtTitle");
        tags = field(dialog, "txtTags");
        result = field(dialog, "tblResult");
    }

    @After
    public void tearDown() throws Exception {
        onEdt(() -> {
            dialog.dispose();
            mainFrame.dispose();
        });
    }

    /**
     * URL and username are built from the title, so a test can tell which entry the main window is
     * showing.
     */
    private static void save(String title, String tag) {
        PasswordEntry entry = new PasswordEntry(0, title, "https://" + title, "", "user of " + title, "x");
        entry.save();
        entry.addTag(tag);
    }

    /**
     * Reads column 0 of every row and joins the values with semicolons.
     */
    private String results() {
        String titles = "";
        for (int row = 0; row < result.getRowCount(); row++) {
            titles += result.getValueAt(row, 0) + ";";
        }
        return titles;
    }

    private void search(String titleText, String tagText) throws Exception {
        onEdt(() -> {
            title.setText(titleText);
            tags.setText(tagText);
            TestSupport.<JButton>field(dialog, "btnSearch").doClick();
        });
    }

    @Test
    public void searchesByTitleAndByTagWithTheCount() throws Exception {
        // A part of the title is enough for a match: "mail" occurs inside both Gmail and Hotmail.
        search("mail", "");
        assertEquals("Gmail;Hotmail;", results());
        assertEquals("Count: 2", TestSupport.<JLabel>field(dialog, "lblCount").getText());
        // The hidden ID column stays out of the view.
        assertEquals(3, result.getColumnCount());

        search("", "home, work");
        assertEquals("Gmail;Bank;", results());
        // Title and tag together narrow the result to entries that match both.
        search("mail", "work");
        assertEquals("Gmail;", results());
    }

    @Test
    public void enterInTheTitleFieldSearches() throws Exception {
        onEdt(() -> {
            title.setText("bank");
            // Only a key-release event for Enter is sent, and the search runs on it.
            pressKey(title, KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER);
        });
        assertEquals("Bank;", results());
    }

    @Test
    public void tagIsCompletedWhileTyping() throws Exception {
        onEdt(() -> {
            tags.setText("home, wo");
            // With "wo" typed after the comma, the last word is completed to "work" and the added
            // "rk" is left selected, so further typing replaces it.
            pressKey(tags, KeyEvent.KEY_RELEASED, KeyEvent.VK_O);
        });
        assertEquals("home, work", tags.getText());
        assertEquals("rk", tags.getSelectedText());
    }

    @Test
    public void doubleClickShowsTheEntryInTheMainWindow() throws Exception {
        search("Hot", "");
        onEdt(() -> {
            result.setRowSelectionInterval(0, 0);
            // Sends a two-click event straight to the table's listeners, which acts as a double
            // click without moving the real mouse.
            for (java.awt.event.MouseListener listener : result.getMouseListeners()) {
                listener.mouseClicked(new MouseEvent(result, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK,
                        5, 5, 2, false, MouseEvent.BUTTON1));
            }
        });
        assertEquals("user of Hotmail", TestSupport.<JTextField>field(mainFrame, "txtUsername").getText());
        assertEquals("home", TestSupport.<JTextField>field(mainFrame, "txtTags").getText());
        // Opening the entry in the main window also disposes the dialog.
        assertFalse(dialog.isDisplayable());
    }

    @Test
    public void popupDeleteRemovesTheEntryAfterYes() throws Exception {
        search("Bank", "");
        onEdt(() -> result.setRowSelectionInterval(0, 0));
        // invokeLater queues the popup item's click so that its confirmation prompt can be
        // answered from this thread.
        SwingUtilities.invokeLater(dialog.mniDelete::doClick);
        assertEquals("Do you want to delete this password?", answer(null, "Yes"));
        // The empty task waits until the delete and the table refresh have run on the event
        // thread.
        onEdt(() -> { });
        assertEquals("", results());
        // Two of the three entries remain.
        assertEquals(2, PasswordEntry.getAllPasswordEntries().length);
    }

    @Test
    public void escapeClosesTheDialog() throws Exception {
        onEdt(() -> TestSupport.pressEscape(title));
        assertFalse(dialog.isDisplayable());
    }
}
