package com.galtavik.mypasswords.entity;

import com.galtavik.mypasswords.Domain;
import com.galtavik.mypasswords.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class PasswordTag {

	private int id;
	private String title;

	public PasswordTag(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public PasswordTag(String title) {
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Takes the id of the tag with exactly this title; the id stays 0 when there is none. True
	 * when the query ran.
	 */
	public boolean loadByTitle() {
		boolean success = false;
		Domain domain = Domain.getInstance();
		Connection con = domain.getDBConnection();
		if (con != null) {
			try {
				PreparedStatement st = con.prepareStatement("SELECT * FROM PASSWORD_TAG WHERE TITLE = ?");
				st.setString(1, title);
				ResultSet rs = st.executeQuery();
				if (rs.next()) {
					id = rs.getInt("ID");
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

	public boolean save() {
		boolean success = false;
		Domain domain = Domain.getInstance();
		Connection con = domain.getDBConnection();
		if (con != null) {
			try {
				PreparedStatement st = con.prepareStatement("INSERT INTO PASSWORD_TAG (TITLE) VALUES (?)",
						Statement.RETURN_GENERATED_KEYS);
				st.setString(1, title);
				success = (st.executeUpdate() == 1);
				ResultSet rs = st.getGeneratedKeys();
				if (rs.next()) {
					id = rs.getInt(1);
				}
			} catch (SQLException ex) {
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

	public static PasswordTag[] getAllTags() {
		ArrayList<PasswordTag> tags = new ArrayList<PasswordTag>();
		Domain domain = Domain.getInstance();
		Connection con = domain.getDBConnection();
		if (con != null) {
			try {
				Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT * FROM PASSWORD_TAG ORDER BY TITLE");
				while (rs.next()) {
					tags.add(new PasswordTag(rs.getInt("ID"), rs.getString("TITLE")));
				}
			} catch (SQLException ex) {
				Logger.log(ex.getMessage());
			} finally {
				try {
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
}
