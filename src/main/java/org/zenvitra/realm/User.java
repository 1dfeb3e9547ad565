/*
 * Plain data holder for one realm user: eight string fields, each with a getter and a setter that
 * do no validation or conversion. Dates are kept as text, not as Date objects.
 */
package org.zenvitra.realm;

public class User {
	protected String username;
	protected String firstname;
	protected String lastname;
	/**
	 * Set on its own and never derived from firstname and lastname, so whoever fills a User must
	 * set it. In the tests getUser gives it as last name then first name ("Lee Ann").
	 */
	protected String fullname;
	protected String email;
	protected String status;
	protected String registerDate;
	protected String lastLoginDate;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username_) {
		username = username_;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname_) {
		firstname = firstname_;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname_) {
		lastname = lastname_;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname_) {
		fullname = fullname_;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email_) {
		email = email_;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status_) {
		status = status_;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate_) {
		registerDate = registerDate_;
	}

	public String getLastLoginDate() {
		return lastLoginDate;
	}

	public void setLastLoginDate(String lastLoginDate_) {
		lastLoginDate = lastLoginDate_;
	}
}
