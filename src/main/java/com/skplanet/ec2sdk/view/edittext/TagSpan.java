/*
 * ImageSpan drawing one tag that also stores its source text, a deletion mark, and the start and
 * end offsets given at creation; those offsets never change, so they match the text only until it
 * is edited before the tag.
 */
package com.skplanet.ec2sdk.view.edittext;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public final class TagSpan extends ImageSpan {
    private boolean deletable;
    private String source;
    private int start;
    private int end;

    TagSpan(Drawable dr, String source, boolean deletable, int start, int end) {
        super(dr, source);
        this.deletable = deletable;
        this.source = source;
        this.start = start;
        this.end = end;
    }

    int getEnd() {
        return end;
    }

    int getStart() {
        return start;
    }

    boolean isDeletable() {
        return deletable;
    }

    void setDeletable(boolean isDeletable) {
        this.deletable = isDeletable;
    }

    @Override
    public String getSource() {
        return source;
    }
}
