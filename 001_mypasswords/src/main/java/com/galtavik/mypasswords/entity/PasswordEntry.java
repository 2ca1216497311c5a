/*
 * Holds one stored password with its title, URL, description and username, and reads and writes it
 * in a JDBC database reached through the Domain singleton. Each database method gets its own
 * connection from Domain, logs failures through Logger and closes that connection in finally, so
 * calls share no open state beyond the object's fields. The password field holds the decrypted
 * value, which is encrypted on save and decrypted on load, loadByTitle and getAllPasswordEntries,
 * using a key derived from the domain password. The id links the object to its PASSWORD_ENTRY row
 * and to its tag links, so the tag and delete methods need an entry that has been saved or loaded
 * first.
 */
package com.galtavik.mypasswords.entity;

import com.galtavik.mypasswords.Domain;
import com.galtavik.mypasswords.Logger;
import com.galtavik.mypasswords.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class PasswordEntry {

	/**
	 * Zero until the entry is saved or loaded; save() inserts a new row when id <= 0 and updates
	 * the row otherwise.
	 */
	private int id;
	private String title;
	private String username;
	private String url;
	private String description;
	String password;

	public PasswordEntry(int id, String title, String url, String password) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.password = password;
	}

	public PasswordEntry(int id, String title, String url, String description, String username, String password) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.description = description;
		this.username = username;
		this.password = password;
	}

	public PasswordEntry(String title) {
		this.title = title;
	}

	public PasswordEntry() {
	}
	
	/**
	 * Unboxes the argument, so passing a null id throws NullPointerException.
	 */
	public PasswordEntry(Integer id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	// Stores the given characters as the password
	public void setPassword(char[] password) {
		this.password = new String(password);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	// Read all tags of this password entry
	public PasswordTag[] readTags() {
		ArrayList<PasswordTag> tags = new ArrayList<PasswordTag>();
		Domain domain = Domain.getInstance();
		// With no connection, or on a query failure, failures are only logged, so the result is an
		// empty array or just the rows read before the failure.
		Connection con = domain.getDBConnection();
		ResultSet rs = null;
		if (con != null) {
			try {
				Statement st = con.createStatement();
				String sql = String
						.format("SELECT * FROM PASSWORD_TAG pt INNER JOIN PASSWORD_ENTRY_PASSWORD_TAG pept ON (pt.ID = pept.PASSWORD_TAG_ID) WHERE pept.PASSWORD_ENTRY_ID = %d",
								id);
				rs = st.executeQuery(sql);
				while (rs.next()) {
					PasswordTag pTag = new PasswordTag(rs.getInt("id"),
							rs.getString("title"));
					tags.add(pTag);
				}
			} catch (SQLException ex) {
				Logger.log(ex.getMessage());
			} finally {
				try {
					if (rs != null)
						rs.close();
					// The connection is closed on every path, so each call needs a fresh
					// connection from Domain.
					con.close();
				} catch (SQLException ex) {
					Logger.log(ex.getMessage());
				}

			}
		}
		PasswordTag[] arrTags = new PasswordTag[tags.size()];
		arrTags = tags.toArray(arrTags);
		return arrTags;
	}

	public boolean addTag(String tagTitle) {
		Domain domain = Domain.getInstance();
		Connection con = domain.getDBConnection();
		if (con != null) {
			try {
				// Check if tag exists!
				PasswordTag tag = new PasswordTag(tagTitle);
				// The link row is inserted only when loadByTitle reports true and the tag then has
				// a positive id, either already or after save() assigns one; otherwise false is
				// returned and the link table is left unchanged.
				if (tag.loadByTitle()){
					if (tag.getId()>0 || (tag.save() && tag.getId()>0 )) {
						String sql = String
								.format("INSERT INTO PASSWORD_ENTRY_PASSWORD_TAG (PASSWORD_ENTRY_ID, PASSWORD_TAG_ID) VALUES (%d, %d)",
										id, tag.getId());
						Statement st = con.createStatement();
						// True only when exactly one link row was inserted; if closing then
						// throws, the return false in finally replaces this result.
						return st.executeUpdate(sql) == 1;
					}
				} else {
					return false;
				}
			} catch (SQLException ex) {
				Logger.log(ex.getMessage());
			} finally {
				try {
					con.close();
				} catch (SQLException ex) {
					Logger.log(ex.getMessage());
					return false;
				}

			}
		}
		return false;
	}

	public boolean save() {
		boolean success = false;
		Domain domain = Domain.getInstance();
		Connection con = domain.getDBConnection();
		if (con != null) {
			try {
				String sql;
				// Encryption runs before any SQL is prepared, so an encryption failure reaches the
				// Exception handler and nothing is written.
				String encryptedPassword = Utils.encrypt(
						Utils.createEncryptionKey(domain.getPassword()),
						password);
				if (id <= 0)
					sql = "INSERT INTO PASSWORD_ENTRY (TITLE, URL, DESCRIPTION, \"PASSWORD\", USERNAME) VALUES (?, ?, ?, ?, ?)";
				else
					sql = "UPDATE PASSWORD_ENTRY SET TITLE = ?, URL = ?, DESCRIPTION = ?, \"PASSWORD\" = ?, USERNAME = ? WHERE ID = ?";
				// Example: an entry with id 0 takes the INSERT branch with five parameters, while
				// an entry with id 7 takes the UPDATE branch and binds 7 as parameter 6.
				PreparedStatement st = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				st.setString(1, title);
				st.setString(2, url);
				st.setString(3, description);
				st.setString(4, encryptedPassword);
				st.setString(5, username);
				if (id > 0)
					st.setInt(6, id);
				int result = st.executeUpdate();
				success = (result == 1);
				if (id <= 0) {
					// The generated key is copied into id, so a second save() on the same object
					// updates that row instead of inserting a duplicate.
					ResultSet rs = st.getGeneratedKeys();
					if (rs.next()) {
						id = rs.getInt(1);
					}
				}

			} catch (Exception ex) {
				Logger.log(ex.getMessage());
				success = false;
			} finally {
				try {
					con.close();
				} catch (SQLException ex) {
					Logger.log(ex.getMessage());
					return false;
				}
			}
		}
		return success;
	}

	public boolean load() {
		boolean success = false;
		Domain domain = Domain.getInstance();
		Connection con = domain.getDBConnection();
		if (con != null) {
			try {
				Statement st = con.createStatement();
				String sql = String
						.format("SELECT * FROM PASSWORD_ENTRY WHERE ID = %d",
								id);
				ResultSet rs = st.executeQuery(sql);
				// If no row has this id, success is still true and every field keeps its previous
				// value.
				if (rs.next()) {
					// id, title and url are overwritten before decryption, so if decryption fails
					// they hold the new values while password, username and description keep the
					// old ones.
					id = rs.getInt("ID");
					title = rs.getString("TITLE");
					url = rs.getString("URL");
					String decryptedPassword;
					// A decryption failure is logged and load() returns false, so the entry is
					// not shown or saved back with an empty password.
					try {
						decryptedPassword = Utils.decrypt(
								Utils.createEncryptionKey(domain.getPassword()),
								rs.getString("PASSWORD"));
					} catch (Exception e) {
						Logger.log(e.getMessage());
						return false;
					}
					password = decryptedPassword;
					username = rs.getString("USERNAME");
					description = rs.getString("DESCRIPTION");
				}
				success = true;
			} catch (SQLException ex) {
				Logger.log(ex.getMessage());
			} finally {
				try {
					con.close();
				} catch (SQLException ex) {
					Logger.log(ex.getMessage());
					return false;
				}

			}
		}
		return success;
	}

	public boolean loadByTitle(boolean caseSensitive) {
		boolean success = false;
		Domain domain = Domain.getInstance();
		Connection con = domain.getDBConnection();
		if (con != null) {
			try {
				String sql;
				if (caseSensitive) {
					sql = "SELECT * FROM PASSWORD_ENTRY WHERE TITLE = ?";
				} else {
					// LIKE makes % and _ in the title act as wildcards, and UPPER on both sides
					// ignores case; only the first returned row is used.
					sql = "SELECT * FROM PASSWORD_ENTRY WHERE UPPER(TITLE) LIKE UPPER(?)";
				}
				PreparedStatement st = con.prepareStatement(sql);
				st.setString(1, title);
				ResultSet rs = st.executeQuery();
				if (rs.next()) {
					// Every field except password is overwritten before decryption, so a
					// decryption failure leaves the new row's data paired with the old password.
					id = rs.getInt("ID");
					title = rs.getString("TITLE");
					url = rs.getString("URL");
					description = rs.getString("DESCRIPTION");
					username = rs.getString("USERNAME");
					String decryptedPassword;
					try {
						decryptedPassword = Utils.decrypt(
								Utils.createEncryptionKey(domain.getPassword()),
								rs.getString("PASSWORD"));
					} catch (Exception e) {
						Logger.log(e.getMessage());
						return false;
					}
					password = decryptedPassword;
				}
				success = true;
			} catch (SQLException ex) {
				Logger.log(ex.getMessage());
			} finally {
				try {
					con.close();
				} catch (SQLException ex) {
					Logger.log(ex.getMessage());
					return false;
				}

			}
		}
		return success;
	}

	public boolean clearTags() {
		boolean cleared = false;
		Domain domain = Domain.getInstance();
		Connection con = domain.getDBConnection();
		if (con != null) {
			try {
				String sql = String
						.format("DELETE FROM PASSWORD_ENTRY_PASSWORD_TAG WHERE PASSWORD_ENTRY_ID = %d",
								id);
				Statement st = con.createStatement();
				st.executeUpdate(sql);
				// Set true whenever the statement runs, even when no link rows existed for this
				// id.
				cleared = true;
			} catch (SQLException ex) {
				Logger.log(ex.getMessage());
			} finally {
				try {
					con.close();
				} catch (SQLException ex) {
					Logger.log(ex.getMessage());
					return false;
				}
			}
		}
		return cleared;
	}

	public boolean delete() {
		boolean deleted = false;
		Domain domain = Domain.getInstance();
		Connection con = domain.getDBConnection();
		if (con != null) {
			try {
				Statement st = con.createStatement();
				String sql = String.format(
						"DELETE FROM PASSWORD_ENTRY WHERE ID = %d", id);
				st.executeUpdate(sql);
				// Set true whenever the statement runs, even when no row matched the id.
				deleted = true;
			} catch (SQLException ex) {
				Logger.log(ex.getMessage());
			} finally {
				try {
					con.close();
				} catch (SQLException ex) {
					Logger.log(ex.getMessage());
					return false;
				}
			}
		}
		return deleted;
	}

	@Override
	public String toString() {

		// Returns null for entries built without a title.
		return title;
	}

	public static PasswordEntry[] getAllPasswordEntries() {
		ArrayList<PasswordEntry> passwordEntries = new ArrayList<PasswordEntry>();
		Domain domain = Domain.getInstance();
		Connection con = domain.getDBConnection();
		if (con != null) {
			try {
				Statement st = con.createStatement();
				String sql = "SELECT * FROM PASSWORD_ENTRY ORDER BY Title";
				ResultSet rs = st.executeQuery(sql);
				// The key is derived once and reused for every row; a row whose password cannot
				// be decrypted is still listed, with no password.
				String key = Utils.createEncryptionKey(domain.getPassword());
				while (rs.next()) {
					String encryptedPassword = rs.getString("password");
					String decryptedPassword = null;
					try {
						decryptedPassword = Utils.decrypt(key,
								encryptedPassword);
					} catch (Exception ex) {
						Logger.log(ex.getMessage());
					}
					PasswordEntry passwordEntry = new PasswordEntry(rs.getInt("id"), rs
							.getString("title"), rs.getString("url"), rs
							.getString("description"), rs
							.getString("username"), decryptedPassword);
					passwordEntries.add(passwordEntry);
				}
			} catch (SQLException ex) {
				// Any failure ends the loop, and the entries read before it are still returned.
				Logger.log(ex.getMessage());
			} catch (Exception ex) {
				Logger.log(ex.getMessage());
			} finally {
				try {
					con.close();
				} catch (SQLException ex) {
					Logger.log(ex.getMessage());
				}

			}
		}
		PasswordEntry[] arrPasswordEntry = new PasswordEntry[passwordEntries.size()];
		arrPasswordEntry = passwordEntries.toArray(arrPasswordEntry);
		return arrPasswordEntry;
	}

	/**
	 * Returns password entries without any tag.
	 * 
	 * @return Password Entries
	 */
	public static PasswordEntry[] getPasswordEntriesWithoutTag() {
		PasswordEntry[] allPasswords = getAllPasswordEntries();
		ArrayList<PasswordEntry> passwordEntries = new ArrayList<PasswordEntry>();
		for (int i = 0; i < allPasswords.length; i++) {
			PasswordEntry passwordEntry = allPasswords[i];
			// Each readTags call opens its own connection; an entry whose tag query fails gets an
			// empty array and is therefore included here.
			if (passwordEntry.readTags().length <= 0)
				passwordEntries.add(passwordEntry);
		}
		PasswordEntry[] arrPasswordEntry = new PasswordEntry[passwordEntries.size()];
		arrPasswordEntry = passwordEntries.toArray(arrPasswordEntry);
		return arrPasswordEntry;
	}
}
