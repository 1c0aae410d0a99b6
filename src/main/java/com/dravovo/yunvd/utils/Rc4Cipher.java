/*
 * Implements RC4 in two ways: a hand-written key schedule and keystream (createKeyState, then
 * rc4Crypt) behind the hex and byte helpers, and the platform JCE "RC4" cipher behind the Base64
 * helper. rc4EncryptToHex runs text through rc4EncryptToBytes, widens each byte to a char, then
 * prints each char's low 8 bits as two hex digits. rc4DecryptHex parses those pairs back and runs
 * rc4Crypt again, which works in both directions because it only XORs the data with the keystream.
 * Each call rebuilds the 256-byte state from the key, so every message starts at keystream
 * position zero.
 */
package com.dravovo.yunvd.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Rc4Cipher {

    /**
     * RC4 加密，结果以十六进制字符串返回
     */
    public static String rc4EncryptToHex(String aInput, String aKey) {

        if (aInput == null || aKey == null) {
            return null;
        }

        String output = "";
        byte[] data;

        // An empty key returns the plain input without hex-encoding it, so callers can't assume
        // the result is hex.
        if (aKey.length() == 0) {
            output = aInput;
            return output;
        }
        data = rc4EncryptToBytes(aInput, aKey);
        String result = bytesToString(data);
        output = toHex(result);
        return output;
    }

    public static byte[] rc4EncryptToBytes(String aInput, String aKey) {
        if (aInput == null || aKey == null) {
            return null;
        }

        int length = aKey.length();
        // Uses the platform default charset; rc4DecryptHex decodes with the default charset too,
        // so both must run under the same default.
        byte[] data = aInput.getBytes();


        if (length == 0)
            return data;

        return rc4Crypt(data, aKey);
    }

    private static byte[] rc4Crypt(byte[] data, String aKey) {
        byte[] state = createKeyState(aKey);
        int x = 0;
        int y = 0;
        byte[] output = new byte[data.length];

        for (int i = 0; i < data.length; i++) {

            // x steps by 1 per byte and y accumulates state[x]. After the two entries are swapped,
            // the entry at (state[x]+state[y]) mod 256 is XORed into the input. Masking with 0xff
            // turns signed bytes into indexes 0..255.
            x = ((x) + 1) & 0xff;
            y = ((state[x] & 0xff) + y) & 0xff;
            byte temp = state[x];
            state[x] = state[y];
            state[y] = temp;
            int xorIndex = (state[x] & 0xff) + (state[y] & 0xff) & 0xff;

            output[i] = (byte) (data[i] ^ state[xorIndex]);
        }
        return output;
    }

    public static String rc4DecryptHex(String aInput, String aKey) {
        if (aInput == null || aKey == null) {
            return null;
        }

        int length = aKey.length();

        if (length == 0)
            return aInput;

        byte[] data = hexToBytes(aInput);
        byte[] output = rc4Crypt(data, aKey);
        return new String(output);
    }

    //生成 keystate内容
    private static byte[] createKeyState(String aKey) {

        byte[] key = aKey.getBytes();

        byte[] state = new byte[256];
        int index1 = 0;
        int index2 = 0;
        for (int i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }
        index1 = 0;
        index2 = 0;
        // Returns null for an empty key; both public paths into rc4Crypt reject an empty key
        // string before this point.
        if ((key == null) || (key.length == 0)) {
            return null;
        }

        // Key schedule: index2 adds the cycling key byte and the current entry, then the two
        // entries are swapped. index1 wraps, so a 3-byte key is read as key[0], key[1], key[2],
        // key[0] and so on.
        for (int i = 0; i < 256; i++) {
            index2 = (((key[index1] & 0xff) + (state[i] & 0xff)) + index2) & 0xff;
            byte tmp = state[i];
            state[i] = state[index2];
            state[index2] = tmp;
            index1 = (index1 + 1) % key.length;
        }
        return state;
    }

    private static byte[] hexToBytes(String hex) {
        // Each pair of characters becomes one byte; an odd-length input drops its last character.
        int length = hex.length() / 2;
        byte[] output = new byte[length];
        byte[] data = hex.getBytes();
        int k = 0;
        for (int i = 0; i < output.length; i++) {
            k = i * 2;
            output[i] = hexPairToByte(data[k], data[k + 1]);
        }
        return output;
    }

    private static String toHex(String arg) {
        String output = "";
        for (int i = 0; i < arg.length(); i++) {
            // Masking with 0xff undoes the sign extension from bytesToString, so byte -1 (char
            // 0xFFFF) prints as "ff". Single digits get a leading zero, so 10 prints as "0a".
            String tmp = Integer.toHexString(arg.charAt(i) & 0xff);
            if (tmp.length() == 1) {
                output += '0';
            }
            output += tmp;
        }
        return output;
    }

    private static byte hexPairToByte(byte aHexDigit0, byte aHexDigit1) {
        // Each digit is decoded on its own, giving 0..15. The high digit is shifted 4 left and the
        // low one XORed in: "a3" gives 10<<4=160, then 160^3=163, stored as byte -93. A non-hex
        // character throws NumberFormatException.
        char result = (char) ((char) Byte.decode("0x" + new String(new byte[]{aHexDigit0})).byteValue() << 4);
        result ^= (char) Byte.decode("0x" + new String(new byte[]{aHexDigit1})).byteValue();
        return (byte) result;
    }


    /**
     * Any failure, including bad Base64, a null key or a cipher error, is printed and turned into
     * a null result.
     */
    public static String rc4DecryptBase64(String src, String key) {
        try {
            byte[] bs = rc4Decipher(Base64.decode(src, Base64.DEFAULT), key.getBytes());
            return new String(bs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String bytesToString(byte[] bs) {
        StringBuffer buffer = new StringBuffer(bs.length);
        for (byte b : bs) {
            // Negative bytes sign-extend to chars 0xFF80–0xFFFF; toHex relies on masking them back
            // to one byte.
            buffer.append((char) b);
        }
        return buffer.toString();
    }

    private static byte[] rc4Decipher(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException
            , BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skey = new SecretKeySpec(key, "RC4");

        Cipher cp = Cipher.getInstance("RC4");
        cp.init(Cipher.DECRYPT_MODE, skey);
        // RC4 is a stream cipher, so doFinal returns exactly data.length bytes.
        return cp.doFinal(data);
    }
}
