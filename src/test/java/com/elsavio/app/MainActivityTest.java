package com.elsavio.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import java.util.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String CHAT = "https://app.example/elsavioAI/chat/";
    private static final String LAIN = "https://app.example/elsavioAI/lain";
    private static final String GOOGLE = "https://app.example/elsavioAI/api/auth/google";
    /**
     * Long sessions are stored in parts named with .0, .1 and so on after this name, as
     * longSessionCookieIsSplit asserts.
     */
    private static final String KUKI = "sb-PROJECT_REF-auth-token";

    private MainActivity act;
    private WebView web;

    @Before
    public void lancar() {
        act = Lancar.mula(Lancar.pelancar()).get();
        web = Lancar.webView(act);
    }

    private static Intent pautan(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private static String kuki() {
        return CookieManager.getInstance().getCookie("https://app.example");
    }

    // The session JSON, its parts joined.
    private static String sesi() {
        // Strips each name= prefix, bare or with a one-digit part suffix, so the parts join in
        // cookie order: "K.0=base64-ab; K.1=cd" becomes "base64-abcd".
        String nilai = kuki().replaceAll("(^|; )" + KUKI + "(\\.\\d)?=", "");
        assertTrue(nilai.startsWith("base64-"));
        // substring(7) skips the seven characters of "base64-" before URL-safe decoding.
        return new String(Base64.getUrlDecoder().decode(nilai.substring(7)));
    }

    @Test
    public void launcherOpensTheChatInASetUpWebView() {
        assertEquals(MainActivity.class.getName(), Lancar.pelancar().getComponent().getClassName());
        int gelap = Color.parseColor("#0b0b0d");
        assertEquals(gelap, act.getWindow().getStatusBarColor());
        assertEquals(gelap, act.getWindow().getNavigationBarColor());
        // The colour is checked on the WebView's parent, whose background is a plain
        // ColorDrawable.
        assertEquals(gelap, ((ColorDrawable) ((View) web.getParent()).getBackground()).getColor());
        var seting = web.getSettings();
        assertTrue(seting.getJavaScriptEnabled() && seting.getDomStorageEnabled() && !seting.getMediaPlaybackRequiresUserGesture());
        assertTrue(seting.getUserAgentString().contains("Pixel 7") && CookieManager.getInstance().acceptCookie());
        assertEquals(CHAT, web.getUrl());
    }

    @Test
    public void ordinaryLinkStaysInTheWebView() {
        assertFalse(Lancar.klik(web, LAIN));
    }

    @Test
    public void whatsAppLinkOpensOutsideElseStays() {
        assertTrue(Lancar.klik(web, "https://wa.me/60123"));
        // filterEquals compares action, data, type, component and categories, not extras.
        assertTrue(pautan("https://wa.me/60123").filterEquals(shadowOf(act).getNextStartedActivity()));
        // From here startActivity throws when no app resolves the intent, so the api.whatsapp.com
        // link has nowhere to go and must stay in the WebView.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(Lancar.klik(web, "https://api.whatsapp.com/send"));
    }

    @Test
    public void googleSignInOpensInTheBrowserOnly() {
        assertTrue(Lancar.klik(web, GOOGLE + "?next=chat"));
        // The tapped link's query is not passed on; the browser gets the sign-in path with
        // /?app=1.
        assertTrue(pautan(GOOGLE + "/?app=1").filterEquals(shadowOf(act).getNextStartedActivity()));
        assertEquals(CHAT, web.getUrl());
    }

    @Test
    public void signInReturnWritesTheSessionAndReloadsTheChat() {
        Intent balik = pautan("elsavio://auth#access_token=AT%2E1&refresh_token=RT1");
        assertEquals(act.getComponentName(), balik.resolveActivity(act.getPackageManager()));
        web.loadUrl(LAIN);
        act.onNewIntent(balik); // no sign-in asked for
        // A return with tokens before any sign-in link was tapped writes no cookie.
        assertNull(kuki());
        Lancar.klik(web, GOOGLE);
        act.onNewIntent(balik);
        assertEquals(CHAT, web.getUrl());
        // The access token arrives percent-decoded (%2E becomes "."), and the refresh token is
        // read from the same fragment.
        assertTrue(sesi().startsWith("{\"access_token\":\"AT.1\",\"refresh_token\":\"RT1\","));
    }

    @Test
    public void signInReturnAtColdStartTakesTheQuery() {
        Lancar.klik(web, GOOGLE);
        Bundle simpan = new Bundle();
        // The saved state carries the pending sign-in over to the recreated activity.
        act.onSaveInstanceState(simpan);
        Robolectric.buildActivity(MainActivity.class, pautan("elsavio://auth?access_token=AT1")).create(simpan);
        // At cold start the tokens come from the query, and a missing refresh token is written as
        // JSON null.
        assertTrue(sesi().startsWith("{\"access_token\":\"AT1\",\"refresh_token\":null,"));
    }

    @Test
    public void linkWithoutTokenOrOfAnotherSchemeChangesNothing() {
        web.loadUrl(LAIN);
        // A fragment without access_token is ignored, and so is an https link carrying one.
        act.onNewIntent(pautan("elsavio://auth#refresh_token=RT1"));
        act.onNewIntent(pautan("https://app.example/#access_token=AT1"));
        assertEquals(LAIN, web.getUrl());
        assertNull(kuki());
    }

    @Test
    public void longSessionCookieIsSplit() {
        // A 3000-character token makes the session long enough to be stored in at least two cookie
        // parts.
        String panjang = "A".repeat(3000);
        Lancar.klik(web, GOOGLE);
        act.onNewIntent(pautan("elsavio://auth#access_token=" + panjang));
        assertTrue(kuki().startsWith(KUKI + ".0=") && kuki().contains("; " + KUKI + ".1="));
        assertTrue(sesi().contains(panjang));
    }

    @Test
    public void backGoesBackInTheWebViewElseLeaves() {
        // With two entries, the first back returns to CHAT; the second finds no earlier entry and
        // finishes the activity.
        shadowOf(web).pushEntryToHistory(CHAT);
        shadowOf(web).pushEntryToHistory(LAIN);
        act.onBackPressed();
        assertEquals(CHAT, web.getUrl());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }
}
