/*
 * Holds the keys used inside each user's profile properties file, plus the values the status key
 * is compared against at login.
 */
package org.zenvitra.realm;

public final class RealmConstants {
	public static final String USERNAME = "username";
	public static final String FIRST_NAME = "firstname";
	public static final String LAST_NAME = "lastname";
	public static final String EMAIL = "email";
	public static final String STATUS = "status";
	public static final String THEME = "theme";
	public static final String VISIT_TRAIL_LENGTH = "visitTrailLength";
	
	public static final String REGISTER_DATE = "register-date";
	public static final String PASSWORD = "password";
	public static final String LAST_LOGIN_DATE = "last-login-date";

	/**
	 * At login an empty or missing status passes like this value, while any other non-empty value
	 * blocks the login.
	 */
	public static final String STATUS_ACTIVE = "active";
	public static final String STATUS_INACTIVE = "inactive";
	
}
