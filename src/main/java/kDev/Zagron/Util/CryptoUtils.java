/*
 * Derives request keys and signatures for server calls and decrypts stored strings. decryptString
 * first undoes AppUtils.reverseReplacements, then Base64-decodes and AES-decrypts with a key made
 * from MainActivity.keyPattern; AppUtils.scrambleText builds on it. buildRequestKey feeds the
 * scrambled keySeed plus the device token into nested MD5 hex hashes, and the two signature
 * builders wrap those hashes again with values from MySingleton. setKeySeed must be called before
 * any request key is built, because the seed goes straight into the decryption path.
 */
package kDev.Zagron.Util;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kDev.Zagron.Activity.MainActivity;
import kDev.Zagron.Service.MySingleton;

public class CryptoUtils {

    private static String keySeed;
    static String[] encodedCodes = new String[]{"120", "55", "112", "50", "97", "49"};

    static void setKeySeed(String key) {
        keySeed = key;
    }

    /**
     * On any failure the error is printed and the class's canonical name is returned, so callers
     * always get a non-null string.
     */
    static String decryptString(String msg) {

        String msgBeforeDecrypt = AppUtils.reverseReplacements(msg);

        try {

            initAesKey(MainActivity.keyPattern);
            Cipher dCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            dCipher.init(Cipher.DECRYPT_MODE, aesKey);
            String message = new String(dCipher.doFinal(Base64.decode(msgBeforeDecrypt.getBytes("UTF-8"), Base64.DEFAULT)));

            return message;

        } catch (Exception e) {
            System.out.println("Error while decrypting: "
                    + e.toString());
        }

        return CryptoUtils.class.getCanonicalName();

    }

    private static byte[] keyBytes;
    private static SecretKeySpec aesKey;

    /**
     * Takes the SHA-1 of the UTF-8 bytes and keeps the first 16 bytes as an AES key; the key is
     * rebuilt on every decryption.
     */
    private static void initAesKey(String requestKey) {
        try {
            keyBytes = requestKey.getBytes("UTF-8");
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            keyBytes = sha.digest(keyBytes);
            keyBytes = Arrays.copyOf(keyBytes, 16);
            aesKey = new SecretKeySpec(keyBytes, "AES");
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public static String buildRequestKey(String request,Context context) {
        combineKeyParts(keySeed,context);
        return md5Hex(md5Hex(request + md5Hex(combineKeyParts(keySeed,context))));
    }

    private static String combineKeyParts(String keySeed,Context context) {


        return AppUtils.scrambleText(keySeed) + AppUtils.getDeviceToken(context);
    }

    /**
     * Each digest byte becomes two lowercase hex digits, zero-padded, giving a 32-character
     * string.
     */
    private static String md5Hex(String input) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (byte b : digest) {
                String hex = Integer.toHexString(b & 255);
                if (hex.length() == 1) {
                    sb.append('0');
                }

                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return input + "skap" + input;
        }
    }

    /**
     * Joins two 32-character digests into one 64-character value: the first covers the key and the
     * second the params, both salted with the MD5 of icsjusxs.
     */
    public static String buildSignedParams(String params, String keyToEncrypt, Context context) {
        return String.format("%s%s"
                , md5Hex(md5Hex(keyToEncrypt + md5Hex(MySingleton.init(context).icsjusxs())))
                , md5Hex(md5Hex(params + md5Hex(MySingleton.init(context).icsjusxs()))));
    }

    public static String buildHeaderSignature(String requestKey,Context context) {

        return md5Hex(md5Hex(buildRequestKey(requestKey,context) + md5Hex(MySingleton.init(context).nsfdjknsd())));
    }


}
