package com.galtavik.mypasswords;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The application's domain: the master password and the connections to the embedded database.
 */
public class Domain {

	private static Domain instance;

	private String password;
	private String databaseUrl;
	private boolean schemaCreated;

	private Domain() {
		File dataFolder = getDataFolder();
		dataFolder.mkdirs();
		// Derby writes its derby.log into its system home.
		System.setProperty("derby.system.home", dataFolder.getAbsolutePath());
		databaseUrl = "jdbc:derby:" + new File(dataFolder, "database").getAbsolutePath() + ";create=true";
	}

	public static synchronized Domain getInstance() {
		if (instance == null) {
			instance = new Domain();
		}
		return instance;
	}

	/**
	 * The folder of the database and the log files: the system property passwords.home, by
	 * default .passwords in the user's home folder.
	 */
	public static File getDataFolder() {
		return new File(System.getProperty("passwords.home",
				System.getProperty("user.home") + File.separator + ".passwords"));
	}

	/**
	 * Returns a new connection, which the caller closes, or null when it cannot connect.
	 */
	public Connection getDBConnection() {
		try {
			Connection con = DriverManager.getConnection(databaseUrl);
			synchronized (this) {
				if (!schemaCreated) {
					createSchema(con);
					schemaCreated = true;
				}
			}
			return con;
		} catch (Exception ex) {
			Logger.log(ex.getMessage());
			return null;
		}
	}

	// Creates the tables from schema.sql when the database does not have them yet
	private void createSchema(Connection con) throws SQLException, IOException {
		ResultSet rs = con.getMetaData().getTables(null, null, "PASSWORD_ENTRY", null);
		boolean exists = rs.next();
		rs.close();
		if (!exists) {
			InputStream in = Domain.class.getResourceAsStream("schema.sql");
			String schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			Statement st = con.createStatement();
			for (String sql : schema.split(";")) {
				if (sql.trim().length() > 0) {
					st.executeUpdate(sql);
				}
			}
			st.close();
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
