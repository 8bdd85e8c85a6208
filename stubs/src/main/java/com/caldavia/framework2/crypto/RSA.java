/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.crypto;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import javax.crypto.Cipher;

/**
 * RSA with keys as Base64 text (X.509 public, PKCS#8 private). Data of any length is handled
 * block by block with RSA/ECB/PKCS1Padding. A bad key or bad data throws IllegalArgumentException.
 */
public final class RSA {
    private static final String CIPHER = "RSA/ECB/PKCS1Padding";
    private static final String SIGN = "SHA256withRSA";

    private RSA() {
    }

    /** A new 2048-bit pair: {publicKey, privateKey}, both Base64. */
    public static String[] genKeyPair() {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            KeyPair pair = gen.generateKeyPair();
            return new String[] {BASE64.encode(pair.getPublic().getEncoded()), BASE64.encode(pair.getPrivate().getEncoded())};
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static byte[] encryptByPrivateKey(byte[] data, String privateKey) {
        return crypt(Cipher.ENCRYPT_MODE, data, privateKey(privateKey));
    }

    public static byte[] decryptByPublicKey(byte[] data, String publicKey) {
        return crypt(Cipher.DECRYPT_MODE, data, publicKey(publicKey));
    }

    public static byte[] encryptByPublicKey(byte[] data, String publicKey) {
        return crypt(Cipher.ENCRYPT_MODE, data, publicKey(publicKey));
    }

    public static byte[] decryptByPrivateKey(byte[] data, String privateKey) {
        return crypt(Cipher.DECRYPT_MODE, data, privateKey(privateKey));
    }

    /** The Base64 SHA256withRSA signature of data. */
    public static String signByPrivateKey(byte[] data, String privateKey) {
        try {
            Signature sig = Signature.getInstance(SIGN);
            sig.initSign(privateKey(privateKey));
            sig.update(data);
            return BASE64.encode(sig.sign());
        } catch (GeneralSecurityException ex) {
            throw new IllegalArgumentException("cannot sign: " + ex.getMessage(), ex);
        }
    }

    /** Whether sign (Base64) is the SHA256withRSA signature of data; false for any bad signature. */
    public static boolean verifyByPublicKey(byte[] data, String publicKey, String sign) {
        PublicKey key = publicKey(publicKey);
        try {
            Signature sig = Signature.getInstance(SIGN);
            sig.initVerify(key);
            sig.update(data);
            return sig.verify(BASE64.decode(sign));
        } catch (IllegalArgumentException | GeneralSecurityException ex) {
            return false;
        }
    }

    private static PublicKey publicKey(String key) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(BASE64.decode(key)));
        } catch (IllegalArgumentException | GeneralSecurityException ex) {
            throw new IllegalArgumentException("bad RSA public key", ex);
        }
    }

    private static PrivateKey privateKey(String key) {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(BASE64.decode(key)));
        } catch (IllegalArgumentException | GeneralSecurityException ex) {
            throw new IllegalArgumentException("bad RSA private key", ex);
        }
    }

    private static byte[] crypt(int mode, byte[] data, Key key) {
        int keyBytes = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
        int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(mode, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int off = 0; off < data.length; off += block) {
                out.writeBytes(cipher.doFinal(data, off, Math.min(block, data.length - off)));
            }
            return out.toByteArray();
        } catch (GeneralSecurityException ex) {
            throw new IllegalArgumentException("RSA failed: " + ex.getMessage(), ex);
        }
    }
}
