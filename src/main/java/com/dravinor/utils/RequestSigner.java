/*
 * Holds a salt and a signature that Gson serialises as "salt" and "sign", plus static helpers for
 * MD5 hex digests and Base64. Each new instance draws its salt during field initialisation and
 * then signs it, so salt must be declared before sign.
 */
package com.dravinor.utils;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class RequestSigner {

    @SerializedName("salt")
    @Expose
    private String salt = "" + generateSalt();

    @SerializedName("sign")
    @Expose
    private String sign = md5("YOUR_SIGN_SALT" + salt);


    private int generateSalt() {
        // nextInt(900) gives a value from 0 to 899, and the field stores it as a decimal string.
        return new Random().nextInt(900);
    }

    public static String md5(String input) {

        String md5;
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", messageDigest[i]));
            md5 = hexString.toString();

            return md5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable.
        return null;

    }

    public static String base64Encode(String input) {
        // Base64.DEFAULT adds line breaks, so the encoded text ends with a newline.
        byte[] data = Base64.encode(input.getBytes(), Base64.DEFAULT);
        String encoded = new String(data);
        return encoded;
    }
}
