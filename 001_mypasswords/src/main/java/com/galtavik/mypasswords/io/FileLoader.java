/*
 * Loads a whole file into memory as a Byte array when run, and records its name, length, a MIME
 * type and a charset. Observers get a PROGRESS message per buffer read, then either FINISHED or
 * EXCEPTION. The getters return null, or 0 for the size, until run() has set their values. The
 * content is set only on success. The charset is the default encoding the reader was opened with,
 * not one detected from the bytes.
 */
package com.galtavik.mypasswords.io;

import com.galtavik.mypasswords.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Observable;

import javax.activation.MimetypesFileTypeMap;

public class FileLoader extends Observable implements Runnable {
	
	private int bufferSize;
	private File file;
	private FileInputStream fileInputStream;
	private InputStreamReader inputStreamReader;
	
	/**
	 * Boxed bytes, so that the ArrayList can be turned straight into an array.
	 */
	private Byte[] content;
	private String filename;
	private String mimeType;
	private long size;
	private Charset charset;

	public FileLoader(File file, int bufferSize) {
		this.file = file;
		this.bufferSize = bufferSize;
	}

	@Override
	protected void finalize() throws Throwable {

		if (fileInputStream != null) {
			fileInputStream.close();
		}

		if (inputStreamReader != null) {
			inputStreamReader.close();
		}

		super.finalize();
	}

	@Override
	public void run() {

		try {
			this.filename = file.getName();
			this.size = file.length();

			MimetypesFileTypeMap fileTypeMap = new MimetypesFileTypeMap();
			// MimetypesFileTypeMap derives the type from the file name, not from the file's
			// contents.
			mimeType = fileTypeMap.getContentType(file);

			fileInputStream = new FileInputStream(file);
			inputStreamReader = new InputStreamReader(fileInputStream);
			charset = Charset.forName(inputStreamReader.getEncoding());

			byte[] buffer = new byte[bufferSize];

			byte[] realData;
			int i;
			int readBytes = -1;

			ArrayList<Byte> contentOfFile = new ArrayList<Byte>();

			// loading file
			while ((readBytes = fileInputStream.read(buffer)) != -1) {

				// creating array of read bytes
				realData = new byte[readBytes];

				// coping real data to real data array
				System.arraycopy(buffer, 0, realData, 0, realData.length);

				// adding to file bytes
				for (i = 0; i < realData.length; i++) {
					// Each byte is boxed one at a time, so memory use is several times the file
					// size.
					contentOfFile.add(realData[i]);
				}

				buffer = new byte[bufferSize];

				setChanged();
				notifyObservers(new FileLoaderMessage(FileLoaderMessage.PROGRESS));

				// An InterruptedException here lands in the catch below and ends the load with an
				// EXCEPTION message.
				Thread.sleep(1);
			}

			// setting files content
			content = new Byte[contentOfFile.size()];
			// toArray fills the presized array rather than allocating a new one.
			content = contentOfFile.toArray(content);

			setChanged();
			notifyObservers(new FileLoaderMessage(FileLoaderMessage.FINISHED,
					"loading file finished."));
		} catch (Exception ex) {
			setChanged();
			notifyObservers(new FileLoaderMessage(FileLoaderMessage.EXCEPTION,
					"Error in reading file! " + ex.getMessage()));

			// Both streams are closed in the finally block, whether the load succeeded or failed.
			Logger.log(ex.getMessage());
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException ex) {
					Logger.log(ex.getMessage());
				}
			}

			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException ex) {
					Logger.log(ex.getMessage());
				}
			}
		}
	}

	public Byte[] getContent() {
		return content;
	}

	public Charset getCharset() {
		return charset;
	}

	public String getFilename() {
		return filename;
	}

	public String getMimeType() {
		return mimeType;
	}

	public long getSize() {
		return size;
	}

}
