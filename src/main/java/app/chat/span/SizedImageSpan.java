/*
 * Image span whose square size follows supplied font metrics. The size is the sum of their ascent
 * and descent magnitudes, falling back to 15 dp when no metrics are given or the sum is 0; ascent
 * -28 and descent 7 give 35 px.
 */
package app.chat.span;

import app.util.DimenUtils;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class SizedImageSpan extends ImageSpan {

    private Paint.FontMetricsInt metrics = null;
    private int size = DimenUtils.dpToPx(15);

    public SizedImageSpan(Drawable drawable, int i, int j, Paint.FontMetricsInt metrics) {
        super(drawable, i);
        this.metrics = metrics;
        if (this.metrics != null) {
            this.size = Math.abs(this.metrics.descent) + Math.abs(this.metrics.ascent);
            if (this.size == 0) {
                this.size = DimenUtils.dpToPx(15);
            }
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The framework may pass null when only the width is wanted; a local object keeps the
        // assignments below uniform.
        if (fm == null) {
            fm = new Paint.FontMetricsInt();
        }

        if (this.metrics == null) {
            int i = super.getSize(paint, text, start, end, fm);
            int height = DimenUtils.dpToPx(8);
            int offset = DimenUtils.dpToPx(10);
            // Without metrics, line metrics are forced: descent and bottom become 10-8=2 dp and
            // ascent and top -18 dp, while the width comes from ImageSpan.
            int need = offset - height;
            fm.descent = need;
            fm.bottom = need;
            fm.leading = 0;
            fm.ascent = -offset - height;
            fm.top = -offset - height;
            return i;
        } else {
            fm.ascent = metrics.ascent;
            fm.descent = metrics.descent;
            fm.top = metrics.top;
            fm.bottom = metrics.bottom;
        }

        if (getDrawable() != null) {
            getDrawable().setBounds(0, 0, size, size);
        }
        return size;
    }
}
