/*
 * Encrypts and decrypts text with RSA and PKCS#1 v1.5 padding, using only a public key passed as
 * Base64 of an X.509 SubjectPublicKeyInfo. Both methods build the key the same way, cut the data
 * into fixed chunks, pass each chunk through doFinal on one Cipher and join the results. The chunk
 * sizes are 117 plaintext bytes in and 128 ciphertext bytes out. These fit a key with a 128-byte
 * (1024-bit) modulus, because this padding takes 11 bytes of each block.
 */
package com.dravovo.yunvd.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {


    public static String rsaEncryptBase64(String content, String key) throws IOException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);

        X509EncodedKeySpec pubKS = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(pubKS);

        Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cp.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] data = content.getBytes();
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        // 对数据分段加密
        int MAX_ENCRYPT_BLOCK = 117;// 单次加密的最大明文长度
        // For example, 300 bytes are sent as 117, 117 and 66, which gives three 128-byte blocks,
        // 384 bytes in all. offSet always moves by a whole block, so the loop ends once it passes
        // inputLen. Empty content skips the loop and yields the encoding of zero bytes.
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cp.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cp.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            offSet += MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        // Base64.DEFAULT wraps the output with line breaks, and the decode in rsaDecryptBase64
        // accepts them.
        return Base64.encodeToString(encryptedData, Base64.DEFAULT);
    }


    public static String rsaDecryptBase64(String content, String key) throws IOException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {


        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);

        X509EncodedKeySpec pubKS = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(pubKS);

        Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Decrypting with the public key means the input is expected to be blocks produced with
        // the matching private key.
        cp.init(Cipher.DECRYPT_MODE, publicKey);

        byte[] data = Base64.decode(content, Base64.DEFAULT);

        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] cache;
        int offSet = 0;
        // 对数据分段解密
        int MAX_DECRYPT_BLOCK = 128;// 单次解密的密文块长度
        // Each 128-byte slice must be one whole ciphertext block; a slice that doesn't match the
        // key's block size makes doFinal throw.
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cp.doFinal(data, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cp.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            offSet += MAX_DECRYPT_BLOCK;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();
        // Bytes are decoded with the platform default charset, matching getBytes in
        // rsaEncryptBase64.
        return new String(decryptedData);
    }
}
