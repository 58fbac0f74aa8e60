/*
 * Turns values into the hex text the server expects and back again. For sending, encrypt's bytes
 * go through bytesToHex; decrypt takes the received hex string directly, decodes it with
 * hexToBytes and returns the raw bytes for the caller to turn into a String. Key and IV are fixed,
 * so equal text always gives equal hex.
 */
package com.albevan.equinox.library;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's encoding between the app and the game server: AES in CBC mode over values padded
 * with spaces to the cipher's block, sent as hex text. decrypt drops the padding again.
 */
public class MCrypt {

    private static final String IV = "q7Lx2mVd9RwT4kZe";
    private static final String SECRET_KEY = "Nb3mBh2MaN9kXi3O";
    /**
     * AES block length in bytes; with NoPadding every input must be a whole multiple of it.
     */
    private static final int BLOCK = 16;

    private final IvParameterSpec ivspec = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
    private final SecretKeySpec keyspec = new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "AES");

    public byte[] encrypt(String text) throws Exception {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        // Rounds the length up to the next multiple of 16: 15 bytes become 16, 16 stay 16, and 17
        // become 32.
        byte[] padded = Arrays.copyOf(plain, (plain.length + BLOCK - 1) / BLOCK * BLOCK);
        // Only the added tail is filled, with spaces.
        Arrays.fill(padded, plain.length, padded.length, (byte) ' ');
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
        return cipher.doFinal(padded);
    }

    public byte[] decrypt(String code) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
        // Surrounding whitespace is trimmed off the hex before it is decoded.
        byte[] plain = cipher.doFinal(hexToBytes(code.trim()));
        int end = plain.length;
        // Trailing space bytes are dropped until a non-space byte is reached, which removes the
        // padding added by encrypt.
        while (end > 0 && plain[end - 1] == ' ') {
            end--;
        }
        return Arrays.copyOf(plain, end);
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder str = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xff makes the byte unsigned so it always gives two lowercase digits,
            // for example -1 becomes "ff" and 10 becomes "0a".
            str.append(String.format("%02x", b & 0xff));
        }
        return str.toString();
    }

    public static byte[] hexToBytes(String str) {
        // Two hex characters per byte; with an odd length, the last character is ignored.
        byte[] buffer = new byte[str.length() / 2];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
        }
        return buffer;
    }
}
