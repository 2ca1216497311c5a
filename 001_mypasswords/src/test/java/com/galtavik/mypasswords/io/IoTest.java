/*
 * Runs FileEncryptor, FileLoader and FileSaver directly on the calling thread and compares their
 * output with the input bytes. FileEncryptor's outcome is read from the last FileEncryptorMessage
 * code it sends to its observers. The buffer sizes are kept below the data lengths, so no single
 * buffer can hold all the data.
 */
package com.galtavik.mypasswords.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class IoTest {

	/**
	 * getBytes uses the platform charset. These ASCII characters give sixteen bytes in any common
	 * charset.
	 */
	private static final byte[] KEY = "0123456789abcdef".getBytes();

	private static byte[] randomBytes(int length) {
		byte[] data = new byte[length];
		// The fixed seed 7 makes every call with the same length return the same bytes.
		new Random(7).nextBytes(data);
		return data;
	}

	private static File tempFile(byte[] content) throws Exception {
		File file = File.createTempFile("iotest", ".bin");
		Files.write(file.toPath(), content);
		return file;
	}

	// Runs the encryptor and returns the last message it sent
	private static int run(FileEncryptor encryptor) {
		List<Integer> messages = new ArrayList<Integer>();
		// The observer is registered before run, so every message is recorded. If no message
		// arrives, reading the last element throws.
		encryptor.addObserver((o, arg) -> messages.add(((FileEncryptorMessage) arg).getMessage()));
		encryptor.run();
		return messages.get(messages.size() - 1);
	}

	@Test
	public void fileEncryptorEncryptsAndDecryptsAFileBiggerThanItsBuffer() throws Exception {
		// 2500 bytes is more than the 1000-byte buffer passed below, so the data cannot fit in one
		// buffer.
		byte[] data = randomBytes(2500);
		File source = tempFile(data);
		File encrypted = File.createTempFile("iotest", ".enc");
		File decrypted = File.createTempFile("iotest", ".dec");
		assertEquals(FileEncryptorMessage.MESSAGE_FINISHED,
				run(new FileEncryptor(FileEncryptor.MODE_ENCRYPTION, KEY, source, encrypted, 1000)));
		assertNotEquals(data.length, encrypted.length());
		assertEquals(FileEncryptorMessage.MESSAGE_FINISHED,
				run(new FileEncryptor(FileEncryptor.MODE_DECRYPTION, KEY, encrypted, decrypted, 1000)));
		assertArrayEquals(data, Files.readAllBytes(decrypted.toPath()));
	}

	@Test
	public void missingSourceGivesReadError() throws Exception {
		// The name is never created inside the fresh folder, so the source file does not exist.
		File missing = new File(Files.createTempDirectory("iotest").toFile(), "missing");
		assertEquals(FileEncryptorMessage.MESSAGE_EXCEPTION_IN_READING_FILE,
				run(new FileEncryptor(FileEncryptor.MODE_ENCRYPTION, KEY, missing, File.createTempFile("iotest", ".enc"), 1000)));
	}

	@Test
	public void fileLoaderLoadsTheBytes() throws Exception {
		byte[] data = randomBytes(3000);
		FileLoader loader = new FileLoader(tempFile(data), 1024);
		loader.run();
		// The content comes back boxed, so the bytes are unboxed and compared one at a time.
		Byte[] content = loader.getContent();
		assertEquals(data.length, content.length);
		for (int i = 0; i < data.length; i++) {
			assertEquals(data[i], content[i].byteValue());
		}
	}

	/**
	 * The timeout turns a saver that stops moving forward into a failure instead of a hang.
	 */
	@Test(timeout = 20000)
	public void fileSaverWritesContentLongerThanItsBufferWhole() throws Exception {
		byte[] data = randomBytes(2500);
		File file = File.createTempFile("iotest", ".out");
		new FileSaver(file, data, 1000).run();
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		// A one-byte buffer still moves on by one byte a chunk.
		data = randomBytes(100);
		new FileSaver(file, data, 1).run();
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
	}
}
