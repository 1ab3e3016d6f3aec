/*
 * Turns an HTML string into styled text on both old and new Android versions.
 */
package com.zennora.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class TextUtil {

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // From API 24 the flagged overload is used. Older versions use the single-argument form
        // that the suppression covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
