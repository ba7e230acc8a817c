/*
 * Forwards WebView console messages at error and log level to TKLog.uploadLog with a level tag,
 * and supplies a blank 1x1 video poster.
 */
package com.talmeno.utils;

import android.graphics.Bitmap;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public class WBWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage cmsg) {
        if(cmsg.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            TKLog.uploadLog("WB_FLOW_CONSOLE:error:" + cmsg.message());
        }
        // Other levels, such as WARNING or DEBUG, are not uploaded.
        if(cmsg.messageLevel() == ConsoleMessage.MessageLevel.LOG) {
            TKLog.uploadLog("WB_FLOW_CONSOLE:info:" + cmsg.message());
        }

        // Every message still reaches the base handler, whose result is returned.
        return super.onConsoleMessage(cmsg);
    }

    // A 1x1 placeholder hides the WebView's default grey play-button poster
    @Override
    public Bitmap getDefaultVideoPoster() {
        return Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_8888);
    }
}
