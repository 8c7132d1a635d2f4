/*
 * Encrypts UTF-8 text with an RSA public key in PKCS#1 v1.5 blocks and joins the ciphertexts;
 * encodeBase64 turns the result into one line of Base64.
 */
package utilities;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaHelper {
    /**
     * 公钥加密(RSA/ECB/PKCS1Padding)，超过一个分组的内容分段加密
     *
     * @param publicKey Base64编码的X.509公钥
     * @param keyBits   密钥位数
     */
    public static byte[] encryptByPublicKey(String text, String publicKey, int keyBits) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // Padding takes 11 bytes of each block, so a 2048-bit key carries 245 bytes per block; a
        // keyBits above the key's real size makes doFinal throw.
        int blockSize = keyBits / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The offset == 0 test still gives empty text one encrypted block; 300 bytes under a
        // 2048-bit key become blocks of 245 and 55 bytes, for 512 bytes of output.
        for (int offset = 0; offset < data.length || offset == 0; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }

    public static String encodeBase64(byte[] data) {
        // NO_WRAP keeps the Base64 on a single line.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
