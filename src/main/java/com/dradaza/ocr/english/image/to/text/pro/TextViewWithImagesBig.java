package com.dradaza.ocr.english.image.to.text.pro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A custom {@link android.widget.TextView} that understands how to process its
 * text for rendering images inline that are included from resources. Each
 * {@code [img src=name/]} marker is replaced by the drawable resource of that name.
 */
public class TextViewWithImagesBig extends AppCompatTextView {
    private static final Spannable.Factory spannableFactory
            = Spannable.Factory.getInstance();

    public TextViewWithImagesBig(Context context) {
        super(context);
    }

    public TextViewWithImagesBig(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithImagesBig(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static Spannable createImageSpannable(Context context, CharSequence text) {
        Spannable value;
        value = spannableFactory.newSpannable(text);
        applyImageSpans(context, value);
        return value;
    }

    /**
     * Returns true only when at least one marker received an image span. Names allow only letters,
     * digits and underscores, and the brackets are quoted literally, so "[img src=logo/]" yields
     * the name "logo".
     */
    private static boolean applyImageSpans(Context context, Spannable text) {
        // Look for all occurrences of the textual representation of our images
        final Matcher matcher = Pattern
                .compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E")
                .matcher(text);
        boolean value = false;

        while (matcher.find()) {
            // Remove all image spans lying fully in our matching region
            boolean validRegion = true;
            for (ImageSpan span : text.getSpans(
                    matcher.start(), matcher.end(), ImageSpan.class)) {
                // Image spans lying wholly inside the marker are dropped first, so setting the
                // same text again does not stack images. A span sticking out of the marker leaves
                // it as plain text.
                if (text.getSpanStart(span) >= matcher.start()
                        && text.getSpanEnd(span) <= matcher.end()) {
                    text.removeSpan(span);
                } else {
                    // Do not apply any spans for this region as it has a span
                    // that overlaps with it but not completely under our rule.
                    validRegion = false;
                    break;
                }
            }

            // Extract the name of our image resource
            final String resourceName = text.subSequence(
                    matcher.start(1), matcher.end(1)).toString().trim();
            int resourceId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
            // 0 means no drawable has that name: the marker stays text
            if (resourceId == 0) {
                continue;
            }

            final Drawable image = context.getResources().getDrawable(resourceId);
            if (validRegion) {
                // Every image is drawn 312 by 312 pixels, whatever its own size.
                image.setBounds(0, 0, 312, 312);
                // The span covers the whole marker, so the drawable shows in place of its
                // characters.
                text.setSpan(new ImageSpan(image, ImageSpan.ALIGN_BASELINE),
                        matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                value = true;
            }
        }

        return value;
    }

    /**
     * Text is always stored as SPANNABLE, whatever buffer type is passed in.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Make sure we do not always get wrapped with SpannedString
        super.setText(createImageSpannable(getContext(), text), BufferType.SPANNABLE);
    }
}
