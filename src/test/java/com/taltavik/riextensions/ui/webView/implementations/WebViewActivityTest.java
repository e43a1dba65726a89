package com.taltavik.riextensions.ui.webView.implementations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import app.common.PlatformService2;
import app.util.Utility2;
import com.taltavik.newgameproject.android.AndroidLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

/** The web view loads the page it is opened with; the page's links open a browser, the store or another web view. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Test
    public void pageLoadsItsUrlAndItsLinksOpenOutsideOrInAnotherView() {
        AndroidLauncher launcher = GameStart.begin();
        // The activity loads the URL passed in the "url" extra.
        WebViewActivity view = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(launcher, WebViewActivity.class).putExtra("url", "https://promo.example/page.html")).setup().get();
        assertEquals("https://promo.example/page.html", shadowOf(view.webView).getLastLoadedUrl());
        // The page reaches these methods through the interface registered under the JavaScript
        // name "WebView".
        WebViewActivity.WebViewJsBridge page = (WebViewActivity.WebViewJsBridge) shadowOf(view.webView).getJavascriptInterface("WebView");

        // An http link opens with ACTION_VIEW and is upgraded to https, as the next assertion
        // shows.
        page.openURL("http://promo.example/offer");
        // getNextStartedActivity consumes each started intent, so every check sees the next start
        // in order.
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://promo.example/offer", opened.getDataString());

        // This link starts another WebViewActivity with the URL unchanged in its "url" extra.
        page.openURLInWebView("https://promo.example/next");
        opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://promo.example/next", opened.getStringExtra("url"));

        // The game's own links open in the browser.
        PlatformService2.openUrl("https://video.example/channel");
        assertEquals("https://video.example/channel", shadowOf(launcher).getNextStartedActivity().getDataString());
    }

    /** A store link goes to the store app among the apps that can open it. */
    @Test
    public void storeLinkOpensTheStoreApp() {
        AndroidLauncher launcher = GameStart.begin();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=game"));
        // Two apps resolve the market link. The store app is listed second, so the choice cannot
        // come from list order.
        for (String pkg : new String[] {"com.other.market", "com.android.vending"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Store";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = pkg;
            shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(link, info);
        }
        Utility2.openStoreUrl("market://details?id=game");
        assertEquals("com.android.vending", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }
}
