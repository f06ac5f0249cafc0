// Stand-in for utilcode's SpanUtils (the served one has no TextView constructor): builds text with an image span.
package com.blankj.utilcode.util;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

public class SpanUtils {
    public static final int ALIGN_BOTTOM = ImageSpan.ALIGN_BOTTOM;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private final TextView textView;

    public SpanUtils(TextView textView) {
        this.textView = textView;
    }

    public SpanUtils appendImage(Drawable drawable, int align) {
        int size = textView.getLineHeight();
        drawable.setBounds(0, 0, size, size);
        builder.append(" ", new ImageSpan(drawable, align), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanUtils append(CharSequence text) {
        builder.append(text);
        return this;
    }

    /**
     * Unlike utilcode's SpanUtils, create() here only returns the builder and never sets the text
     * on the TextView.
     */
    public SpannableStringBuilder create() {
        return builder;
    }
}
