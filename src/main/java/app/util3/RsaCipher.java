/*
 * Applies RSA with PKCS#1 padding using a single public key parsed once in the static initializer.
 * Input longer than one block is split into chunks, and each chunk's output is concatenated. A key
 * that fails to parse makes class loading fail with a RuntimeException.
 */
package app.util3;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class RsaCipher {
    private static Key publicKey;
    static {
        try {
            String pub = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCLJn99bpFOrMvzuuP+D2+exOm5vU0xJ5ygwywgpkaB8gKHYRbgcpOVE6GYFY5fYMjx0OX0+BHzn5hWDj9ENVbnYSq0LB+8ufmRMjrQz14IW2fXXrZpbW+2BuzxyxhS5FBuxaE23pfca4WF1XjFc8lsIDl5uWbHbzDNvNsfsvBbHQIDAQAB";
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] publicKeyByte = Base64.decode(pub, Base64.DEFAULT);
            publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyByte));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public static byte[] decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        // Decryption reads 128-byte input blocks.
        return doChunked(cipher,data,128);
    }
    public static byte[] encrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE,publicKey);

        // Encryption takes 117-byte plaintext chunks, and each chunk yields one output block.
        return doChunked(cipher,data,117);
    }
    private static byte [] doChunked(Cipher cipher , byte []data, int bufferSize) throws BadPaddingException, IllegalBlockSizeException {
        int inputLen = data.length;
        int offSet = 0;
        byte[] ch;
        int i = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Chunks advance by bufferSize, e.g. 300 bytes with 117 give 117, 117 and 66; empty input
        // returns an empty array without calling the cipher.
        while (inputLen - offSet > 0){
            if (inputLen - offSet > bufferSize){
                ch = cipher.doFinal(data,offSet,bufferSize);
            }else {
                ch = cipher.doFinal(data,offSet,inputLen-offSet);
            }
            // Each doFinal resets the cipher, so one instance serves every chunk.
            out.write(ch,0,ch.length);
            i ++;
            offSet = i * bufferSize;
        }
        return  out.toByteArray();
    }

}
