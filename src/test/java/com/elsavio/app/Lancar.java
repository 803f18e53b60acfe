package com.elsavio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import java.lang.reflect.Proxy;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Starts the app as the launcher does, and taps links in its page as the WebView does.
public class Lancar {

    static ActivityController<MainActivity> mula(Intent niat) {
        return Robolectric.buildActivity(MainActivity.class, niat).setup();
    }

    static Intent pelancar() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elsavio.app");
    }

    static WebView webView(Activity act) {
        ViewGroup kandungan = act.findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) kandungan.getChildAt(0)).getChildAt(0);
    }

    // The WebView asks its client, and loads the link where the client leaves it.
    static boolean klik(WebView web, String url) {
        WebResourceRequest minta = (WebResourceRequest) Proxy.newProxyInstance(Lancar.class.getClassLoader(),
            new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
        boolean ambil = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, minta);
        if (!ambil) web.loadUrl(url);
        return ambil;
    }
}
