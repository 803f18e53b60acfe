/*
 * Hosts the web chat in a full-screen WebView and runs a login handoff. A login navigation opens
 * the sign-in page in an external browser and sets a pending flag, and the browser comes back
 * through an elsavio: deep link that carries tokens. Both onCreate and onNewIntent pass that link
 * to urusIntent, which writes the session cookie through Sesi and reloads the chat. The pending
 * flag survives activity recreation through the saved instance state.
 */
package com.elsavio.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class MainActivity extends Activity {

    private static final String ASAS = "https://app.example/elsavioAI";
    private static final String UA = "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";

    private WebView webView;
    private FrameLayout bingkai;
    private boolean menungguLogin = false;

    @Override
    protected void onCreate(Bundle simpan) {
        super.onCreate(simpan);
        // Restores the pending-login flag, so a token link that arrives after recreation is still
        // accepted.
        menungguLogin = simpan != null && simpan.getBoolean("menungguLogin");
        getWindow().setStatusBarColor(Color.parseColor("#0b0b0d"));
        getWindow().setNavigationBarColor(Color.parseColor("#0b0b0d"));

        bingkai = new FrameLayout(this);
        bingkai.setBackgroundColor(Color.parseColor("#0b0b0d"));

        webView = new WebView(this);
        webView.setBackgroundColor(Color.parseColor("#0b0b0d"));
        WebSettings seting = webView.getSettings();
        seting.setJavaScriptEnabled(true);
        seting.setDomStorageEnabled(true);
        seting.setMediaPlaybackRequiresUserGesture(false);
        seting.setSupportMultipleWindows(false);
        // Every page sees this fixed mobile Chrome user agent instead of the WebView default.
        seting.setUserAgentString(UA);

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.setAcceptThirdPartyCookies(webView, true);

        webView.setWebViewClient(new Klik(this));
        webView.setWebChromeClient(new WebChromeClient());

        bingkai.addView(webView);
        setContentView(bingkai);

        webView.loadUrl(ASAS + "/chat/");
        // Handles a deep link that launched the activity; when it carries tokens, its loadUrl
        // replaces the chat load just above.
        urusIntent(getIntent());
    }

    // Laluan login Google dibuka di pelayar luar.
    boolean patutKeluar(String url) {
        return url.contains("/api/auth/google");
    }

    /**
     * The passed URL is ignored and the fixed sign-in address with app=1 is opened. The flag is
     * set before the launch, so it stays set even when no browser is found.
     */
    void keluarLogin(String url) {
        menungguLogin = true;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ASAS + "/api/auth/google/?app=1")));
        } catch (Throwable e) {
            Log.i("ELSAVIO", "tiada pelayar");
        }
    }

    @Override
    protected void onNewIntent(Intent niat) {
        super.onNewIntent(niat);
        setIntent(niat);
        urusIntent(niat);
    }

    private void urusIntent(Intent niat) {
        if (niat == null || niat.getData() == null) return;
        Uri uri = niat.getData();
        if (!"elsavio".equals(uri.getScheme())) return;

        String bahagian = (uri.getFragment() != null) ? uri.getFragment() : uri.getQuery();
        if (bahagian == null) return;

        String token = null, tokenSegar = null;
        for (String pasangan : bahagian.split("&")) {
            int k = pasangan.indexOf('=');
            // Pairs without '=' are skipped; when a name repeats, the last value wins.
            if (k < 0) continue;
            String nama = pasangan.substring(0, k);
            String nilai = Uri.decode(pasangan.substring(k + 1));
            if (nama.equals("access_token")) token = nilai;
            if (nama.equals("refresh_token")) tokenSegar = nilai;
        }
        if (token == null) {
            Log.i("ELSAVIO", "deep link tanpa token");
            return;
        }
        // Tokens that arrive when no login was started here are dropped without writing a cookie.
        if (!menungguLogin) return;
        Log.i("ELSAVIO", "token diterima, suntik cookie");
        Sesi.tulis(token, tokenSegar);
        menungguLogin = false;
        webView.loadUrl(ASAS + "/chat/");
    }

    @Override
    protected void onSaveInstanceState(Bundle simpan) {
        super.onSaveInstanceState(simpan);
        simpan.putBoolean("menungguLogin", menungguLogin);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }
}
