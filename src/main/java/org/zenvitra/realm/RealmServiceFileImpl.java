/*
 * Keeps each user's profile as a properties file named after the username inside one folder, and
 * serves authentication, registration, password changes and profile lookups from those files.
 * Reads go through getUserProfile, which keeps a concurrent in-memory cache keyed by username and
 * also by the profile's own username property, and rereads a file only when its modification time
 * is newer than the cached copy. Writes go through setUserProfile, which saves the file, drops the
 * cache entry and reloads it. Passwords are stored as "{algorithm}digest" using DigestHelper, and
 * login checks them and records the last login date.
 */
package org.zenvitra.realm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.zenvitra.utils.DateUtils;
import org.zenvitra.utils.DigestHelper;
import org.zenvitra.utils.PropertiesHelper;
import org.zenvitra.utils.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RealmServiceFileImpl implements IRealmService {
	private Logger _logger = LoggerFactory.getLogger(this.getClass());
	public static final String ALGORITHM_SHA1 = "SHA1";
	
	/**
	 * Pairs a loaded profile with the file modification time it was read at, so getUserProfile can
	 * tell whether the file changed since.
	 */
	public static class ProfileInfo {
		private long _lastChangesTime;
		private Properties _profile;

		public ProfileInfo(Properties profile_, long lastChangesTime_) {
			_profile = profile_;
			_lastChangesTime = lastChangesTime_;
		}

		public long getLastChangesTime() {
			return _lastChangesTime;
		}

		public void setLastChangesTime(long lastChangesTime_) {
			_lastChangesTime = lastChangesTime_;
		}

		public Properties getProfile() {
			return _profile;
		}

		public void setProfile(Properties profile_) {
			_profile = profile_;
		}
	}
	
	protected File _usersFolder = null;
	/**
	 * Only a default; the constructor always replaces it with its argument and rejects null or
	 * blank values.
	 */
	protected String _encryptionAlgo = ALGORITHM_SHA1;
	protected String _salt = null;

	// cache of user profiles
	protected Map<String, ProfileInfo> _profiles = new ConcurrentHashMap<String, ProfileInfo>();
	
	/**
	 * Creates the folder if missing, then requires it to be a readable and writable directory, and
	 * finally calls getUsersList(null) so every readable profile file is loaded into the cache.
	 */
	public RealmServiceFileImpl(File usersFolder_, String encryptionAlgo_) throws IOException {
		_usersFolder = usersFolder_;
		if(_usersFolder == null)
			throw new IllegalArgumentException("Got null usersFolder!");

		if (!usersFolder_.exists()) {
			FileUtils.forceMkdir(usersFolder_);
		}
		if(!_usersFolder.isDirectory())
			throw new IllegalArgumentException(_usersFolder
				+ " is not a folder!");

		if(!_usersFolder.canWrite() || !_usersFolder.canRead())
			throw new IllegalArgumentException(_usersFolder
				+ " is not R/W!");
		_encryptionAlgo = encryptionAlgo_;
		if(_encryptionAlgo == null || _encryptionAlgo.trim().length() == 0)
			throw new IllegalArgumentException("Got null or empty encryptionAlgo!");

		// load the user profiles into the cache
		getUsersList(null);
	}

	@Override
	public boolean authenticate(String username, String password) throws RealmException {
		// login never returns null: it either returns the profile or throws, so a failed check
		// reaches callers as RealmException rather than false.
		return login(username, password) != null;
	}

	@Override
	public boolean authenticate(String username_, String password_, String salt)
			throws RealmException {
		// Delegates to the two-argument form, so the salt argument has no effect here.
		return authenticate(username_, password_);
	}

	@Override
	public List<User> getUsersList(String filter_) {
		List<User> list = new ArrayList<User>();
		try {
			Pattern patt = null;
			// A null or blank filter keeps every user; otherwise the filter is a case-insensitive
			// regex that may match anywhere in the full name or in the file name.
			if (filter_ != null && filter_.trim().length() > 0) {
				patt = Pattern.compile(filter_, Pattern.CASE_INSENSITIVE);
			}
			File[] files = _usersFolder.listFiles();
			for (int ii = 0; ii < files.length; ii++) {
				File file = files[ii];
				if(file.isFile() && file.canRead()){
					String username = file.getName();
					User user = getUser(username);
					if (user != null
							&& (patt == null
								|| (user.fullname != null && patt.matcher(user.fullname).find()) 
								|| patt.matcher(username).find())) {
						list.add(user);
					}
				}
			}
		} catch (Exception ex) {
			// Any exception, such as an invalid filter pattern, is only logged, and the users
			// gathered so far are returned.
			_logger.warn("Failed", ex);
		}
		return list;
	}

	@Override
	public User getUser(String username_) {
		Properties props = getUserProfile(username_);
		if(props == null)
			return null;
		User user = new User();
		user.setUsername((String) props.get(RealmConstants.USERNAME));
		user.setLastname((String) props.get(RealmConstants.LAST_NAME));
		user.setFirstname((String) props.get(RealmConstants.FIRST_NAME));
		user.setEmail((String) props.get(RealmConstants.EMAIL));
		user.setStatus((String) props.get(RealmConstants.STATUS));
		user.setRegisterDate((String) props.get(RealmConstants.REGISTER_DATE));
		user.setLastLoginDate((String) props.get(RealmConstants.LAST_LOGIN_DATE));

		// Builds "last first": lastname "Doe" and firstname "Jane" give "Doe Jane"; with only one
		// of them set, that one alone; with neither, null.
		String fullname = null;
		if(user.getLastname() != null){
			fullname = user.getLastname();
		}
		if(fullname != null && user.getFirstname() != null){
			fullname += " ";
		}
		if(user.getFirstname() != null){
			if(fullname == null)
				fullname = user.getFirstname();
			else
				fullname += user.getFirstname();
		}
		user.setFullname(fullname);

		return user;
	}

	@Override
	public Properties register(String firstName_, String lastName_, String password_, String email_)
			throws RealmException {
		// The email serves as username and file name, so an existing profile under it means the
		// address is already registered.
		Properties props = getUserProfile(email_);
		if(props != null){
			String msg = "username ["+email_+"] already exists!";
			_logger.warn(msg);
			throw new RealmException(msg);
		}

		props = new Properties();
		props.setProperty(RealmConstants.USERNAME, email_);
		props.setProperty(RealmConstants.FIRST_NAME, firstName_);
		props.setProperty(RealmConstants.LAST_NAME, lastName_);
		// The algorithm prefix lets login verify with the algorithm used at storage time, e.g.
		// "{SHA1}" followed by the digest.
		props.setProperty(RealmConstants.PASSWORD, "{"+_encryptionAlgo+"}"+encrypt(password_, _encryptionAlgo));
		props.setProperty(RealmConstants.EMAIL, email_);
		props.setProperty(RealmConstants.REGISTER_DATE, DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date()));
		// A new account starts with its last login date equal to its registration timestamp.
		props.setProperty(RealmConstants.LAST_LOGIN_DATE, props.getProperty(RealmConstants.REGISTER_DATE));
		if(!setUserProfile(email_, props)){
			String msg = "Failed to register username ["+email_+"]!";
			_logger.warn(msg);
			throw new RealmException(msg);
		}
		return props;
	}

	@Override
	public boolean changePassword(String username, String password, String newPassword)
		throws RealmException{
		// Checks the old password through login, which throws on mismatch and also saves a fresh
		// last login date before the new password is written.
		Properties props = login(username, password);
		if( props == null) {
			throw new RealmException("bad original password");
		}

		if(StringUtil.isEmpty(newPassword)) {
			throw new RealmException("missing new password");
		}

		String encPassword = encrypt(newPassword, _encryptionAlgo);
		if(encPassword == null){
			_logger.error("Can't encrypt password with algo ["+_encryptionAlgo+"].");
			return false;
		}
		// Same "{algorithm}digest" layout as register, so login can parse the prefix back.
		encPassword = "{"+_encryptionAlgo+"}"+encPassword;
		props.setProperty(RealmConstants.PASSWORD, encPassword);
		return setUserProfile(username, props);
	}

	@Override
	public boolean resetPassword(String username_, String newPassword_,
			String salt_) throws RealmException {
		if(StringUtil.isEmpty(username_))
			throw new RealmException("Missing username arg!");
		if(StringUtil.isEmpty(newPassword_))
			throw new RealmException("Missing new password arg!");
		// Unlike changePassword, no current password is checked; only the profile must exist.
		Properties props = getUserProfile(username_);
		if(props == null){
			throw new RealmException("Cannot find user!");
		}

		String encPassword = encrypt(newPassword_, _encryptionAlgo);
		if(encPassword == null){
			String msg ="Can't encrypt password with algo ["+_encryptionAlgo+"].";
			_logger.warn(msg);
			throw new RealmException(msg);
		}

		encPassword = "{"+_encryptionAlgo+"}"+encPassword;
		props.setProperty(RealmConstants.PASSWORD, encPassword);
		return setUserProfile(username_, props);
	}

	private Properties login(String username_, String password_) throws RealmException {
		if(StringUtil.isEmpty(username_))
			throw new RealmException("missing login ID");
		if(StringUtil.isEmpty(password_))
			throw new RealmException("missing login password");

		Properties props = getUserProfile(username_);
		if(props == null)
			throw new RealmException("Failed to read profile");
		String pwd = (String) props.get(RealmConstants.PASSWORD);
		if(pwd == null) {
			_logger.warn("Missing password in user file for username=["+username_+"].");
			throw new RealmException("Password is not set in profile!");
		}
		
		// The stored value must look like "{algo}digest": for "{MD5}abc" the algorithm is "MD5",
		// the given password is hashed with it and the whole string compared.
		if(!pwd.startsWith("{")){
			_logger.warn("Missing algorithm in password for username=["+username_+"].");
			throw new RealmException("Missing password algorithm in profile!");
		} else {
			int pos = pwd.indexOf("}");
			if(pos == -1){
				_logger.warn("Missing algorithm in password!");
				throw new RealmException("Missing password algorithm in profile!");
			}
			String algo = pwd.substring(1, pos);
			String encPassword = encrypt(password_, algo);
			if(encPassword == null || !pwd.equals("{"+algo+"}"+encPassword)){
				_logger.warn("Password does not match for username=["+username_+"].");
				throw new RealmException("Authetication failed!");
			}
		}
		String status = props.getProperty(RealmConstants.STATUS);
		// Status is compared exactly, so "Active" in another case is rejected just like
		// "inactive".
		if(!StringUtil.isEmpty(status) && !RealmConstants.STATUS_ACTIVE.equals(status)){
			String msg = "Account is not active. Please contact your administrator if you wish to reactivate it.";
			_logger.warn(msg + " (username="+username_);
			throw new RealmException(msg);
		}

		props.setProperty(RealmConstants.LAST_LOGIN_DATE, DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date()));
		// Saving changes the file's modification time; setUserProfile then reloads the cache so
		// later reads stay consistent.
		setUserProfile(username_, props);
		_logger.info("Login OK for username=["+username_+"].");

		return props;
	}

	@Override
	public String encrypt(String str, String algo) {
		return DigestHelper.encrypt(str, algo);
	}

	@Override
	public Properties getUserProfile(String username) {
		if(StringUtil.isEmpty(username))
			return null;

		File file = getUserFile(username);
		if (file == null)
			return null;

		ProfileInfo pi = _profiles.get(username);

		// If the file is gone but an entry is still cached, the cached profile is returned.
		if (!file.exists()) {
			if (pi == null) {
				return null;
			} else {
				return pi.getProfile();
			}
		}

		// Cache hit when the copy was loaded at or after the file's last modification.
		if (pi != null && pi.getLastChangesTime() >= file.lastModified()) {
			return pi.getProfile();
		}

		// old profile, read it from the users folder
		Properties props = PropertiesHelper.loadProperties(file);
		if (props != null) {
			pi = new ProfileInfo(props, file.lastModified());
			_profiles.put(username, pi);
			// Also caches the profile under its own username property when it differs from the
			// file name, so lookups by either key hit the same entry.
			String alias = props.getProperty(RealmConstants.USERNAME);
			if (alias != null && !alias.equals(username)) {
				_profiles.put(alias, pi);
			}
		}
		return props;
	}

	@Override
	public String getUserFullName(String username_) {
		Properties props = getUserProfile(username_);
		if(props == null)
			return null;
		// Order is "first last", the reverse of getUser's full name, and a missing part appears as
		// "null".
		return String.format("%s %s", props.get(RealmConstants.FIRST_NAME), props.get(RealmConstants.LAST_NAME));
	}

	public boolean isUserExists(String username){
		File file = getUserFile(username);
		return file != null && file.exists();
	}

	private File getUserFile(String username) {
		if (username == null)
			return null;
		try {
			// Canonical paths resolve ".." and links; the resolved path must lie strictly below
			// the folder, so "../x" or "." are rejected and give null.
			String base = _usersFolder.getCanonicalPath();
			String path = new File(_usersFolder, username).getCanonicalPath();
			if (!path.startsWith(base + File.separator)) {
				_logger.warn("Invalid username=[" + username + "].");
				return null;
			}
		} catch (IOException e) {
			_logger.warn("Failed to resolve user file", e);
			return null;
		}
		return new File(_usersFolder, username);
	}
	
	@Override
	public boolean setUserProfile(String username, Properties props) {
		File file = getUserFile(username);
		if (file == null)
			return false;
		if (PropertiesHelper.saveProperties(props, file)) {
			// Dropping the entry before reading forces a reload, so the cache gets the timestamp
			// of the file just written.
			_profiles.remove(username);
			getUserProfile(username);
			return true;
		}
		return false;
	}

	@Override
	public boolean removeUser(String username) {
		Properties props = getUserProfile(username);
		if(props != null) {
			// Both cache keys are removed before deletion; the result is true only when the file
			// existed and was deleted.
			_profiles.remove(username);
			String alias = props.getProperty(RealmConstants.USERNAME);
			if (alias != null && !alias.equals(username)) {
				_profiles.remove(alias);
			}

			File file = getUserFile(username);
			if(file != null && file.exists() && file.delete())
				return true;
		}
		return false;
	}

	@Override
	public String getProperty(String username_, String key_) {
		Properties props = getUserProfile(username_);
		if(props != null)
			return props.getProperty(key_);
		return null;
	}

	@Override
	public boolean setProperty(String username_, String key_, String value_) {
		Properties props = getUserProfile(username_);
		if(props == null)
			return false;
		// The profile instance is the cached one, so the change is visible to readers even before
		// the save completes.
		props.setProperty(key_, value_);
		setUserProfile(username_, props);
		return true;
	}

	@Override
	public int getNbOfUsers() {
		// Counts every entry in the folder, directories included, whereas getUsersList keeps only
		// readable files.
		File[] files = _usersFolder.listFiles();
		return files.length;
	}

	@Override
	public void shutdown() {
		// Only the cache is cleared; later calls reload profiles from disk.
		_profiles.clear();
	}
}
