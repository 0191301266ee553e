/*
 * Wraps a DESede key in a pair of ciphers, one set up for encryption and one for decryption, and
 * converts ciphertext to and from lowercase hex strings. encrypt turns UTF-8 text into hex
 * ciphertext, and decrypt reverses this with a charset the caller chooses. encryptValues chains
 * five integers through encrypt and Md5Util.md5Hex to produce a digest string. Both constructors
 * build the ciphers once, so every method depends on construction having succeeded.
 */
package cn.lannenia.analytics.utils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DesCipher {
    private static String ALGORITHM = "DESede";

    private String keyMaterial = 	"";

    private String  suffix = "";
    Cipher encryptor = null;
    Cipher decryptor = null;

    public DesCipher() {
        try {
            // DESedeKeySpec uses the first 24 bytes of the UTF-8 key text and throws if fewer are
            // given. Any failure is printed and leaves both ciphers null.
            this.keyMaterial = "REPLACE_WITH_24_BYTE_KEY";
            SecureRandom sr = new SecureRandom();
            DESedeKeySpec keySpec = new DESedeKeySpec(keyMaterial.getBytes("utf-8"));
            SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec);

            this.encryptor = Cipher.getInstance(ALGORITHM);
            // Mode 1 is Cipher.ENCRYPT_MODE and 2 is Cipher.DECRYPT_MODE. The transformation names
            // only the algorithm, so the provider's default mode and padding apply.
            this.encryptor.init(1, key, sr);
            this.decryptor = Cipher.getInstance(ALGORITHM);
            this.decryptor.init(2, key, sr);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same setup with caller-supplied key text. Failures are not reported, and the cipher fields
     * then stay null, so the first encrypt or decrypt throws NullPointerException.
     */
    public DesCipher(String keyMaterial) {

        try {
            SecureRandom sr = new SecureRandom();
            DESedeKeySpec keySpec = new DESedeKeySpec(keyMaterial.getBytes("utf-8"));
            SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec);

            this.encryptor = Cipher.getInstance(ALGORITHM);
            this.encryptor.init(1, key, sr);
            this.decryptor = Cipher.getInstance(ALGORITHM);
            this.decryptor.init(2, key, sr);
        } catch (Exception e) {

        }

    }

    public String encrypt(String cleartext,boolean add_) throws IllegalBlockSizeException, BadPaddingException, java.io.UnsupportedEncodingException {

        byte[] cleartextBytes = cleartext.getBytes("utf-8");
        byte[] ciphertextBytes = this.encryptor.doFinal(cleartextBytes);
        if(add_) {
            return bytesToHex(ciphertextBytes)+suffix;
        } else {
            return bytesToHex(ciphertextBytes);
        }
    }

    public String decrypt(String ciphertext,String charsetName) throws IllegalBlockSizeException, BadPaddingException, java.io.UnsupportedEncodingException {


        // Malformed hex makes hexToBytes return null, and that null is handed straight to doFinal.
        byte[] cleartextBytes = this.decryptor.doFinal(hexToBytes(ciphertext));

        return new String(cleartextBytes, charsetName);
    }

    /**
     * byte[]转换为hex string
     */
    public String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            // Shifts the signed byte into 0..255, so -1 becomes 255 and prints as ff. Values below
            // 16 get a leading zero, so every byte always takes two chars.
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0" + Integer.toHexString(digital));
            } else {
                md5str.append(Integer.toHexString(digital));
            }
        }
        return md5str.toString();
    }

    /**
     * hex string转换为byte[]
     */
    public byte[] hexToBytes(String text) {

        if (text == null) {
            return null;
        }
        char hexChar = 'X';
        text = text.trim();
        int length = text.length();
        if (length == 0 || (length % 2)==1) {//不能为空，而且必须是偶数。
            return null;
        }
        byte[] ba = new byte[length / 2];

        try {
            for (int i = 0; i < text.length(); i += 2) {
                int j = i / 2;

                // Builds a literal such as 0X3f, which Integer.decode reads as hex, giving 63. A
                // non-hex pair makes decode throw, and the whole method then returns null.
                String idStr= "0"+hexChar+text.substring(i, i+2);
                int  idNum = Integer.decode(idStr).intValue();
                ba[j] = (byte) idNum;
            }
        } catch (Exception e) {
            return null;
        }
        return ba;
    }

    public String encryptValues(int deviceType, int v_, int phoneSize, int c, int index) {

        StringBuilder builder = new StringBuilder();
        // Decimal strings are joined with no separator, so 1,2,3,4,5 gives 12345. Adjacent values
        // such as 1,23 and 12,3 yield the same source text and therefore the same digest.
        builder.append(Integer.toString(deviceType))
                .append(Integer.toString(v_))
                .append(Integer.toString(phoneSize))
                .append(Integer.toString(c))
                .append(Integer.toString(index));
        String source = builder.toString();
        try {
            // The result is the uppercase MD5 hex of the lowercase hex ciphertext. Any caught
            // exception is printed, and null is returned.
            source = Md5Util.md5Hex(encrypt(source,false));
            return source;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

}
