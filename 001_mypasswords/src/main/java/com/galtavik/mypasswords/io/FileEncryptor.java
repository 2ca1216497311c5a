/*
 * Encrypts or decrypts one file into another with AES, chunk by chunk, on whatever thread runs it.
 * run() reads a chunk from the source, passes it through encrypt() or decrypt() according to the
 * mode, writes the result, and notifies observers with a FileEncryptorMessage for each chunk. Any
 * read, cipher or write failure sends one exception message and ends the loop. FINISHED is sent,
 * and the destination size recorded, only when no error was reported. Decryption only works if its
 * chunks line up with the chunks that encryption produced.
 */
package com.galtavik.mypasswords.io;

import com.galtavik.mypasswords.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Observable;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class FileEncryptor extends Observable implements Runnable {

	/**
	 * Only these two values select a branch in run(); any other mode copies nothing through the
	 * cipher.
	 */
	public final static int MODE_ENCRYPTION = 1;
	public final static int MODE_DECRYPTION = 2;

	private int mode;
	private int bufferSize;
	private byte[] key;
	private File sourceFile;
	private File destinationFile;
	/**
	 * The source size is captured at construction. The destination size stays null until a run
	 * finishes without error.
	 */
	private Long sizeOfSourceFile, sizeOfDestinationFile;

	public FileEncryptor(int mode, byte[] key, File sourceFile,
			File destinationFile, int bufferSize) {
		this.mode = mode;
		this.key = key;
		// Each encrypted chunk is a separately padded doFinal output, which grows to the next
		// multiple of 16 above its length. Decryption must read exactly that many bytes per chunk.
		// With bufferSize 1000: 1000 / 16 = 62, and (62 + 1) * 16 = 1008.
		this.bufferSize = mode == MODE_ENCRYPTION ? bufferSize
				: (bufferSize / 16 + 1) * 16;
		this.sourceFile = sourceFile;
		this.destinationFile = destinationFile;
		this.sizeOfSourceFile = sourceFile.length();
	}

	@Override
	public void run() {

		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		// Guards the final FINISHED message and stops the generic catch from reporting a second
		// error after a specific one.
		boolean noError = true;

		try {
			fileInputStream = new FileInputStream(sourceFile);

			try {
				fileOutputStream = new FileOutputStream(destinationFile);

				byte[] buffer = new byte[bufferSize];
				byte[] realReadData = null;
				byte[] writingData = null;
				int readBytes = -1;

				try {
					while ((readBytes = fileInputStream.read(buffer)) != -1) {
						// Trimming to readBytes keeps the short last chunk from carrying stale
						// zero bytes into the cipher.
						realReadData = new byte[readBytes];
						System.arraycopy(buffer, 0, realReadData, 0,
								realReadData.length);
						buffer = new byte[bufferSize];

						if (mode == MODE_ENCRYPTION) {
							try {
								writingData = encrypt(realReadData);
							} catch (Exception ex) {
								noError = false;

								// Observable ignores notifyObservers unless setChanged was called
								// first, so every notification here is paired with it.
								setChanged();
								notifyObservers(new FileEncryptorMessage(
										FileEncryptorMessage.MESSAGE_EXCEPTION_IN_ENCRYPTION,
										ex.getMessage()));
								// Leaving the loop skips the write for this chunk. The finally
								// block still closes both streams.
								break;
							}
						} else if (mode == MODE_DECRYPTION) {
							try {
								writingData = decrypt(realReadData);
							} catch (Exception ex) {
								noError = false;

								setChanged();
								notifyObservers(new FileEncryptorMessage(
										FileEncryptorMessage.MESSAGE_EXCEPTION_IN_DECRYPTION,
										ex.getMessage()));
								break;
							}
						}

						try {
							fileOutputStream.write(writingData);
						} catch (IOException ex) {
							noError = false;

							setChanged();
							notifyObservers(new FileEncryptorMessage(
									FileEncryptorMessage.MESSAGE_EXCEPTION_IN_WRITING_FILE,
									ex.getMessage()));
							break;
						}

						// One PROGRESS message per chunk, sent only after the chunk was written.
						setChanged();
						notifyObservers(new FileEncryptorMessage(
								FileEncryptorMessage.MESSAGE_PROGRESS));

						try {
							// An interrupt is only logged, and the loop goes on with the next
							// chunk.
							Thread.sleep(1);
						} catch (InterruptedException ex) {
							Logger.log(ex.getMessage());
						} 
					}
				} catch (IOException ex) {
					noError = false;

					setChanged();
					notifyObservers(new FileEncryptorMessage(
							FileEncryptorMessage.MESSAGE_EXCEPTION_IN_READING_FILE,
							ex.getMessage()));
				}
			} catch (FileNotFoundException ex) {
				noError = false;

				setChanged();
				notifyObservers(new FileEncryptorMessage(
						FileEncryptorMessage.MESSAGE_EXCEPTION_IN_WRITING_FILE,
						ex.getMessage()));
			}
		} catch (FileNotFoundException ex) {
			noError = false;

			setChanged();
			notifyObservers(new FileEncryptorMessage(
					FileEncryptorMessage.MESSAGE_EXCEPTION_IN_READING_FILE,
					ex.getMessage()));
		} catch (Exception ex) {
			// Reports only failures that were not already sent as a more specific message.
			if (noError) {
				noError = false;

				setChanged();
				notifyObservers(new FileEncryptorMessage(
						FileEncryptorMessage.MESSAGE_EXCEPTION, ex.getMessage()));
			}
		} finally {

			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException ex) {
					Logger.log(ex.getMessage());
				}
			}

			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException ex) {
					Logger.log(ex.getMessage());
				}
			}

		}

		// After an error, the destination size stays null and no FINISHED is sent.
		if (noError) {
			sizeOfDestinationFile = destinationFile.length();
			
			setChanged();
			notifyObservers(new FileEncryptorMessage(
					FileEncryptorMessage.MESSAGE_FINISHED));
		}

	}

	private byte[] encrypt(byte[] data) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {

		// A fresh cipher per chunk means every chunk is encrypted and padded on its own with the
		// same key.
		Cipher cipher = Cipher.getInstance("AES");
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);

		return cipher.doFinal(data);
	}

	private byte[] decrypt(byte[] data) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {

		Cipher cipher = Cipher.getInstance("AES");
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);

		return cipher.doFinal(data);
	}
	
	/**
	 * Returns null until run() has completed without an error.
	 */
	public Long getSizeOfDestinationFile() {
		return sizeOfDestinationFile;
	}
	
	public Long getSizeOfSourceFile() {
		return sizeOfSourceFile;
	}

}
