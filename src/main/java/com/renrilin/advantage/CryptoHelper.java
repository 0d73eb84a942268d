/*
 * Encrypts and decrypts byte arrays with AES in CBC mode and carries the result as Base64 text
 * with one trailing marker byte that tells which Base64 alphabet was used. setKey must run first,
 * because it builds the key and initialises both shared ciphers. encrypt and decrypt return null
 * until a key exists, and also when any step throws. In URL-safe mode encrypt prepends a
 * three-character random prefix before encrypting and appends the URL-safe marker. decrypt reads
 * that marker to pick the alphabet and strips the prefix again.
 */
package com.renrilin.advantage;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CryptoHelper {

    private static final String TAG="com.renrilin.advantage.a";
    /**
     * Feeds randomPrefix, so two URL-safe encryptions of the same input normally give different
     * output.
     */
    private SecureRandom random = new SecureRandom();

    /**
     * The byte of "-" ends URL-safe output; decrypt tests only for this byte, so any other last
     * byte selects the standard alphabet.
     */
    public static final byte urlSafeMarker = "-".getBytes()[0];
    public static final byte standardMarker = "=".getBytes()[0];

    private SecretKeySpec key;

    private Cipher encryptCipher;
    private Cipher decryptCipher;

    /**
     * Copy of the last key given to setKey, compared there so an unchanged key does not
     * re-initialise the ciphers.
     */
    private byte[] currentKeyBytes = new byte[0];

    private byte[] randomPrefix() {
        // Three random bytes, Base64 encoded; the first three characters are used
        byte[] randomPrefix = new byte[3];
        random.nextBytes(randomPrefix);
        // Three bytes always encode to four Base64 characters, so the substring of three never
        // runs short.
        String encoded = Base64.encodeToString(randomPrefix,Base64.NO_PADDING);
        return encoded.substring(0,3).getBytes();
    }
    public byte[] decrypt(byte[] encrypted) {
        if( (encrypted == null) || (encrypted.length <= 0) || (key == null) ) return null;
        try {
            byte[] decrypted;
            boolean seedPrefixed = true;
            // Both branches leave the marker out of the Base64 input; for example, a 25-byte input
            // ending in "-" decodes only its first 24 bytes, using the URL-safe alphabet.
            if(encrypted[encrypted.length-1] == urlSafeMarker) {
                byte[] chopped = Base64.decode(encrypted, 0, encrypted.length-1, Base64.URL_SAFE+Base64.NO_WRAP);
                decrypted = chopped;
            } else {
                byte[] chopped = Base64.decode(encrypted, 0, encrypted.length-1, Base64.NO_WRAP);
                decrypted = chopped;
                seedPrefixed = false;
            }
            if(decryptCipher != null) {
                // doFinal returns the cipher to the state set by init, so the single cipher built
                // in setKey serves every call.
                decrypted = decryptCipher.doFinal(decrypted);
                if(seedPrefixed) {
                    // remove the added random prefix
                    byte[] result = new byte[decrypted.length-3];
                    System.arraycopy(decrypted, 3, result, 0, result.length);
                    return result;
                } else return decrypted;
            }
        } catch(Exception ex) {
        }
        return null;
    }

    public byte[] encrypt(byte[] decrypted, boolean urlSafe) {
        if( (decrypted == null) || (decrypted.length <= 0) || (key == null) ) return null;

        byte[] toEncrypt=decrypted;

        if(urlSafe) {
            byte[] randomPrefix = randomPrefix();
            // Prepend the random seed bytes in for urlSafe encryption
            toEncrypt = new byte[decrypted.length + randomPrefix.length];
            System.arraycopy(randomPrefix, 0, toEncrypt, 0, randomPrefix.length);
            System.arraycopy(decrypted, 0, toEncrypt, randomPrefix.length, decrypted.length);
        }
        try {
            if(encryptCipher != null) {
                byte[] result=null;
                if(urlSafe) {
                    result = Base64.encode(encryptCipher.doFinal(toEncrypt), Base64.URL_SAFE + Base64.NO_WRAP);
                } else {
                    result = Base64.encode(encryptCipher.doFinal(toEncrypt), Base64.NO_WRAP);
                }
                // The marker is appended after encoding, so it never passes through the cipher or
                // the Base64 step.
                byte[] marked = new byte[result.length+1];
                System.arraycopy(result,0,marked,0,result.length);
                if(urlSafe) {
                    marked[result.length]=urlSafeMarker;
                } else {
                    marked[result.length]=standardMarker;
                }
                return marked; // return encrypted bytes with marker added
            }
        } catch(Exception ex) {
        }
        return null;
    }

    public void setKey(byte[] keyBytes) {
        // Arrays.equals compares contents, so a new array holding the same bytes also returns
        // early.
        if(Arrays.equals(keyBytes, currentKeyBytes)) return;
        this.currentKeyBytes = new byte[keyBytes.length];
        System.arraycopy(keyBytes, 0, currentKeyBytes, 0, keyBytes.length);
        byte[] aesKeyBytes = new byte[32]; // AES 256
        Arrays.fill(aesKeyBytes,(byte)0);
        // The key is zero-padded or truncated to 32 bytes: a 10-byte key fills the first 10 bytes
        // with 22 zeros after it, while a 40-byte key keeps only its first 32.
        System.arraycopy(keyBytes,0,aesKeyBytes,0,(keyBytes.length < aesKeyBytes.length ? keyBytes.length : aesKeyBytes.length));
        key = new SecretKeySpec(aesKeyBytes,"AES");
        //Initialise cipher objects once here rather than every encrypt/decrypt
        try {
            byte[] iv = new byte[16];
            Arrays.fill(iv, (byte) 0);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            // Cipher instances are created once; later key changes only re-initialise them.
            if(encryptCipher == null) {
                encryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            }
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            IvParameterSpec ivSpecdec = new IvParameterSpec(iv);

            if(decryptCipher == null) {
                decryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            }
            decryptCipher.init(Cipher.DECRYPT_MODE, key, ivSpecdec);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }


}
