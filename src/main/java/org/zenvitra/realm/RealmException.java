/*
 * Checked exception raised by the realm service when a login, registration or password change
 * cannot go through; its constructors mirror those of Exception.
 */
package org.zenvitra.realm;

public class RealmException extends Exception {
	private static final long serialVersionUID = -8329493635888269063L;

	public RealmException() {
        super();
    }

    public RealmException(String message) {
        super(message);
    }

    public RealmException(Throwable cause) {
        super(cause);
    }

    public RealmException(String message, Throwable cause) {
        super(message, cause);
    }
}
