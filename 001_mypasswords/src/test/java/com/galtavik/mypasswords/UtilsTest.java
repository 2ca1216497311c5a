/*
 * Checks the Utils text and byte cipher helpers and its key derivation, and shows that bytes
 * encrypted by Utils can be turned back by FileEncryptor in decryption mode. The tests build their
 * own input and share only the fixed key, so they can run in any order.
 */
package com.galtavik.mypasswords;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.galtavik.mypasswords.io.FileEncryptor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import org.junit.Test;

public class UtilsTest {

	/**
	 * Sixteen ASCII characters give sixteen bytes, the key length the cipher accepts.
	 */
	private static final String KEY = "0123456789abcdef";

	@Test
	public void textAndBytesRoundTrip() throws Exception {
		String encrypted = Utils.encrypt(KEY, "héllo wörld");
		assertNotEquals("héllo wörld", encrypted);
		assertEquals("héllo wörld", Utils.decrypt(KEY, encrypted));
		byte[] data = { 0, 1, 2, (byte) 255 };
		assertArrayEquals(data, Utils.decrypt(KEY, Utils.encrypt(KEY, data)));

		// The derived key is expected to be sixteen characters long and the same for the same
		// input, so it can be used directly as a key.
		String derived = Utils.createEncryptionKey("a master password longer than sixteen characters");
		assertEquals(16, derived.length());
		assertEquals(derived, Utils.createEncryptionKey("a master password longer than sixteen characters"));
		assertEquals("secret", Utils.decrypt(derived, Utils.encrypt(derived, "secret")));
	}

	@Test
	public void wrongKeyAndRefusedKeyLengthFail() throws Exception {
		String encrypted = Utils.encrypt(KEY, "some text to hide");
		try {
			Utils.decrypt("fedcba9876543210", encrypted);
			fail("a wrong key decrypted");
		} catch (GeneralSecurityException expected) {
		}
		try {
			// The é takes two bytes in UTF-8, so these sixteen characters make seventeen bytes,
			// and the key is refused by its byte length rather than its character count.
			Utils.encrypt("é123456789abcdef", "text");
			fail("a 17-byte key was taken");
		} catch (InvalidKeyException expected) {
		}
	}

	@Test
	public void bytesEncryptedByUtilsDecryptThroughFileEncryptor() throws Exception {
		byte[] data = "a small file's content".getBytes(StandardCharsets.UTF_8);
		File source = File.createTempFile("encrypted", ".bin");
		File destination = File.createTempFile("decrypted", ".txt");
		Files.write(source.toPath(), Utils.encrypt(KEY, data));
		// The key goes in as its UTF-8 bytes, so the output only matches if these are the bytes
		// Utils used for the same string.
		new FileEncryptor(FileEncryptor.MODE_DECRYPTION, KEY.getBytes(StandardCharsets.UTF_8), source, destination,
				1024 * 1024 * 2).run();
		assertArrayEquals(data, Files.readAllBytes(destination.toPath()));
	}
}
