/*
 * Drives MainActivity under Robolectric through the steps listed, space-separated, in the system
 * property langkah. After each step it prints the page URL, whether the activity is finishing,
 * each intent it started outside the app and the cookie for app.example. The static helpers mula,
 * pelancar, webView and klik are also used by MainActivityTest to start the activity, reach its
 * WebView and act out a tap on a link.
 */
package com.elsavio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// Starts the app as the launcher does, then takes the steps of -Dlangkah: an elsavio: link,
// back, or any other URL as a tap on that link in the page.
@RunWith(RobolectricTestRunner.class)
public class Lancar {

    /**
     * setup() runs the activity through its start-up lifecycle to visible, so the WebView is built
     * before callers look for it.
     */
    static ActivityController<MainActivity> mula(Intent niat) {
        return Robolectric.buildActivity(MainActivity.class, niat).setup();
    }

    static Intent pelancar() {
        // Asks the package manager for the launcher intent, so the test starts whichever activity
        // the manifest marks for the launcher.
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elsavio.app");
    }

    static WebView webView(Activity act) {
        ViewGroup kandungan = act.findViewById(android.R.id.content);
        // Relies on the layout: the content view's first child is a ViewGroup whose first child is
        // the WebView; any other nesting fails the cast.
        return (WebView) ((ViewGroup) kandungan.getChildAt(0)).getChildAt(0);
    }

    static boolean klik(WebView web, String url) {
        // The proxy answers every WebResourceRequest method with the parsed Uri, so the client may
        // only call getUrl on it.
        WebResourceRequest minta = (WebResourceRequest) Proxy.newProxyInstance(Lancar.class.getClassLoader(),
            new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
        boolean ambil = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, minta);
        // A link the client does not take is loaded by the WebView itself; the return value tells
        // tests whether the app took it.
        if (!ambil) web.loadUrl(url);
        return ambil;
    }

    @Test
    public void lancar() {
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> ctl = mula(pelancar());
        MainActivity act = ctl.get();
        WebView web = webView(act);
        String dulu = null;
        // "lancar" is put first so the first pass reports the state right after launch; an unset
        // property leaves only that step.
        for (String l : ("lancar " + System.getProperty("langkah", "")).trim().split(" +")) {
            if (l.equals("back")) act.onBackPressed();
            else if (l.startsWith("elsavio:")) {
                Intent niat = new Intent(Intent.ACTION_VIEW, Uri.parse(l));
                // resolveActivity gives null when the manifest has no activity for the link, and
                // then the step only prints null.
                var ke = niat.resolveActivity(act.getPackageManager());
                System.out.println("ke: " + ke);
                if (ke != null) ctl.newIntent(niat);
            } else if (!l.equals("lancar")) klik(web, l);
            // The shadow WebView's back history is filled here by hand, once per new URL and never
            // on back, so later back steps have entries to return to.
            if (!l.equals("back") && !web.getUrl().equals(dulu)) shadowOf(web).pushEntryToHistory(web.getUrl());
            dulu = web.getUrl();
            System.out.println("== " + l + "\nhalaman: " + dulu + "\ntamat: " + act.isFinishing());
            // Drains every started intent, so each is printed once, under the step that caused it.
            for (Intent luar; (luar = shadowOf(act).getNextStartedActivity()) != null; ) {
                System.out.println("dibuka di luar: " + luar.getAction() + " " + luar.getData());
            }
            System.out.println("cookie: " + CookieManager.getInstance().getCookie("https://app.example"));
        }
    }
}
