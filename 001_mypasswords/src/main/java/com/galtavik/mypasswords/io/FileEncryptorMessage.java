/*
 * Carries one event from FileEncryptor to its observers: a numeric code from the constants below
 * plus an optional text, usually an exception message.
 */
package com.galtavik.mypasswords.io;

public class FileEncryptorMessage {

	public final static int MESSAGE_PROGRESS = 1;
	public final static int MESSAGE_FINISHED = 2;
	public final static int MESSAGE_EXCEPTION_IN_READING_FILE = 3;
	public final static int MESSAGE_EXCEPTION_IN_ENCRYPTION = 4;
	public final static int MESSAGE_EXCEPTION_IN_DECRYPTION = 5;
	public final static int MESSAGE_EXCEPTION_IN_WRITING_FILE = 6;
	/**
	 * Used for failures that do not fit the more specific read, cipher or write codes.
	 */
	public final static int MESSAGE_EXCEPTION = 7;

	private int message;
	private String description;

	public FileEncryptorMessage(int message, String description) {
		this.message = message;
		this.description = description;
	}

	/**
	 * Leaves the description null, as used for progress and finish events.
	 */
	public FileEncryptorMessage(int message) {
		this.message = message;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getMessage() {
		return message;
	}

	public void setMessage(int message) {
		this.message = message;
	}

}
