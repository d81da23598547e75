/*
 * Checks NXMPCrypto and NXUtil helpers as plain input/output pairs. It covers hex conversion,
 * HMAC, AES key handling, RSA interoperability with the JDK cipher, phone-number and email
 * formatting, image URL rewriting, query parsing, file reading and bitmap scaling. Robolectric
 * supplies the cache directory and real Bitmap objects.
 */
package kr.co.callalin.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

import javax.crypto.Cipher;

import kr.co.callalin.crypto.NXMPCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void cryptoHexHmacAesAndRsa() throws Exception {
		// Hex output is upper case, and parsing accepts mixed case such as "ff0A".
		assertEquals("FF00", NXMPCrypto.bytesToHexString(new byte[] { (byte) 0xFF, 0 }));
		assertArrayEquals(new byte[] { (byte) 0xFF, 0x0A }, NXMPCrypto.HexStringToBytes("ff0A"));
		// RFC 4231, test case 2
		assertEquals("5BDCC146BF60754E6A042426089575C75A003F089D2739839DEC58B964EC3843",
				NXMPCrypto.encHmacSha256ToHexString("Jefe", "what do ya want for nothing?"));
		// keys are cut or zero-padded to 16 bytes
		byte[] sealed = NXMPCrypto.AES128Encrypt("0123456789abcdefXYZ", "secret".getBytes());
		// Decrypting with only the first 16 characters of the 19-character key recovers the text,
		// so the extra key bytes play no part.
		assertArrayEquals("secret".getBytes(), NXMPCrypto.AES128Decrypt("0123456789abcdef", sealed));
		// The key "ab" encrypts the same as the bytes a, b, 0, 0, which shows that short keys are
		// padded with zeros.
		assertArrayEquals(NXMPCrypto.AES128Encrypt("ab", "x".getBytes()),
				NXMPCrypto.AES128Encrypt(new byte[] { 'a', 'b', 0, 0 }, "x".getBytes()));
		assertNull(NXMPCrypto.AES128Encrypt((byte[]) null, "x".getBytes()));

		// A freshly generated RSA pair is used. The public exponent and modulus are passed as hex
		// strings, and the JDK decrypts the hex result with PKCS#1 padding back to "pw".
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
		String hex = NXMPCrypto.RSAEncryptToHexString(pub.getPublicExponent().toString(16), pub.getModulus().toString(16), "pw");
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		assertEquals("pw", new String(cipher.doFinal(NXMPCrypto.HexStringToBytes(hex))));
	}

	@Test
	public void phoneNumbersAndEmailMasking() {
		// Both the dashed domestic form and "+82" with spaces normalize to 821012345678. Text
		// without digits yields null, and getDomesticPhoneNumber turns 8210... back into 010....
		assertEquals("821012345678", NXUtil.getInterNationalPhoneNumber("010-1234-5678"));
		assertEquals("821012345678", NXUtil.getInterNationalPhoneNumber("+82 10 1234 5678"));
		assertNull(NXUtil.getInterNationalPhoneNumber("no digits"));
		assertEquals("01012345678", NXUtil.getDomesticPhoneNumber("821012345678"));
		// Examples: "abcdef" keeps "ab" and "ef" around "**", with the domain untouched. A
		// single-letter local part becomes just "**", and null yields an empty string.
		assertEquals("ab**ef@x.com", NXUtil.getNexonEmail("abcdef@x.com"));
		assertEquals("ab**ef", NXUtil.getNexonEmail("abcdef"));
		assertEquals("**@x.com", NXUtil.getNexonEmail("a@x.com"));
		assertEquals("", NXUtil.getNexonEmail(null));
	}

	@Test
	public void thumbnailUrlsAndQueryStrings() {
		// "_s" or "_o" is inserted before the extension of "a/img.jpg", while "a.b" comes back
		// unchanged.
		assertEquals("a/img_s.jpg", NXUtil.getThumUrl("a/img.jpg"));
		assertEquals("a/img_o.jpg", NXUtil.getOriginalUrl("a/img.jpg"));
		assertEquals("a.b", NXUtil.getThumUrl("a.b"));
		// Chat URLs replace "__imgtype__" with thumbnail or origin and drop the "::100x80" suffix;
		// getChatThumbURLSize returns that suffix.
		assertEquals("h/thumbnail/1.png", NXUtil.getChatThumbUrl("h/__imgtype__/1.png::100x80"));
		assertEquals("100x80", NXUtil.getChatThumbURLSize("h/x.png::100x80"));
		assertEquals("h/origin/1.png", NXUtil.getChatOriginalUrl("h/__imgtype__/1.png::100x80"));
		assertEquals("a.b", NXUtil.getPackagNameFromLandingUrl("market://details?id=a.b"));
		// The percent-encoded UTF-8 value of a is decoded. Only two of the four pairs end up in
		// the map.
		HashMap<String, String> query = NXUtil.parseQueryString("a=%ED%95%9C&b=&c=1=2&d=4");
		assertEquals("한", query.get("a"));
		assertEquals(2, query.size());
	}

	@Test
	public void filesAndBitmaps() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bytes.bin");
		Files.write(file.toPath(), new byte[] { 4, 5 });
		assertArrayEquals(new byte[] { 4, 5 }, NXUtil.getBytesFromFilePath(file.getPath()));
		// A relative path returns null instead of bytes.
		assertNull(NXUtil.getBytesFromFilePath("relative.bin"));

		// Bitmaps are scaled to fit the box while keeping proportions. For 1000x2000 into 500x500,
		// the height limits the scale to 0.25, giving 250x500. For 1200x600 into 300x400, the
		// width limits it to 0.25, giving 300x150.
		Bitmap scaled = NXUtil.convertScaleBitmap(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888), 500, 500);
		assertEquals(250, scaled.getWidth());
		assertEquals(500, scaled.getHeight());
		Bitmap wide = NXUtil.convertScaleBitmap(Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888), 300, 400);
		assertEquals(300, wide.getWidth());
		assertEquals(150, wide.getHeight());
		// The thumbnail is scaled to width 200: 800x400 gives 200x100. For 1000x2 the height would
		// be 0.4, and it comes out as 1.
		Bitmap thumb = NXUtil.makeThumnailBitmap(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888), 200, 8);
		assertEquals(200, thumb.getWidth());
		assertEquals(100, thumb.getHeight());
		assertEquals(1, NXUtil.makeThumnailBitmap(Bitmap.createBitmap(1000, 2, Bitmap.Config.ARGB_8888), 200, 8).getHeight());
	}
}
