/*
 * Offers two separate encryption schemes, both producing Base64 text through Base64Coder_solvidor.
 * encrypt and decrypt use the password-based algorithm named by PBE_ALGORITHM. They are keyed from
 * PASSWORD_CHARS and salted with the device's ANDROID_ID over 20 iterations, so output decrypts
 * only where ANDROID_ID matches. Their output carries ENCRYPTED_PREFIX so IsEncrypted can
 * recognize it. encrypt2 and decrypt2 use AES/CBC/PKCS5Padding under a caller-supplied Base64 key,
 * with a random IV stored in front of the ciphertext. On failure, decrypt and SHA1 log and return
 * null, while encrypt, encrypt2 and decrypt2 log and rethrow as RuntimeException.
 */
package com.solvidor.infrastructure.utils;

import android.content.Context;
import android.provider.Settings;

import com.solvidor.infrastructure.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Security {
    /**
     * Shared by getCipher and getSecretKeyFactory so the key and the cipher always name the same
     * algorithm.
     */
    private static final String PBE_ALGORITHM = new String(new char[] { 'P', 'B', 'E', 'W', 'i', 't', 'h', 'M', 'D', '5', 'A', 'n', 'd', 'D', 'E', 'S' });

    /**
     * Marker that encrypt prepends and decrypt checks and strips before Base64 decoding.
     */
    private static final String ENCRYPTED_PREFIX = new String(new char[] { '!', '@', '#', '$', '%', '^', '&', '*', '_', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '_', '$', '%', '^', '&', '*', '(', ')', '@' });

    /**
     * Password characters for the PBE key. encrypt and decrypt must use the same array, or
     * decryption fails.
     */
    private static final char[] PASSWORD_CHARS = {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};

    /**
     * Null-safe: null returns false.
     */
    public static boolean IsEncrypted(String s) {
        if (s != null && s.startsWith(ENCRYPTED_PREFIX)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Hashes the UTF-8 bytes of text into a 20-byte digest. On either caught exception it returns
     * null.
     */
    public static byte[] SHA1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            byte[] buffer = text.getBytes("utf-8");
            md.update(buffer);
            byte[] digest = md.digest();
            return digest;
        }
        catch (NoSuchAlgorithmException e) {
            Logger.get().error("Exception in SHA1, Value[%s], Exception[%s]", text, Utils.GetException(e));
        }
        catch (UnsupportedEncodingException e) {
            Logger.get().error("Exception in SHA1, Value[%s], Exception[%s]", text, Utils.GetException(e));
        }
        return null;
    }

    public static String SHA1_String(String value) {
        return new String(Base64Coder_solvidor.encode(SHA1(value)));
    }

    private static Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(PBE_ALGORITHM);
    }

    private static SecretKeyFactory getSecretKeyFactory() throws NoSuchAlgorithmException {
        return SecretKeyFactory.getInstance(PBE_ALGORITHM);
    }

    /**
     * Returns null for null input, for text without the marker, and for any failure inside the
     * try, so callers cannot tell these cases apart.
     */
    public static String decrypt(Context context, String s) {
        try {
            if (s == null) {
                return null;
            }

            if (IsEncrypted(s) == false) {
                return null;
            }

            // Only the text after the marker is Base64 ciphertext.
            byte[] encdata = Base64Coder_solvidor.decode(s.substring(ENCRYPTED_PREFIX.length()));

            SecretKeyFactory keyFactory = getSecretKeyFactory();
            SecretKey key = keyFactory.generateSecret(new PBEKeySpec(PASSWORD_CHARS));
            Cipher pbeCipher = getCipher();
            // Salt and iteration count must match encrypt exactly. Data encrypted under a
            // different ANDROID_ID fails here and yields null.
            PBEParameterSpec cipherSpec = new PBEParameterSpec(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes("utf-8"), 20);
            pbeCipher.init(Cipher.DECRYPT_MODE, key, cipherSpec);

            byte[] dec = pbeCipher.doFinal(encdata);
            return new String(dec, "utf-8");
        }
        catch (Exception e) {
            Logger.get().logException("Security.encrypt", e);
        }
        return null;
    }

    /**
     * Inverse of encrypt2. The decoded bytes are split into the leading IV block and the trailing
     * payload. The key must decode to an AES key length of 16, 24 or 32 bytes. Input shorter than
     * one block makes the array copy throw, which surfaces as RuntimeException.
     */
    public static String decrypt2(String input, String key) {
        String result = null;
        try {
            byte[] keyBytes = Base64Coder_solvidor.decode(key);
            byte[] encryptedBytes = Base64Coder_solvidor.decode(input);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES has a 16-byte block, so the IV is the first 16 decoded bytes.
            int blockSize = cipher.getBlockSize();
            SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "AES");
            //encryted incoming bytes 1st block is IV
            byte[] iv = new byte[blockSize];
            System.arraycopy(encryptedBytes, 0, iv, 0, blockSize);
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            //encryted incoming bytes 2nd and more blocks is payload
            byte[] payloadBytes = new byte[encryptedBytes.length-blockSize];
            System.arraycopy(encryptedBytes, blockSize, payloadBytes, 0, payloadBytes.length);
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            byte[] decrypted = cipher.doFinal(payloadBytes);
            result = new String(decrypted, Charset.forName("UTF-8"));
        } catch (Exception e) {
            Logger.get().logException("Security.decrypt2", e);
            throw new RuntimeException(e);
        }

        return result;
    }

    /**
     * A null input encrypts an empty byte array, so decrypting the result gives "" rather than
     * null.
     */
    public static String encrypt(Context context, String s) {
        try {
            byte[] dbytes = null;
            if (s == null) {
                dbytes = new byte[0];
            } else {
                dbytes = s.getBytes("utf-8");
            }

            SecretKeyFactory keyFactory = getSecretKeyFactory();
            SecretKey key = keyFactory.generateSecret(new PBEKeySpec(PASSWORD_CHARS));

            Cipher pbeCipher = getCipher();
            PBEParameterSpec cipherSpec = new PBEParameterSpec(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes("utf-8"),20); //salt is whatever bytes you want

            pbeCipher.init(Cipher.ENCRYPT_MODE, key, cipherSpec);
            byte[] enc = pbeCipher.doFinal(dbytes);
            // The marker prefix is what lets IsEncrypted and decrypt recognize this output later.
            return ENCRYPTED_PREFIX + new String(Base64Coder_solvidor.encode(enc));
        }
        catch (Exception e) {
            Logger.get().logException("Security.encrypt", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The key is Base64-decoded and must be 16, 24 or 32 bytes for AES. For example, a 5-byte
     * input pads to one 16-byte block; with the 16-byte IV in front, 32 bytes are Base64-encoded.
     */
    public static String encrypt2(String input, String key) {
        String result = null;
        try {
            byte[] keyBytes = Base64Coder_solvidor.decode(key);
            byte[] inputBytes = input.getBytes(Charset.forName("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            int blockSize = cipher.getBlockSize();
            SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "AES");
            // A fresh random IV on each call makes equal inputs produce different outputs.
            SecureRandom randomGen = SecureRandom.getInstance("SHA1PRNG");
            byte[] iv = new byte[blockSize];
            randomGen.nextBytes(iv);
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

            byte[] encrypted = cipher.doFinal(inputBytes);
            // The layout is IV first, then ciphertext, which is the order decrypt2 reads.
            byte[] finalOut = new byte[encrypted.length + iv.length];
            System.arraycopy(iv, 0, finalOut, 0, iv.length);
            System.arraycopy(encrypted, 0, finalOut, iv.length, encrypted.length);

            result = new String(Base64Coder_solvidor.encode(finalOut));
        } catch (Exception e) {
            Logger.get().logException("Security.encrypt2", e);
            throw new RuntimeException(e);
        }

        return result;
    }
}
