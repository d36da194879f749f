/*
 * A TextView that turns every "[img src=name/]" token in the text set on it into an ImageSpan
 * showing the drawable resource with that name. setText sends all text through buildSpannable and
 * then insertImageSpans. For each token, the drawable size, and also this view's gravity, text
 * size and typeface, are chosen from the name. The size is passed through the static drawableSize,
 * which every instance shares.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewWithImages extends AppCompatTextView {
    public TextViewWithImages(final Context context, final AttributeSet attr) {
        super(context, attr);
    }
    private boolean insertImageSpans(final Context context, final Spannable sb,
                                     final int textHeight, int textColor) {
        // \Q…\E quotes the literal parts; group 1 captures the name, made of letters, digits and
        // underscores. For example, "[img src=ic_camera/]" gives "ic_camera".
        final Matcher m = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E").matcher(sb);
        boolean replaced = false;
        while (m.find()) {
            boolean replace = true;
            // ImageSpans that lie fully inside the match are removed, so setting the same text
            // again does not stack spans; a span that reaches outside the match blocks replacement
            // for this token.
            for (final ImageSpan span : sb.getSpans(m.start(), m.end(), ImageSpan.class)) {
                if (sb.getSpanStart(span) >= m.start() && sb.getSpanEnd(span) <= m.end())
                    sb.removeSpan(span);
                else {
                    replace = false;
                    break;
                }
            }
            CharSequence drawableName = sb.subSequence(m.start(1), m.end(1));
            // getIdentifier returns 0 when no drawable has that name; such a token stays text.
            final int id = context.getResources().getIdentifier(drawableName.toString().trim(),
                    "drawable", context.getPackageName());

            // "iconback" gets a 200px drawable, centred 24sp italic text; names containing
            // "camera" or "picture" get 100px; anything else gets 80px. These calls change the
            // whole view, so the last token in the text decides its gravity, text size and
            // typeface.
            if(drawableName.toString().trim().contains("iconback")) {
                this.setDrwSize(200);
                setGravity(Gravity.CENTER_HORIZONTAL);
                setTextSize(24);
                setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
            }
            else if(drawableName.toString().trim().contains("camera") || drawableName.toString().trim().contains("picture")) {
                this.setDrwSize(100);
                setGravity(Gravity.CENTER_VERTICAL);
                setTextSize(16);
                setTypeface(null, Typeface.NORMAL);
            }
            else {
                this.setDrwSize(80);
                setGravity(Gravity.CENTER_VERTICAL);
                setTextSize(16);
                setTypeface(null, Typeface.NORMAL);
            }

            // drawableSize was set just above for this token, so each span gets the size chosen
            // for its own name.
            if (replace && id != 0) {
                sb.setSpan(createImageSpan(context, id, drawableSize, textColor), m.start(),
                        m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                replaced = true;
            }
        }
        return replaced;
    }

    private Spannable buildSpannable(final Context context, final CharSequence text,
                                     final int textHeight, final int textColor) {
        final Spannable sb = Spannable.Factory.getInstance().newSpannable(text);
        insertImageSpans(context, sb, textHeight, textColor);
        return sb;
    }
    private static ImageSpan createImageSpan(final Context context, final int id,
                                             final int size, final int textColor) {
        final Drawable d = context.getResources().getDrawable(id);
        // The drawable is scaled to a square of size by size pixels and aligned to the bottom of
        // the line.
        d.setBounds(0, 0, size, size);
        return new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
    }
    public void setDrwSize(int size){
        drawableSize =size;
    }
    @Override
    public void setText(final CharSequence text, final TextView.BufferType type) {
        super.setText(buildSpannable(getContext(), text, getLineHeight(), getCurrentTextColor()),
                TextView.BufferType.SPANNABLE);
    }

    /**
     * Static, so every instance shares it, and insertImageSpans sets it again for each token
     * before it is read.
     */
    public static int drawableSize = 100;
}
