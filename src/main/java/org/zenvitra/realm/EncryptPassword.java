/*
 * Prints the DigestHelper digest of a password for a chosen algorithm from the command line; any
 * argument count other than two prints usage and exits with status 1.
 */
package org.zenvitra.realm;

import org.zenvitra.utils.DigestHelper;

public class EncryptPassword {
	public static void main(String[] args) {

		if(args.length != 2){
			System.err.println("Usage: "+EncryptPassword.class.getName() + " <password> <algorithm>"
					+"\nalgorithm={MD5,SHA,SHA1,SHA2}.");
			System.exit(1);
		}
			
		System.out.println(DigestHelper.encrypt(args[0], args[1]));
	}
}
