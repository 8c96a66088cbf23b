/*
 * Renders HTML strings into TextViews, with img tags resolved by a URLImageParser bound to the
 * target view. setHtmlTextAndImageLightBox also overlays each image span with a ClickableImageSpan
 * tied to the activity. It enables link-style touch handling so those overlays receive taps. Both
 * public setters return the Spanned they applied.
 */
package com.up91.common.android.helper;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.up91.common.android.html.ClickableImageSpan;
import com.up91.common.android.widget.URLImageParser;

public class HtmlTextHelper {

    @Deprecated
    public static void setHtmlText(TextView tv, String html, Context activity) {
        setHtmlText(tv, html);
    }

    private static Spanned parseImgTag(TextView tv, String html) {
        URLImageParser p = new URLImageParser(tv);
        // The parser acts as the image getter; no tag handler is given, so tags Html does not
        // support are ignored.
        return Html.fromHtml(html, p, null);
    }

    public static Spanned setHtmlText(TextView tv, String html) {
        Spanned htmlSpan = parseImgTag(tv, html);
        tv.setText(htmlSpan);
        return htmlSpan;
    }

    public static Spanned setHtmlTextAndImageLightBox(TextView tv, String html,
            FragmentActivity activity) {

        Spanned htmlSpan = parseImgTag(tv, html);
        // The cast assumes the parsed result is a mutable Spannable, since spans are added to it
        // in place.
        setImageSpanClickable((Spannable) htmlSpan, activity);
        tv.setMovementMethod(LinkMovementMethod.getInstance());// must
        tv.setText(htmlSpan);

        return htmlSpan;
    }

    /**
     * 为每个图片span叠加一个可点击的span
     */
    private static void setImageSpanClickable(Spannable htmlSpan, FragmentActivity activity) {
        ImageSpan[] imageSpans =
                htmlSpan.getSpans(0, htmlSpan.length(), ImageSpan.class);
        for (int i = 0; i < imageSpans.length; i++) {
            ImageSpan imageSpan = imageSpans[i];
            int imageSpanStart = htmlSpan.getSpanStart(imageSpan);
            int imageSpanEnd = htmlSpan.getSpanEnd(imageSpan);
            ClickableImageSpan clickablespan =
                    new ClickableImageSpan(imageSpan, activity);
            // Covers the same character range as the image span, so a tap on the image reaches the
            // overlay while the image stays drawn.
            htmlSpan.setSpan(clickablespan, imageSpanStart, imageSpanEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

}
