package com.pellatec.view.tools;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.pellatec.utils.StringUtils;

/**
 * TextView for HTML text that starts collapsed and expands (or collapses again) on a tap. The text
 * given to setText is HTML and is rendered here. With an index the collapsed text is the HTML up
 * to and including that character (for "Mon 9-5<br>Tue 9-5" and index 6, "Mon 9-5"); without
 * one it is the first DEFAULT_LENGTH characters of the rendered text. A text that is not longer
 * than that is shown whole.
 */
public class ExpandableTextView extends TextView {

    private static final int DEFAULT_LENGTH = 250;
    private static final String ELLIPSIS = " ...";

    /**
     * These fields have no initializers: TextView's constructor already calls setText, and
     * initializers would run after it and undo that call.
     */
    private int index;
    private String html;
    private BufferType bufferType;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, -1);
    }

    public ExpandableTextView(Context context, int index) {
        super(context);
        this.index = index;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expanded = !expanded;
                showText();
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView sets its own current text again (e.g. when a movement method is added). That
        // text is already rendered, so it is kept as it is.
        if (text != null && text == getText()) {
            super.setText(text, type);
            return;
        }
        html = text != null ? text.toString() : null;
        bufferType = type;
        expanded = false;
        showText();
    }

    private void showText() {
        BufferType type = bufferType != null ? bufferType : BufferType.NORMAL;
        if (html == null) {
            super.setText(null, type);
            return;
        }
        CharSequence text = StringUtils.fromHtml(html);
        if (!expanded) {
            CharSequence collapsed = null;
            if (index >= 0) {
                if (index + 1 < html.length()) collapsed = StringUtils.fromHtml(html.substring(0, index + 1));
            } else if (text.length() > DEFAULT_LENGTH) {
                collapsed = text.subSequence(0, DEFAULT_LENGTH);
            }
            if (collapsed != null) text = new SpannableStringBuilder(collapsed).append(ELLIPSIS);
        }
        super.setText(text, type);
    }

}
