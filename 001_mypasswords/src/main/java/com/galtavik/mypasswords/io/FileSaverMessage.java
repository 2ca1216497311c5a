/*
 * Carries one FileSaver event to observers: PROGRESS, FINISHED or EXCEPTION, with an optional
 * text.
 */
package com.galtavik.mypasswords.io;

public class FileSaverMessage {

	public final static int PROGRESS = 1;
	public final static int FINISHED = 2;
	public final static int EXCEPTION = 3;

	private int message;
	private String description;

	public FileSaverMessage(int message, String description) {
		this.message = message;
		this.description = description;
	}

	/**
	 * Package-private, so only classes in this package can create a message without a description.
	 */
	FileSaverMessage(int message) {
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
