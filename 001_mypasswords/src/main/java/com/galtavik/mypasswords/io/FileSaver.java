/*
 * Writes a byte array to a file in chunks of bufferSize bytes, reporting to observers after each
 * chunk and again on finish or error. Clamping bufferSize to the content length lets small content
 * go out as a single chunk.
 */
package com.galtavik.mypasswords.io;

import com.galtavik.mypasswords.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Observable;

public class FileSaver extends Observable implements Runnable {

	private File file;
	private byte[] contentOfFile;
	private int bufferSize;

	private FileOutputStream fileOutputStream;

	public FileSaver(File file, byte[] contentOfFile, int bufferSize) {
		this.file = file;
		this.contentOfFile = contentOfFile;
		this.bufferSize = bufferSize;

		// With empty content, bufferSize becomes 0. run() then writes a single empty chunk and
		// finishes.
		if (bufferSize > contentOfFile.length) {
			this.bufferSize = contentOfFile.length;
		}
	}

	@Override
	protected void finalize() throws Throwable {

		if (fileOutputStream != null) {
			fileOutputStream.close();
		}

		super.finalize();
	}

	@Override
	public void run() {
		int startIndex = 0;
		// startIndex and endIndex bound an inclusive window into contentOfFile.
		int endIndex = bufferSize - 1;

		try {

			fileOutputStream = new FileOutputStream(file);

			byte[] buffer;
			boolean endOfContent = false;

			while (!endOfContent) {

				// Checked before writing, so the chunk ending at the last index is still written.
				// For 10 bytes and bufferSize 4, the windows are 0-3, 4-7, then 8-9, after
				// endIndex 11 is clamped to 9.
				endOfContent = endIndex == contentOfFile.length - 1;

				buffer = new byte[endIndex - startIndex + 1];
				System.arraycopy(contentOfFile, startIndex, buffer, 0,
						buffer.length);

				fileOutputStream.write(buffer);

				startIndex = endIndex + 1;
				endIndex = endIndex + bufferSize;

				if (endIndex > contentOfFile.length - 1) {
					endIndex = contentOfFile.length - 1;
				}

				setChanged();
				notifyObservers(new FileSaverMessage(FileSaverMessage.PROGRESS));

				// An interrupt here is reported as an EXCEPTION, and the file is left partly
				// written.
				Thread.sleep(1);
			}

			setChanged();
			notifyObservers(new FileSaverMessage(FileSaverMessage.FINISHED, ""));
		} catch (Exception ex) {
			setChanged();
			notifyObservers(new FileSaverMessage(FileSaverMessage.EXCEPTION, ex
					.getMessage()));
			Logger.log(ex.getMessage());
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException ex) {
					Logger.log(ex.getMessage());
				}
			}
		}

	}

}
