package com.galtavik.mypasswords;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes error messages to passwords.log in the data folder.
 */
public class Logger {

	public static synchronized void log(String message) {
		File dataFolder = Domain.getDataFolder();
		dataFolder.mkdirs();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		try {
			FileWriter writer = new FileWriter(new File(dataFolder, "passwords.log"), true);
			writer.write(time + " " + message + System.lineSeparator());
			writer.close();
		} catch (IOException ex) {
			System.err.println(time + " " + message);
		}
	}
}
