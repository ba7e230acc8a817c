package com.rennelix.tools;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for list rows whose text may contain web addresses: each address in the text it is
 * given is turned into a link that opens the address when tapped.
 */
public class HttpTextView extends TextView {

    public HttpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The mask has to be in place before text is set; setText then marks the addresses.
        setAutoLinkMask(Linkify.WEB_URLS);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
