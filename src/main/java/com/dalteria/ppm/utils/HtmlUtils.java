/*
 * Wraps Html.fromHtml in legacy mode so callers pass only the markup string.
 */
package com.dalteria.ppm.utils;

import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
