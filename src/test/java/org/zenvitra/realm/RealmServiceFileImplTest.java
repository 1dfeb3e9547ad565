/*
 * Runs RealmServiceFileImpl against a fresh temporary users folder for each test. setUp registers
 * ANN with password pw1 under SHA1, stored as a properties file named by the username. Tests read
 * that file directly through PropertiesHelper and open a second service on the same folder to
 * prove changes reach disk. assertRefused expects authenticate to throw RealmException.
 */
package org.zenvitra.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zenvitra.utils.PropertiesHelper;

public class RealmServiceFileImplTest {
	private static final String ANN = "ann@example.org";

	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();
	private File _folder;
	private IRealmService _realm;

	@Before
	public void setUp() throws Exception {
		// TemporaryFolder removes its root after each test, so each test starts with only the user
		// registered below.
		_folder = new File(_tmp.getRoot(), "users");
		_realm = new RealmServiceFileImpl(_folder, RealmServiceFileImpl.ALGORITHM_SHA1);
		// Arguments are firstname, lastname, password, email. The email also serves as the
		// username and the file name.
		_realm.register("Ann", "Lee", "pw1", ANN);
	}

	private void assertRefused(String username_, String password_) {
		try {
			_realm.authenticate(username_, password_);
			fail("authenticated " + username_ + " with [" + password_ + "]");
		} catch (RealmException e) {
			// expected
		}
	}

	@Test
	public void register() throws Exception {
		Properties file = PropertiesHelper.loadProperties(new File(_folder, ANN));
		// The stored password is the algorithm tag in braces followed by the lowercase hex digest.
		assertEquals("{SHA1}02c593fd9af8254b859d426a76b6cd42847fbec1", file.getProperty(RealmConstants.PASSWORD));
		try {
			_realm.register("Ann", "Other", "pw2", ANN);
			fail("registered twice");
		} catch (RealmException e) {
			// expected
		}
	}

	@Test
	public void authenticate() throws Exception {
		// Planting "never" lets the assertion after the two logins prove that a successful
		// authenticate overwrites the last login date.
		_realm.setProperty(ANN, RealmConstants.LAST_LOGIN_DATE, "never");
		assertTrue(_realm.authenticate(ANN, "pw1"));
		// The extra third argument still authenticates with the plain password.
		assertTrue(_realm.authenticate(ANN, "pw1", "salt"));
		assertFalse("never".equals(_realm.getUser(ANN).getLastLoginDate()));
		assertRefused(ANN, "bad");
		assertRefused(ANN, "");
		assertRefused("nobody", "pw1");
		// An inactive status refuses even the correct password.
		_realm.setProperty(ANN, RealmConstants.STATUS, RealmConstants.STATUS_INACTIVE);
		assertRefused(ANN, "pw1");
	}

	@Test
	public void changeAndResetPassword() throws Exception {
		assertTrue(_realm.changePassword(ANN, "pw1", "pw2"));
		assertTrue(_realm.authenticate(ANN, "pw2"));
		assertRefused(ANN, "pw1");
		try {
			_realm.changePassword(ANN, "pw1", "pw3");
			fail("changed with a wrong password");
		} catch (RealmException e) {
			// expected
		}
		// Reset needs no old password and accepts null as its third argument.
		assertTrue(_realm.resetPassword(ANN, "pw4", null));
		assertTrue(_realm.authenticate(ANN, "pw4"));
		try {
			_realm.resetPassword("nobody", "pw4", null);
			fail("reset an unknown user");
		} catch (RealmException e) {
			// expected
		}
	}

	@Test
	public void lookUpAndList() throws Exception {
		_realm.setProperty(ANN, RealmConstants.STATUS, RealmConstants.STATUS_ACTIVE);
		User user = _realm.getUser(ANN);
		assertEquals(ANN, user.getUsername());
		// getUser gives last name first, while getUserFullName below gives first name first.
		assertEquals("Lee Ann", user.getFullname());
		assertEquals("Ann", user.getFirstname());
		assertEquals(ANN, user.getEmail());
		assertEquals(RealmConstants.STATUS_ACTIVE, user.getStatus());
		assertNotNull(user.getRegisterDate());
		// Right after registration, the last login date equals the register date.
		assertEquals(user.getRegisterDate(), user.getLastLoginDate());
		assertEquals("Ann Lee", _realm.getUserFullName(ANN));
		assertTrue(_realm.isUserExists(ANN));
		assertFalse(_realm.isUserExists("nobody"));

		_realm.register("Bob", "Ray", "pw", "bob@example.org");
		assertEquals(2, _realm.getNbOfUsers());
		assertEquals(2, _realm.getUsersList(null).size());
		// The filter matches regardless of case: "lee ANN" finds the full name "Lee Ann", and the
		// anchored "^BOB@" finds Bob by the start of his email.
		assertEquals(ANN, _realm.getUsersList("lee ANN").get(0).getEmail());
		assertEquals(1, _realm.getUsersList("lee ANN").size());
		assertEquals("Ray Bob", _realm.getUsersList("^BOB@").get(0).getFullname());
		assertEquals(1, _realm.getUsersList("^BOB@").size());
	}

	@Test
	public void profileIsWrittenAndReadBack() throws Exception {
		assertTrue(_realm.setProperty(ANN, RealmConstants.THEME, "dark"));
		Properties props = new Properties();
		props.setProperty(RealmConstants.FIRST_NAME, "Carl");
		// setUserProfile creates a file even for the unregistered name "carl", and the second call
		// replaces the first name.
		assertTrue(_realm.setUserProfile("carl", props));
		props = new Properties();
		props.setProperty(RealmConstants.FIRST_NAME, "Carla");
		assertTrue(_realm.setUserProfile("carl", props));
		assertEquals("Carla", _realm.getProperty("carl", RealmConstants.FIRST_NAME));

		// A new instance over the same folder sees both values, so they were written to disk.
		IRealmService other = new RealmServiceFileImpl(_folder, RealmServiceFileImpl.ALGORITHM_SHA1);
		assertEquals("dark", other.getProperty(ANN, RealmConstants.THEME));
		assertEquals("Carla", other.getUserProfile("carl").getProperty(RealmConstants.FIRST_NAME));
		// An unknown user makes setProperty return false instead of throwing.
		assertFalse(_realm.setProperty("nobody", RealmConstants.THEME, "dark"));
	}

	@Test
	public void removeUser() {
		assertTrue(_realm.removeUser(ANN));
		assertFalse(new File(_folder, ANN).exists());
		assertNull(_realm.getUser(ANN));
		assertFalse(_realm.removeUser("nobody"));
	}

	@Test
	public void usernameOutsideFolderIsRefused() {
		// "../x" would resolve outside the users folder; it is refused with false, and nothing is
		// written in the parent.
		assertFalse(_realm.setUserProfile("../x", new Properties()));
		assertFalse(new File(_tmp.getRoot(), "x").exists());
		assertNull(_realm.getUserProfile("../x"));
	}
}
