package com.galtavik.mypasswords;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class Utils {

	// AES as FileEncryptor does it, with the key's UTF-8 bytes
	private static byte[] crypt(int mode, String key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return cipher.doFinal(data);
	}

	public static byte[] encrypt(String key, byte[] data) throws GeneralSecurityException {
		return crypt(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decrypt(String key, byte[] data) throws GeneralSecurityException {
		return crypt(Cipher.DECRYPT_MODE, key, data);
	}

	/**
	 * Encrypts the text's UTF-8 bytes and returns them as Base64.
	 */
	public static String encrypt(String key, String text) throws GeneralSecurityException {
		return Base64.getEncoder().encodeToString(encrypt(key, text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String key, String encrypted) throws GeneralSecurityException {
		return new String(decrypt(key, Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
	}

	/**
	 * Derives a 16-character key from a password of any length.
	 */
	public static String createEncryptionKey(String password) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
		// 12 bytes give 16 Base64 characters.
		return Base64.getEncoder().encodeToString(Arrays.copyOf(hash, 12));
	}

	public static void setCenterOfParent(JFrame parent, JDialog dialog) {
		dialog.setLocationRelativeTo(parent);
	}

	/**
	 * Returns the text after the last dot of the file's name, or "" when there is none.
	 */
	public static String getFileExtension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * Returns the part of candidate after the typed prefix.
	 */
	public static String getRestOfStrings(String typed, String candidate) {
		return candidate.substring(typed.length());
	}

	public static void setClipboardContents(String text, ClipboardOwner owner) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), owner);
	}

	/**
	 * Returns the text in the system clipboard, or null when it holds no text.
	 */
	public static String getClipboardContents() {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		try {
			if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
				return (String) clipboard.getData(DataFlavor.stringFlavor);
			}
		} catch (Exception ex) {
			Logger.log(ex.getMessage());
		}
		return null;
	}
}
