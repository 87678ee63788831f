package crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5DigestTest
{
	// The login hash is the MD5 of the salt followed by the password
	@Test
	public void saltedHashIsTheDigestOfSaltAndPassword()
	{
		// The digest of "abc": salt "a" followed by password "bc", as lower-case hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", new Md5Digest().encode("a".getBytes(), "bc"));
	}
}
