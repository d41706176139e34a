package com.solmetia.vehicle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: builds the activity as Android would under Robolectric, lets its loopers run and
 * prints what it shows. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        PersonalAssistantActivity activity = Robolectric.setupActivity(PersonalAssistantActivity.class);
        while (ShadowToast.getLatestToast() == null) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        WebView webView = (WebView) activity.getAppView();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("AppInterface on the web view: "
                + (shadowOf(webView).getJavascriptInterface("AppInterface") == activity));
        for (int i = 0; i < webView.getChildCount(); i++) {
            System.out.println("in the web view: " + webView.getChildAt(i));
        }
    }
}
