package com.veltefen.bighealthjava.common;

import android.util.Base64;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the IM user signature on the device from the IM app id and secret key held here. The
 * values below are placeholders for the account's own.
 */
public class GenerateTestUserSig {
    private static final int SDKAPPID = 0;

    /** Seconds a signature stays valid: seven days. */
    private static final long EXPIRETIME = 604800;

    private static final String SECRETKEY = "YOUR_SECRETKEY";

    /**
     * The signature for userId: an HMAC-SHA256 over the user id, app id, time and expiry, packed
     * with them as JSON, deflated and base64 encoded with '*', '-' and '_' for '+', '/' and '='.
     */
    public static String genTestUserSig(String userId) {
        long currTime = System.currentTimeMillis() / 1000;
        JsonObject sigDoc = new JsonObject();
        sigDoc.addProperty("TLS.ver", "2.0");
        sigDoc.addProperty("TLS.identifier", userId);
        sigDoc.addProperty("TLS.sdkappid", SDKAPPID);
        sigDoc.addProperty("TLS.expire", EXPIRETIME);
        sigDoc.addProperty("TLS.time", currTime);
        sigDoc.addProperty("TLS.sig", hmacSha256(userId, currTime));

        Deflater deflater = new Deflater();
        deflater.setInput(sigDoc.toString().getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return Base64.encodeToString(compressed.toByteArray(), Base64.NO_WRAP)
                .replace('+', '*').replace('/', '-').replace('=', '_');
    }

    private static String hmacSha256(String userId, long currTime) {
        String content = "TLS.identifier:" + userId + "\n"
                + "TLS.sdkappid:" + SDKAPPID + "\n"
                + "TLS.time:" + currTime + "\n"
                + "TLS.expire:" + EXPIRETIME + "\n";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRETKEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sig, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
