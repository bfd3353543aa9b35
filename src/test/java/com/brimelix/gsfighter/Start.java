/*
 * The start: does the launcher's part under Robolectric, the Android host here. It starts the
 * activity from the manifest's MAIN/LAUNCHER intent and prints what the app shows. It is left out
 * of the plain test run; README gives the command that runs it.
 */
package com.brimelix.gsfighter;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test public void start() throws Exception {
        WebView web = MainActivityTest.webView(MainActivityTest.launch().get());
        String url = shadowOf(web).getLastLoadedUrl();
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, MainActivityTest.request(url, "GET"));
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(new String(page.getData().readAllBytes(), StandardCharsets.UTF_8));
        System.out.println("Loaded " + url + "\nServed " + page.getMimeType() + ", title: " + (title.find() ? title.group(1) : "(none)"));
    }
}
