/*
 * Opens the Info activity with a "key" extra and reads the URL its WebView last loaded. One key
 * gives the terms page, while another key or no key gives the privacy page. Clicking the close
 * view finishes the activity.
 */
package com.prirerix.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.calvera.cidian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The privacy and terms pages that the consent dialog links to.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    static Info open(String key) {
        // A null key still goes through putExtra, so the activity sees the extra as missing and
        // must choose a page on its own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Info.class).putExtra("key", key);
        return Robolectric.buildActivity(Info.class, intent).setup().get();
    }

    static String loaded(Info page) {
        // Reads the URL through Robolectric's WebView shadow, which keeps the last URL passed to
        // loadUrl, so the chosen asset page can be compared as text.
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void eachLinkOpensItsPage() {
        assertEquals("file:////android_asset/privacy.html", loaded(open("yinsi")));
        assertEquals("file:////android_asset/privacy.html", loaded(open(null)));
        Info terms = open("yonghu");
        assertEquals("file:////android_asset/useragreement.html", loaded(terms));
        terms.findViewById(R.id.close).performClick();
        assertTrue(terms.isFinishing());
    }
}
