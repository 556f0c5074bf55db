/*
 * Encrypts and decrypts strings with DES under one SecretKey given to the constructor, which
 * prepares a separate cipher for each direction. encrypt turns text into UTF-8 bytes, encrypts
 * them and returns Base64 text. decrypt reverses those steps, its MIME decoder skipping line
 * breaks in the input.
 */
package cc.bralarel.ic.util;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

public class DesCipher {

  Cipher encryptCipher = null;
  Cipher decryptCipher = null;

  /**
   * Algorithm, padding and key exceptions are caught here and leave the affected cipher field
   * null.
   */
  public DesCipher(SecretKey key) {
    try {
      encryptCipher = Cipher.getInstance("DES");
      decryptCipher = Cipher.getInstance("DES");
      encryptCipher.init(Cipher.ENCRYPT_MODE, key);
      decryptCipher.init(Cipher.DECRYPT_MODE, key);
    }
    catch (javax.crypto.NoSuchPaddingException e)
    {}
    catch (java.security.NoSuchAlgorithmException e)
    {}
    catch (java.security.InvalidKeyException e)
    {}
  }

  public String encrypt(String str) {
    try {
      // Encode the string into bytes using utf-8
      byte[] utf8 = str.getBytes("UTF8");

      // Encrypt
      byte[] enc = encryptCipher.doFinal(utf8);

      // Encode bytes to base64 to get a string
      return java.util.Base64.getEncoder().encodeToString(enc);
    }
    catch (javax.crypto.BadPaddingException e)
    {}
    catch (IllegalBlockSizeException e)
    {}
    catch (UnsupportedEncodingException e)
    {}
    catch (java.io.IOException e)
    {}
    // Reached when padding, block size or encoding fails; decrypt likewise returns null on such
    // failures.
    return null;
  }

  public String decrypt(String str) {
    try {
      // Decode base64 to get bytes
      byte[] dec = java.util.Base64.getMimeDecoder().decode(str);

      // Decrypt
      byte[] utf8 = decryptCipher.doFinal(dec);

      // Decode using utf-8
      return new String(utf8, "UTF8");
    }
    catch (javax.crypto.BadPaddingException e)
    {}
    catch (IllegalBlockSizeException e)
    {}
    catch (UnsupportedEncodingException e)
    {}
    catch (java.io.IOException e)
    {}
    return null;
  }
}
