package com.zalnotra.viewutils;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the app's help pages (user agreement, privacy policy) in a WebView.
 */
public class WebViewUtil {

    /**
     * Where the help pages live. A page's address is this base, the page key the caller passes
     * (e.g. "userprotocal", "privacyprotocal") and ".html".
     */
    private static final String HELP_PAGE_BASE_URL = "https://www.example.com/help/";

    /**
     * Sets the WebView up for the help pages and loads the page named by type. The app name,
     * company id and language travel to the page as the query parameters "appname", "companyid"
     * and "lang"; an empty value is sent as an empty parameter.
     *
     * @param context   the screen that shows the page
     * @param webView   the view the page is loaded into
     * @param appName   the app's display name, shown in the page's text
     * @param type      page key, e.g. "userprotocal" or "privacyprotocal"
     * @param companyId the company the page is for
     * @param lang      the page language
     */
    public static void onHelpWebInit(Context context, WebView webView, String appName, String type,
                                     String companyId, String lang) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Links inside the page open in this view instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());

        String url = Uri.parse(HELP_PAGE_BASE_URL + type + ".html").buildUpon()
                .appendQueryParameter("appname", appName)
                .appendQueryParameter("companyid", companyId)
                .appendQueryParameter("lang", lang)
                .build().toString();
        webView.loadUrl(url);
    }
}
