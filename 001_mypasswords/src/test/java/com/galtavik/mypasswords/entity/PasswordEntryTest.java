/*
 * Exercises PasswordEntry persistence against the database that Domain provides: saving, loading
 * by id or by title, updating, deleting, listing, and linking tags. setUp empties the database
 * before each test. tearDown restores the master password on the Domain singleton, because one
 * test changes it and later tests need it to decrypt. The tests work through the entities and
 * check the stored rows with raw SQL.
 */
package com.galtavik.mypasswords.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galtavik.mypasswords.Domain;
import com.galtavik.mypasswords.TestSupport;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PasswordEntryTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.emptyDatabase();
	}

	@After
	public void tearDown() {
		Domain.getInstance().setPassword(TestSupport.MASTER_PASSWORD);
	}

	/**
	 * Runs one query on a new connection and returns the first column of the first row, or null
	 * when there is no row. The finally block closes the connection even when the query throws.
	 * Counts come back as strings, which is why they are compared with "1" and "0".
	 */
	private static String query(String sql) throws Exception {
		Connection con = Domain.getInstance().getDBConnection();
		try {
			ResultSet rs = con.createStatement().executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		} finally {
			con.close();
		}
	}

	/**
	 * An id of 0 marks a new entry. The assertion stops the test at once if the insert fails.
	 */
	private static PasswordEntry saved(String title, String password) {
		PasswordEntry entry = new PasswordEntry(0, title, "https://example.org", "note", "joe", password);
		assertTrue(entry.save());
		return entry;
	}

	@Test
	public void saveLoadUpdateAndDelete() throws Exception {
		PasswordEntry entry = saved("Gmail", "p4ss");
		// The stored column must differ from the plain password, which shows that entries are
		// written encrypted.
		assertNotEquals("p4ss", query("SELECT \"PASSWORD\" FROM PASSWORD_ENTRY"));

		PasswordEntry loaded = new PasswordEntry(entry.getId());
		assertTrue(loaded.load());
		assertEquals("Gmail", loaded.getTitle());
		assertEquals("https://example.org", loaded.getUrl());
		assertEquals("note", loaded.getDescription());
		assertEquals("joe", loaded.getUsername());
		assertEquals("p4ss", loaded.getPassword());

		entry.setUsername("ann");
		assertTrue(entry.save());
		// Saving again with the same id updates the existing row, so the count stays at one.
		assertEquals("1", query("SELECT COUNT(*) FROM PASSWORD_ENTRY"));
		assertEquals("ann", query("SELECT USERNAME FROM PASSWORD_ENTRY"));

		assertTrue(entry.delete());
		assertEquals("0", query("SELECT COUNT(*) FROM PASSWORD_ENTRY"));
	}

	@Test
	public void listsAreOrderedByTitleAndWithoutTagLeavesTaggedOut() {
		saved("b", "1");
		// The entries are saved in the order b, c, a, so a listing in a, b, c order shows sorting
		// by title rather than by insertion order.
		saved("c", "2").addTag("work");
		saved("a", "3");
		PasswordEntry[] all = PasswordEntry.getAllPasswordEntries();
		assertEquals("a", all[0].getTitle());
		assertEquals("b", all[1].getTitle());
		assertEquals("c", all[2].getTitle());
		// Listed entries come back with their password already decrypted.
		assertEquals("2", all[2].getPassword());
		PasswordEntry[] withoutTag = PasswordEntry.getPasswordEntriesWithoutTag();
		assertEquals(2, withoutTag.length);
		assertEquals("a", withoutTag[0].getTitle());
		assertEquals("b", withoutTag[1].getTitle());
	}

	@Test
	public void loadByTitleWithAndWithoutCase() {
		int id = saved("MAIL", "x").getId();
		PasswordEntry withoutCase = new PasswordEntry("mail");
		assertTrue(withoutCase.loadByTitle(false));
		assertEquals(id, withoutCase.getId());
		assertEquals("x", withoutCase.getPassword());
		PasswordEntry withCase = new PasswordEntry("mail");
		assertTrue(withCase.loadByTitle(true));
		// The case-sensitive search for "mail" misses "MAIL", so the entry keeps id 0.
		assertEquals(0, withCase.getId());
	}

	@Test
	public void tagsAreCreatedOnceLinkedReadAndCleared() throws Exception {
		PasswordEntry first = saved("first", "1");
		PasswordEntry second = saved("second", "2");
		assertTrue(first.addTag("work"));
		assertTrue(second.addTag("work"));
		assertTrue(second.addTag("home"));
		// The shared "work" tag is stored only once, so three links give two tag rows.
		assertEquals("2", query("SELECT COUNT(*) FROM PASSWORD_TAG"));
		PasswordTag work = first.readTags()[0];
		assertEquals("work", work.getTitle());
		PasswordTag[] tags = second.readTags();
		assertEquals(2, tags.length);
		assertTrue(tags[0].getId() == work.getId() || tags[1].getId() == work.getId());
		// "home" comes first, so getAllTags is expected to be sorted by title.
		assertEquals("home", PasswordTag.getAllTags()[0].getTitle());

		assertTrue(second.clearTags());
		// Clearing one entry's tags removes only its own links, and the other entry keeps its link
		// to "work".
		assertEquals(0, second.readTags().length);
		assertEquals(1, first.readTags().length);
	}

	@Test
	public void anotherMasterPasswordMakesLoadFail() {
		int id = saved("Gmail", "p4ss").getId();
		Domain.getInstance().setPassword("another master");
		PasswordEntry loaded = new PasswordEntry(id);
		// With a different master password the stored value no longer decrypts, and load returns
		// false.
		assertFalse(loaded.load());
	}
}
