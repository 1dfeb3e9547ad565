/*
 * Tests EncryptPassword.main by capturing what it prints and comparing it with the expected hex
 * digests of "abc". Also checks that DigestHelper.encrypt returns null for an unknown algorithm.
 */
package org.zenvitra.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.zenvitra.utils.DigestHelper;

public class EncryptPasswordTest {
	private String run(String password_, String algo_) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			EncryptPassword.main(new String[] { password_, algo_ });
		} finally {
			// Restoring in finally keeps a throwing main from leaving System.out redirected for
			// later tests.
			System.setOut(out);
		}
		// Trim drops the printed line ending.
		return buf.toString().trim();
	}

	@Test
	public void printsDigest() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", run("abc", "MD5"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", run("abc", "SHA2"));
		assertNull(DigestHelper.encrypt("abc", "NOPE"));
	}
}
