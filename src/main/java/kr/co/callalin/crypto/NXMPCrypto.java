/*
 * Static helpers that compute HMAC-SHA256 digests, encrypt with an RSA public key, and encrypt or
 * decrypt with AES. Results come back as raw bytes, uppercase hex or Base64. Every AES entry point
 * ends in one private byte-key worker. That worker fits the key to 16 bytes and runs
 * AES/ECB/PKCS5Padding in the requested mode. The String-key overloads first convert the key to
 * its UTF-8 bytes. No state is kept between calls, and the hex wrappers and AES Base64 wrappers
 * return null when the core method returns null.
 */
package kr.co.callalin.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class NXMPCrypto {

	/** 바이트 배열을 16진수 문자열로 변환 (1바이트를 2글자로 쓰기 때문에 문자열 길이가 2배가 됩니다) 
	 *  ex) byte[] arr = {0xFF, 0x00} -> "FF00" */
	public static String bytesToHexString(byte[] b) {
    	// Built before the null check, so for null input this builder is discarded and null is
    	// returned rather than an empty string.
    	StringBuilder ret = new StringBuilder("");
    	
    	if (b == null)
    		return null;
        
    	for (int i = 0; i < b.length ; i++) {
            // %02X keeps a leading zero and uses uppercase, so byte 0x0A gives "0A". A Byte
            // argument is widened by adding 256 when negative, so the byte -1 gives "FF" rather
            // than a sign-extended value.
            ret.append(String.format("%02X", b[i]));
        }
        
    	return ret.toString();
    }
    
    /**
     * Reads two hex characters per output byte, high nibble first, so "0aFF" yields {0x0A,
     * (byte)0xFF}. Character.digit accepts letters in either case.
     */
    public static byte[] HexStringToBytes(String hexString) {
        byte[] b = new byte[hexString.length() / 2];
        
        int i = 0;
        int j = 0;
        
        while(i <  hexString.length()){
           // Shifting the high digit left by 4 fills the top half: 'F' (15) gives 0xF0, which
           // casts to the byte -16.
           b[j] = (byte) (Character.digit(hexString.charAt(i++), 16) << 4);
           // The low nibble of the top half is zero, so adding the low digit cannot carry: -16 +
           // 15 = -1, which is 0xFF.
           b[j] += (byte) Character.digit(hexString.charAt(i++), 16);
           j++;
        }
       
        return b;
    }
    
    /** HmacSHA256 알고리즘 */
    public static String encHmacSha256ToHexString(String key, String destStr) throws Exception {
    	// The digest is 32 bytes, so the hex form is always 64 characters.
    	return bytesToHexString(encHmacSha256(key, destStr));
    }
    
    public static String encHmacSha256ToBase64String(String key, String destStr) throws Exception {
    	// NO_WRAP keeps the Base64 text on one line, unlike the AES Base64 helpers below, which
    	// use DEFAULT.
    	return Base64.encodeToString(encHmacSha256(key, destStr), Base64.NO_WRAP);
    }
    
    /**
     * The MAC is keyed with the UTF-8 bytes of the key string and digests the UTF-8 bytes of the
     * input. A null key or null input returns null instead of throwing.
     */
    public static byte[] encHmacSha256(String key, String destStr) throws Exception {
    	byte[] encryptBytes = null;
    	
    	if (key == null || destStr == null)
    		return null;

    	// Each catch logs the stack trace and rethrows the same exception, so callers still see
    	// the original failure type.
    	try {
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
			Mac mac = Mac.getInstance("HmacSHA256");
			
			mac.init(skeySpec);
			encryptBytes = mac.doFinal(destStr.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw e;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw e;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    	
    	return encryptBytes;
    }
    
    /** RSA 암호화 */
    public static String RSAEncryptToHexString(String exponentHex, String modulusHex, String destStr) throws Exception {
    	return bytesToHexString(RSAEncrypt(exponentHex, modulusHex, destStr));
    }
    
    /**
     * Builds an RSA public key from hex-encoded modulus and exponent, then encrypts with PKCS#1
     * v1.5 padding. The input bytes come from getBytes() in the platform default charset, not from
     * explicit UTF-8 as in the HMAC path.
     */
    public static byte[] RSAEncrypt(String exponentHex, String modulusHex, String destStr) throws Exception {
		try {

			BigInteger modulus, pubExp;
			
			// Radix-16 parsing without a sign gives non-negative values; for example, "010001"
			// parses to 65537.
			modulus = new BigInteger(modulusHex, 16);
			pubExp	= new BigInteger(exponentHex, 16);
			
			KeyFactory keyFactory	= KeyFactory.getInstance("RSA");
			RSAPublicKeySpec rsaKeySpec = new RSAPublicKeySpec(modulus, pubExp);
			RSAPublicKey publicKey = (RSAPublicKey)keyFactory.generatePublic(rsaKeySpec); 
			
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			
			// PKCS#1 padding limits input to the modulus length minus 11 bytes. With a 2048-bit
			// modulus that is 256 - 11 = 245 bytes. Longer input raises IllegalBlockSizeException,
			// which is logged and rethrown.
			return cipher.doFinal(destStr.getBytes());

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw e;
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			throw e;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			throw e;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw e;
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			throw e;
		} catch (BadPaddingException e) {
			e.printStackTrace();
			throw e;
		}
    }
    
    /** AES128 암호화, 복호화 */
    private static byte[] AES128(byte[] key, byte[] destBytes, int mode) throws Exception {

    	// Stays null when the guard below rejects its arguments. A null key, null data, or any
    	// mode other than encrypt or decrypt therefore yields null, not an exception.
    	byte[] transbytes = null;
  
    	if (key == null || destBytes == null || !(mode == Cipher.ENCRYPT_MODE || mode == Cipher.DECRYPT_MODE) )
    		return null;
    	
		try {
	    	// The key is forced to 16 bytes. Only the first 16 bytes of a longer key are used, and
	    	// a shorter key is padded with zero bytes. For example, a 5-byte key becomes those 5
	    	// bytes followed by 11 zeros.
	    	byte[] keyBytes = new byte[16];
	    	
		    System.arraycopy(key, 0, keyBytes, 0, Math.min(key.length, keyBytes.length));
		    
			SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
			// ECB mode takes no IV. PKCS5 padding grows encrypted output to the next multiple of
			// 16, so 20 input bytes become 32, and exactly 16 bytes also become 32.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			
			cipher.init(mode, skeySpec);
			// When decrypting, input whose length is not a multiple of 16, or whose padding does
			// not check out, raises IllegalBlockSizeException or BadPaddingException. Either is
			// logged and rethrown.
			transbytes = cipher.doFinal(destBytes);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw e;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			throw e;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw e;
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			throw e;
		} catch (BadPaddingException e) {
			e.printStackTrace();
			throw e;
		}

		return transbytes;
    }
    
    /**
     * The key text becomes UTF-8 bytes before the 16-byte fit, so a multibyte character can be
     * split at the cut. A null key string throws NullPointerException here, before the byte-array
     * guard is reached.
     */
    private static byte[] AES128(String key, byte[] destBytes, int mode) throws Exception {
    	return AES128(key.getBytes("UTF-8"), destBytes, mode);
    }
    
    public static byte[] AES128Encrypt(String key, byte[] destBytes) throws Exception {
    	return AES128(key, destBytes, Cipher.ENCRYPT_MODE);
    }
    
    public static byte[] AES128Encrypt(byte[] key, byte[] destBytes) throws Exception {
    	return AES128(key, destBytes, Cipher.ENCRYPT_MODE);
    }

    /**
     * The hex output is twice the ciphertext length; for example, one 16-byte block gives 32
     * characters.
     */
    public static String AES128EncryptToHex(String key, byte[] destBytes) throws Exception {
    	return bytesToHexString(AES128(key, destBytes, Cipher.ENCRYPT_MODE));
    }
    
    public static String AES128EncryptToHex(byte[] key, byte[] destBytes) throws Exception {
    	return bytesToHexString(AES128(key, destBytes, Cipher.ENCRYPT_MODE));
    }
    
    public static String AES128EncryptToBase64String(String key, byte[] destBytes) throws Exception {
    	byte[] retbytes = AES128(key, destBytes, Cipher.ENCRYPT_MODE);
    	
    	// With the DEFAULT flag, Android's Base64 breaks long output into lines and ends it with a
    	// newline.
    	return retbytes == null ? null : Base64.encodeToString(retbytes, Base64.DEFAULT);
    }
    
    public static String AES128EncryptToBase64String(byte[] key, byte[] destBytes) throws Exception {
    	byte[] retbytes = AES128(key, destBytes, Cipher.ENCRYPT_MODE);

    	return retbytes == null ? null : Base64.encodeToString(retbytes, Base64.DEFAULT);
    }   

    public static byte[] AES128Decrypt(String key, byte[] destBytes) throws Exception {
    	return AES128(key, destBytes, Cipher.DECRYPT_MODE);
    }
    
    public static byte[] AES128Decrypt(byte[] key, byte[] destBytes) throws Exception {
    	return AES128(key, destBytes, Cipher.DECRYPT_MODE);
    }
    
    /**
     * Returns the decrypted plaintext re-encoded as hex, not as text; callers must decode the hex
     * to get the original bytes back.
     */
    public static String AES128DecryptToHex(String key, byte[] destBytes) throws Exception {
    	return bytesToHexString(AES128(key, destBytes, Cipher.DECRYPT_MODE));
    }
    
    public static String AES128DecryptToHex(byte[] key, byte[] destBytes) throws Exception {
    	return bytesToHexString(AES128(key, destBytes, Cipher.DECRYPT_MODE));
    }
    
    public static String AES128DecryptToBase64String(String key, byte[] destBytes) throws Exception {
    	byte[] retbytes = AES128(key, destBytes, Cipher.DECRYPT_MODE);
    	
    	return retbytes == null ? null : Base64.encodeToString(retbytes, Base64.DEFAULT);
    }
    
    public static String AES128DecryptToBase64String(byte[] key, byte[] destBytes) throws Exception {
    	byte[] retbytes = AES128(key, destBytes, Cipher.DECRYPT_MODE);
    	
    	return retbytes == null ? null : Base64.encodeToString(retbytes, Base64.DEFAULT);
    }
}
