/*
 * Routes WebView navigations. URLs the activity flags as login paths go to the activity to open
 * outside the app, and WhatsApp links are sent to another app through an ACTION_VIEW intent.
 * Everything else loads in the WebView itself.
 */
package com.elsavio.app;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Klik extends WebViewClient {

    private final MainActivity mainActivity;

    Klik(MainActivity mainActivity) { this.mainActivity = mainActivity; }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        Log.i("ELSAVIO", "nav " + url);

        if (mainActivity.patutKeluar(url)) {
            Log.i("ELSAVIO", "keluar ke pelayar untuk login");
            mainActivity.keluarLogin(url);
            return true;
        }

        // If no activity can take the intent, returning false lets the WebView load the link
        // itself.
        if (url.startsWith("https://wa.me") || url.startsWith("https://api.whatsapp.com")) {
            try { mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); }
            catch (Throwable e) { return false; }
            return true;
        }

        return false;
    }
}
