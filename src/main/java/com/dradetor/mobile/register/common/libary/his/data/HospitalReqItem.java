package com.dradetor.mobile.register.common.libary.his.data;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's key for the HIS and the signature of one request: encKey is the hex SHA-256 of the key
 * followed by the token's timestamp.
 */
public class HospitalReqItem {
    private static final String KEY = "AFSSAPP";
    private String timestamp;
    private String encKey;

    public String getKey() {
        return KEY;
    }

    public void refresh(String timestamp) {
        this.timestamp = timestamp;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((KEY + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            this.encKey = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getEncKey() {
        return encKey;
    }
}
