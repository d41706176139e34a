/*
 * Checks that after ActivityTest's setup the splash toast shows and the activity is registered on
 * the web view as the "AppInterface" JavaScript object. It also checks that an AdView is the web
 * view's first child and that pause, resume, pause, stop and destroy run without throwing.
 */
package com.solmetia.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class StartTest extends ActivityTest {
    @Test
    public void startShowsSplashExposesAppInterfaceAndAddsBanner() {
        assertEquals(activity.getString(R.string.splash_message), splash);
        WebView webView = (WebView) activity.getAppView();
        assertSame(activity, shadowOf(webView).getJavascriptInterface("AppInterface"));
        assertTrue(webView.getChildAt(0) instanceof AdView);
        controller.pause().resume().pause().stop().destroy();
    }
}
