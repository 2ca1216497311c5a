package com.galtavik.mypasswords;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Statement;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helpers: an empty database (the surefire run points passwords.home at target/test-home),
 * the private components of the windows, and answers to their modal dialogs.
 */
public class TestSupport {

	public static final String MASTER_PASSWORD = "master secret";

	public static void emptyDatabase() throws Exception {
		Domain.getInstance().setPassword(MASTER_PASSWORD);
		Connection con = Domain.getInstance().getDBConnection();
		Statement st = con.createStatement();
		st.executeUpdate("DELETE FROM PASSWORD_ENTRY_PASSWORD_TAG");
		st.executeUpdate("DELETE FROM PASSWORD_TAG");
		st.executeUpdate("DELETE FROM PASSWORD_ENTRY");
		con.close();
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Runs the action on the event thread and waits for it */
	public static void onEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/** Clicks without waiting, for clicks that raise a modal dialog */
	public static void clickLater(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Hands a key event to the component's key listeners, as a key typed in it does */
	public static void pressKey(Component component, int id, int keyCode) {
		KeyEvent event = new KeyEvent(component, id, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener listener : component.getKeyListeners()) {
			if (id == KeyEvent.KEY_PRESSED) {
				listener.keyPressed(event);
			} else {
				listener.keyReleased(event);
			}
		}
	}

	public static void pressEscape(Component component) {
		pressKey(component, KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE);
		pressKey(component, KeyEvent.KEY_RELEASED, KeyEvent.VK_ESCAPE);
	}

	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for a message, input or confirm dialog, gives its field or combo box the input when
	 * there is one, presses the button and returns the dialog's message.
	 */
	public static String answer(String input, String button) throws Exception {
		JDialog dialog = waitForDialog(JOptionPane.class);
		JOptionPane pane = find(dialog, JOptionPane.class);
		onEdt(() -> {
			if (input != null) {
				JTextField text = find(pane, JTextField.class);
				if (text != null) {
					text.setText(input);
				} else {
					find(pane, JComboBox.class).setSelectedItem(input);
				}
			}
			clickButton(pane, button);
		});
		waitUntil(() -> !dialog.isShowing());
		return String.valueOf(pane.getMessage());
	}

	public static void chooseFile(File file) throws Exception {
		JFileChooser chooser = find(waitForDialog(JFileChooser.class), JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	private static JDialog waitForDialog(Class<?> content) throws InterruptedException {
		JDialog[] found = new JDialog[1];
		waitUntil(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && find(window, content) != null) {
					found[0] = (JDialog) window;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static boolean clickButton(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
				((AbstractButton) component).doClick();
				return true;
			}
			if (component instanceof Container && clickButton((Container) component, text)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(Component component, Class<T> type) {
		if (type.isInstance(component)) {
			return (T) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
