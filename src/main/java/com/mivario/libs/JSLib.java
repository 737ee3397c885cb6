/*
 * Hashes a string with MD5; BigInteger(1, ...) reads the digest as a positive number and %032x
 * pads back the leading zeros it would drop.
 */
package com.mivario.libs;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JSLib {

    /** <h1>md5</h1>
     * <p>
     * Empreinte MD5 d'une chaîne (UTF-8), en 32 chiffres hexadécimaux minuscules
     * </p>
     */
    public static String md5(String texte) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, md.digest(texte.getBytes("UTF-8"))));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both checked exceptions become unchecked, so callers need no try.
            throw new IllegalStateException(e);
        }
    }
}
