/*
 * Builds a JSON session object from the tokens and encodes it as unpadded URL-safe Base64 behind a
 * base64- prefix. It stores the result as one cookie, or as numbered cookies when it is too long.
 */
package com.elsavio.app;

import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;

import java.nio.charset.StandardCharsets;

public class Sesi {

    private static final String ASAS = "https://app.example";
    private static final String REF = "PROJECT_REF";
    private static final int HAD = 3180;

    public static void tulis(String token, String tokenSegar) {
        StringBuilder bina = new StringBuilder();
        bina.append("{\"access_token\":\"").append(token).append("\",");
        // A null refresh token is written as the JSON literal null, not as a string.
        bina.append("\"refresh_token\":").append(tokenSegar == null ? "null" : "\"" + tokenSegar + "\"").append(",");
        bina.append("\"token_type\":\"bearer\",\"expires_in\":3600,");
        // expires_at is the current Unix time in seconds plus the same 3600 that expires_in gives.
        bina.append("\"expires_at\":").append(System.currentTimeMillis() / 1000L + 3600).append("}");

        String b64 = Base64.encodeToString(
            bina.toString().getBytes(StandardCharsets.UTF_8),
            Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        String nilai = "base64-" + b64;

        CookieManager cm = CookieManager.getInstance();
        if (nilai.length() <= HAD) {
            cm.setCookie(ASAS, "sb-" + REF + "-auth-token=" + nilai + "; path=/; secure; samesite=lax");
            Log.i("ELSAVIO", "cookie sesi ditulis, " + nilai.length() + " bait");
        } else {
            int bil = 0;
            // A 7000-character value gives cookies .0 and .1 of 3180 characters each, then .2 with
            // the last 640.
            for (int i = 0; i < nilai.length(); i += HAD) {
                int j = Math.min(i + HAD, nilai.length());
                cm.setCookie(ASAS, "sb-" + REF + "-auth-token." + bil + "=" + nilai.substring(i, j) + "; path=/; secure; samesite=lax");
                bil++;
            }
            Log.i("ELSAVIO", "cookie sesi dipecah kepada " + bil);
        }
        // Writes the cookie store to storage now instead of waiting for the manager's own sync.
        cm.flush();
    }
}
