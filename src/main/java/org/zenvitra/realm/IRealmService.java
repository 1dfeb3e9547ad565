package org.zenvitra.realm;

import java.util.List;
import java.util.Properties;

public interface IRealmService {
	boolean authenticate(String username_, String password_) throws RealmException;
	boolean authenticate(String username_, String password_,String salt) throws RealmException;
	
	User getUser(String username_);
	List<User> getUsersList(String filter_);
	
	/**
	 * 
	 * @return number of registered users
	 */
	int getNbOfUsers();
	
	Properties register(String firstName_, String lastName_, String password_, String email_) throws RealmException;
	
	/**
	 * change password to newPassword_
	 * @param username_
	 * @param password_
	 * @param newPassword_
	 * @return false if the password has not been changed
	 * @throws RealmException 
	 */
	boolean changePassword(String username_, String password_, String newPassword_) throws RealmException;
	/**
	 * Reset password to newPassword_ (no check of previous password)
	 * @param username_
	 * @param newPassword_
	 * @param salt_
	 * @return false if password has not been reset
	 * @throws RealmException 
	 */
	boolean resetPassword(String username_, String newPassword_, String salt_) throws RealmException;
	
	String encrypt(String str_, String algo_);

	Properties getUserProfile(String username_);
	
	boolean setUserProfile(String username_, Properties props_);
	
	boolean isUserExists(String username_);
	
	String getProperty(String username_, String key_);
	boolean setProperty(String username_, String key_, String value_);
	boolean removeUser(String username_);
	String getUserFullName(String email_);
	void shutdown();
}
