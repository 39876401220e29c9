/*
 * Turns loose typed text into drawn tag chips inside an EditText. A tag's source, such as "<ab>",
 * sits in the text followed by the separator, covered by a TagSpan image built from a throwaway
 * TextView plus a TagClickableSpan. Typing "," or "." passes through DelimiterFilter to addTag,
 * which cuts the loose text after the last tag and appends it as a new tag; LengthFilter caps the
 * loose text and MAX_TAGS caps the tags. Backspace on empty loose text first marks the last tag
 * deletable, and a second backspace removes marked tags through removeTags, which rebuilds every
 * tag because each TagSpan keeps the fixed offsets it was created with. Taps reach
 * TagClickableSpan through TagTouchListener and toggle the deletable mark.
 */
package com.skplanet.ec2sdk.view.edittext;

import app.res.ColorResources;
import app.res.DimenRes2;
import app.res.DrawableRes2;
import com.renvadex.seller.R;
import app.util.DimenUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import java.util.Arrays;
import java.util.Comparator;

public class SpannableEditText extends EditText implements GestureDetector.OnGestureListener {
    private static final String WHITESPACE = " ";
    private static final String TP_MULTI_TAGS_SEPARATOR = ", ";
    /**
     * addTag refuses new tags at this count, and DelimiterFilter rejects ordinary input once
     * exactly this many tags exist.
     */
    private static final int MAX_TAGS = 15;
    /**
     * Limits the loose text only, because LengthFilter leaves tag sources out of the count.
     */
    private static final int MAX_CHARS = 20;

    /**
     * Set to TRUE while removeTags deletes and rebuilds the tags, and back to FALSE afterwards;
     * other code can read or change it through the getter and setter.
     */
    public volatile Boolean pendingEditing = Boolean.FALSE;
    private Drawable tagBackground;
    /**
     * Appended after every tag source; getResultText and truncateText depend on exactly this
     * string sitting between neighbouring tags and after the last one.
     */
    private String separator = WHITESPACE;
    private int drawablePadding;
    private boolean allowSpaceInTag;
    private TagsListener tagsListener;
    private int tagTextColor;
    private Drawable leftCloseImage;
    private Drawable rightCloseImage;
    private float tagTextSize;
    private Drawable tagDeleteBackground;
    /**
     * onRestoreInstanceState reloads drawables from these resource ids; 0 means keep the current
     * drawable.
     */
    private int tagBackgroundResId = 0;
    private int leftDrawableResId = 0;
    private int rightDrawableResId = 0;
    private int paddingRight;
    private int paddingLeft;
    private int paddingTop;
    private int paddingBottom;
    private GestureDetectorCompat gestureDetector;
    /**
     * Set by onScroll during a gesture and cleared by TagTouchListener on ACTION_DOWN over a tag,
     * so a drag that starts on a tag does not count as a tap on release.
     */
    private boolean scrolled;

    public SpannableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0, 0);
    }

    public SpannableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr, 0);
    }

    /**
     * New tags start not deletable, and the cursor moves to the end so typing continues after the
     * tag.
     */
    private void insertTag(String string, int startIndex, int endIndex) {
        TagSpan tagSpan = createTagSpan(string, false, startIndex, endIndex);
        setSpan(tagSpan);
        setSelection(getEditableText().length());
    }

    private TagSpan createTagSpan(String string, boolean isDeletable, int startIndex, int endIndex) {
        // the view shows the tag without brackets, the span keeps the bracketed source
        TextView tagView = createTagView(string.replace("<", "").replace(">", ""), isDeletable);
        Drawable drawable = DimenUtils.createDrawableFromView(getContext(), tagView);
        // ImageSpan measures and draws from the drawable's bounds, so they are set to its
        // intrinsic size; with empty bounds the tag would take no width.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return new TagSpan(drawable, string, isDeletable, startIndex, endIndex);
    }

    /**
     * Before layout getWidth() is 0 and the tag width is left unlimited; after layout a tag may be
     * at most 50 px narrower than the field, on one ellipsized line. For example, a 600 px field
     * limits tags to 550 px.
     */
    private TextView createTagView(String string, boolean showClose) {
        TextView textView = new TextView(getContext());
        if (getWidth() > 0) {
            int multiplier = 50;
            textView.setMaxWidth(getWidth() - multiplier);
        }
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(string);
        // tagTextSize already holds pixels, so the size is given in COMPLEX_UNIT_PX.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
        textView.setTextColor(tagTextColor);
        textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A tag marked for deletion is drawn with tagDeleteBackground; the close images are
            // attached either way.
            textView.setBackground(showClose ? tagDeleteBackground : tagBackground);
        } else {
            textView.setBackgroundDrawable(showClose ? tagDeleteBackground : tagBackground);
        }

        textView.setCompoundDrawablesWithIntrinsicBounds(leftCloseImage, null, rightCloseImage, null);

        textView.setCompoundDrawablePadding(drawablePadding);
        return textView;
    }

    /**
     * Runs from the highest key down. The keys are end offsets, and SparseArray keeps them sorted
     * ascending, so text later in the field is deleted first and the stored offsets of earlier
     * tags still point at their text. Each replace also covers end + 1 to take the following
     * separator with it.
     */
    private void removeTags(SparseArray<TagSpan> garbageMap) {
        pendingEditing = Boolean.TRUE;
        for (int i = garbageMap.size() - 1; i >= 0; i--) {
            TagSpan span = garbageMap.get(garbageMap.keyAt(i));
            getEditableText().replace(span.getStart(), span.getEnd() + 1, "");
        }
        // Offsets stored in the remaining tags may no longer match the shortened text, so the
        // field is cleared and each remaining source is appended again through addTag. That
        // recomputes offsets and notifies tagsListener once per tag. Any loose text is lost, which
        // is why onKeyDown calls this only when the loose text is empty.
        ImageSpan[] arrSpannable = getImageSpannable();
        setText("");

        for (ImageSpan aArrSpannable : arrSpannable) {
            String string = aArrSpannable.getSource();
            addTag(string);
        }

        pendingEditing = Boolean.FALSE;
    }

    /**
     * Uses ContextCompat.getColor from API 23 and the older Resources.getColor below it.
     */
    @ColorInt
    private int resolveColor(Context context, @ColorRes int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return ContextCompat.getColor(context, colorId);
        else
            return context.getResources().getColor(colorId);
    }

    /**
     * Without attrs, every style value comes from the default resources. With attrs, each
     * styleable value falls back to the same default, except the background and close images,
     * which stay null when the XML does not set them. tagDeleteBackground is the fixed delete
     * drawable in both branches.
     */
    private void initAttributes(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();

        if (attrs == null) {
            // default values
            allowSpaceInTag = false;
            tagTextColor = resolveColor(context, ColorResources.defaultTagsTextColor);
            tagTextSize = DimenUtils.getDimensionPixels(context, DimenRes2.defaultTagsTextSize);
            tagBackground = ContextCompat.getDrawable(context, DrawableRes2.tp_tag_oval);
            tagDeleteBackground = ContextCompat.getDrawable(context, DrawableRes2.tp_tag_oval_delete);
            rightCloseImage = ContextCompat.getDrawable(context, DrawableRes2.tag_close);
            drawablePadding = DimenUtils.getDimensionPixels(context, DimenRes2.defaultTagsCloseImagePadding);
            paddingRight = DimenUtils.getDimensionPixels(context, DimenRes2.defaultTagsPadding);
            paddingLeft = DimenUtils.getDimensionPixels(context, DimenRes2.defaultTagsPadding);
            paddingTop = DimenUtils.getDimensionPixels(context, DimenRes2.defaultTagsPadding);
            paddingBottom = DimenUtils.getDimensionPixels(context, DimenRes2.defaultTagsPadding);
        } else {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SpannableEditText, defStyleAttr, defStyleRes);

            try {
                allowSpaceInTag = attributes.getBoolean(R.styleable.SpannableEditText_allowSpaceInTag,
                                                        false);
                tagTextColor = attributes.getColor(R.styleable.SpannableEditText_tagsTextColor,
                                                   resolveColor(context, ColorResources.defaultTagsTextColor));
                tagTextSize = attributes.getDimensionPixelSize(R.styleable.SpannableEditText_tagsTextSize,
                                                               DimenUtils.getDimensionPixels(
                                                                       context,
                                                                       DimenRes2.defaultTagsTextSize
                                                               ));
                tagBackground = attributes.getDrawable(R.styleable.SpannableEditText_tagsBackground);
                rightCloseImage = attributes.getDrawable(R.styleable.SpannableEditText_tagsCloseImageRight);
                leftCloseImage = attributes.getDrawable(R.styleable.SpannableEditText_tagsCloseImageLeft);
                drawablePadding = attributes.getDimensionPixelOffset(R.styleable.SpannableEditText_tagsCloseImagePadding,
                                                                     DimenUtils.getDimensionPixels(
                                                                             context,
                                                                             DimenRes2.defaultTagsCloseImagePadding
                                                                     ));
                paddingRight = attributes.getDimensionPixelSize(
                        R.styleable.SpannableEditText_tagsPaddingRight,
                        DimenUtils.getDimensionPixels(
                                context,
                                DimenRes2.defaultTagsPadding
                        ));
                paddingLeft = attributes.getDimensionPixelSize(
                        R.styleable.SpannableEditText_tagsPaddingLeft,
                        DimenUtils.getDimensionPixels(
                                context,
                                DimenRes2.defaultTagsPadding
                        ));
                paddingTop = attributes.getDimensionPixelSize(
                        R.styleable.SpannableEditText_tagsPaddingTop,
                        DimenUtils.getDimensionPixels(
                                context,
                                DimenRes2.defaultTagsPadding
                        ));
                paddingBottom = attributes.getDimensionPixelSize(
                        R.styleable.SpannableEditText_tagsPaddingBottom,
                        DimenUtils.getDimensionPixels(
                                context,
                                DimenRes2.defaultTagsPadding
                        ));
                tagDeleteBackground = ContextCompat.getDrawable(context, DrawableRes2.tp_tag_oval_delete);
            } finally {
                // Recycled in finally so the TypedArray is released even if a lookup throws.
                attributes.recycle();
            }
        }
        int imeFlagSet = 67108870;
        setImeOptions(imeFlagSet);
        // Allows up to three wrapped lines instead of one horizontally scrolling line, so chips
        // flow onto new lines.
        setMaxLines(3);
        setHorizontallyScrolling(false);
        // Long press and text selection are turned off, so no selection handles or action menu
        // appear over the chips.
        setLongClickable(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setTextIsSelectable(false);
        }

        final ViewTreeObserver vto = getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

        // Filters run in array order, so DelimiterFilter sees each input first and LengthFilter
        // gets whatever it lets through.
        initFilters();

        // The detector is fed from onTouchEvent only to notice scrolls; tag taps are resolved in
        // TagTouchListener, which runs before onTouchEvent.
        gestureDetector = new GestureDetectorCompat(getContext(), this);
        setOnTouchListener(new TagTouchListener());
    }

    private void initFilters() {
        setFilters(new InputFilter[] {
                new DelimiterFilter(),
                new LengthFilter()
        });
    }

    /**
     * Redraws a tag after its deletable flag changes by attaching a new TagSpan over the same
     * stored range before removing the old one. Only the image span is swapped, and the
     * TagClickableSpan over the range still holds the old TagSpan, so callers must repoint it, as
     * onKeyDown and TagClickableSpan.onClick do.
     */
    private TagSpan refreshTagSpan(TagSpan span) {
        TagSpan newSpan = createTagSpan(span.getSource(), span.isDeletable(),
                                        span.getStart(), span.getEnd());

        Editable editableText = getEditableText();
        editableText.setSpan(newSpan, newSpan.getStart(), newSpan.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editableText.removeSpan(span);

        return newSpan;
    }

    /**
     * Keeps only the text before endIndex, dropping loose text typed after the last tag. setText
     * discards all spans, so the tag spans read beforehand are attached again at their stored
     * offsets, which stay valid because the kept prefix is unchanged. For example, "<ab> cd" with
     * endIndex 4 becomes "<ab>", and the appended separator gives "<ab> ".
     */
    private void truncateText(String string, int endIndex) {
        string = string.substring(0, endIndex);
        TagSpan[] ts = getEditableText().getSpans(0, getEditableText().length(), TagSpan.class);
        setText(string, BufferType.SPANNABLE);
        for (TagSpan tagSpan : ts)
            setSpan(tagSpan);

        if (!hasNoTags())
            getEditableText().append(separator);
    }

    private void setSpan(TagSpan tag) {
        getEditableText().setSpan(tag, tag.getStart(), tag.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getEditableText().setSpan(new TagClickableSpan(tag),
                                  tag.getStart(), tag.getEnd(),
                                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * At the limit nothing is added, but tagsListener is still called. Otherwise the loose text
     * after the last '>' is cut, the value and separator are appended, and the span starts at the
     * last '<'. For example, text "cd" and value "<cd>" give startIdx 0, so the text is cleared,
     * "<cd> " is appended, and the tag covers offsets 0 to 4.
     */
    public void addTag(String value) {
        if (getImageSpannable().length >= MAX_TAGS) {
            if (tagsListener != null) {
                tagsListener.onTagsChanged();
            }
            return;
        }

        String string = getEditableText().toString();
        int startIdx = string.lastIndexOf(">") + 1;
        if (startIdx < 0) startIdx = 0;

        // A trailing separator alone also triggers the cut. For example, "<ab> " has startIdx 4
        // and length 5, so the separator is removed and truncateText appends it again.
        if (string.length() > startIdx && getEditableText().length() > 0) {
            truncateText(string, startIdx);
        }

        // The appended text also passes through the filters; LengthFilter does not count it
        // because it starts with '<'.
        getEditableText().append(value + separator);
        int selStart = getEditableText().toString().lastIndexOf("<");
        insertTag(value, selStart, selStart + value.length());
        if (tagsListener != null) {
            tagsListener.onTagsChanged();
        }
    }

    /**
     * Returns the loose text only, with every tag source removed and whitespace trimmed.
     */
    public String getEditText() {
        return stripTagSources(getEditableText().toString());
    }

    /**
     * Collects deletable tags keyed by their stored end offset; an empty array means no tag is
     * marked.
     */
    SparseArray<TagSpan> getGarbageList() {
        ImageSpan[] arrSpannable = getImageSpannable();

        if (arrSpannable.length <= 0) {
            return new SparseArray<>();
        }

        SparseArray<TagSpan> garbageMap = new SparseArray<>();

        for (ImageSpan imageSpan : arrSpannable) {
            // getSpans was asked for TagSpan.class, so every element is a TagSpan and the array
            // itself is a TagSpan[], which is why callers can cast the whole array.
            TagSpan tagSpan = (TagSpan) imageSpan;
            if (tagSpan.isDeletable()) {
                garbageMap.put(tagSpan.getEnd(), tagSpan);
            }
        }

        return garbageMap;
    }

    /**
     * Sorted by each span's current start in the text rather than its stored start, which gives
     * the tags in visible order.
     */
    public ImageSpan[] getImageSpannable() {
        ImageSpan[] spans = getEditableText().getSpans(0, getEditableText().length(), TagSpan.class);
        Arrays.sort(spans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan lhs, ImageSpan rhs) {
                return getEditableText().getSpanStart(lhs) - getEditableText().getSpanStart(rhs);
            }
        });
        return spans;
    }

    /**
     * Joins the tags into one comma-separated string. For example, "<ab> <cd> " trims to "<ab>
     * <cd>", the replace gives "<ab, cd>", and cutting the outer characters returns "ab, cd". Text
     * without brackets is returned trimmed, as typed.
     */
    public String getResultText() {
        String resultText = getEditableText().toString().trim();
        if (TextUtils.isEmpty(resultText)) {
            return "";
        }
        if (hasNoTags()) {
            return resultText;
        }
        resultText = resultText.replace(">" + separator + "<", TP_MULTI_TAGS_SEPARATOR);
        // 맨 앞의 '<'와 맨 뒤의 '>' 제거
        return resultText.substring(1, resultText.length() - 1);
    }

    /**
     * A tag counts as last when its stored end equals the length of the trimmed text, meaning only
     * whitespace follows it. For example, "<ab> " trims to length 4, which matches the span from 0
     * to 4. Returns null when anything else follows.
     */
    TagSpan findTagAtEnd(TagSpan[] spans) {
        for (TagSpan tagSpan : spans) {
            String str = getEditableText().toString();
            if (tagSpan.getEnd() == str.trim().length()) {
                return tagSpan;
            }
        }
        return null;
    }

    /**
     * String.replace drops every occurrence of each source, so duplicate sources are all removed
     * before trimming. For example, "<ab> cd" gives "cd".
     */
    public String stripTagSources(String text) {
        ImageSpan[] spans = getImageSpannable();
        for (ImageSpan span : spans) {
            TagSpan tagSpan = (TagSpan) span;
            text = text.replace(tagSpan.getSource(), "");
        }
        return text.trim();
    }

    public boolean isTextEmpty() {
        return TextUtils.isEmpty(getEditText());
    }

    /**
     * The wrapper turns a soft-keyboard backspace into DEL key events, so onKeyDown can apply the
     * two-step tag deletion.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        return new TagInputConnection(connection, true);
    }

    /**
     * Backspace gets special handling only when the loose text is empty. It then either removes
     * every tag already marked deletable, or marks the last tag deletable and redraws it, and
     * consumes the event. With loose text present, or no last tag found, the default deletion
     * runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (isTextEmpty()) {
                SparseArray<TagSpan> garbageMap = getGarbageList();
                if (garbageMap.size() > 0) {
                    removeTags(garbageMap);
                    setSelection(getEditableText().length());
                } else {
                    TagSpan[] arrSpanName = (TagSpan[]) getImageSpannable();
                    if (arrSpanName.length == 0) {
                        return super.onKeyDown(keyCode, event);
                    }
                    TagSpan tag = findTagAtEnd(arrSpanName);
                    if (tag == null) {
                        return super.onKeyDown(keyCode, event);
                    }
                    // Mark as deletable, erase on next backspace.
                    tag.setDeletable(true);
                    TagSpan newTag = this.refreshTagSpan(tag);
                    // refreshTagSpan left this tag's TagClickableSpan pointing at the removed
                    // span; repointing it makes a later tap toggle the span that is actually
                    // shown.
                    TagClickableSpan[] clicks = getEditableText().getSpans(newTag.getStart(), newTag.getEnd(),
                                                                           TagClickableSpan.class);
                    for (TagClickableSpan click : clicks) {
                        if (click.span == tag) {
                            click.span = newTag;
                        }
                    }
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the tag style from a Bundle, keeping the current value for any missing key, and
     * reloads drawables only from a non-zero resource id. The nested "superState" goes on to
     * EditText; any other state type passes straight through.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {

        if (state instanceof Bundle) {

            Context context = getContext();

            Bundle bundle = (Bundle) state;

            tagTextColor = bundle.getInt("tagsTextColor", tagTextColor);

            tagBackgroundResId = bundle.getInt("tagsBackground", tagBackgroundResId);

            if (tagBackgroundResId != 0) {
                tagBackground = ContextCompat.getDrawable(context, tagBackgroundResId);
            }

            tagTextSize = bundle.getFloat("tagsTextSize", tagTextSize);

            leftDrawableResId = bundle.getInt("leftDrawable", leftDrawableResId);
            if (leftDrawableResId != 0) {
                leftCloseImage = ContextCompat.getDrawable(context, leftDrawableResId);
            }

            rightDrawableResId = bundle.getInt("rightDrawable", rightDrawableResId);
            if (rightDrawableResId != 0) {
                rightCloseImage = ContextCompat.getDrawable(context, rightDrawableResId);
            }

            drawablePadding = bundle.getInt("drawablePadding", drawablePadding);
            allowSpaceInTag = bundle.getBoolean("allowSpacesInTags", allowSpaceInTag);
            state = bundle.getParcelable("superState");
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * The only gesture callback with an effect: it marks the current gesture as a scroll, so
     * TagTouchListener skips the tap on release.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrolled = true;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * ACTION_UP is consumed here without calling EditText, so the superclass never handles a
     * release; every other action goes to EditText. Every event is also fed to the gesture
     * detector so scrolls are tracked.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean result;
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            result = true;
        } else {
            result = super.onTouchEvent(motionEvent);
        }
        gestureDetector.onTouchEvent(motionEvent);
        return result;
    }

    /**
     * DelimiterFilter drops a typed '<' or '>', so any bracket in the text is taken to mean a tag
     * source is present.
     */
    boolean hasNoTags() {
        String string = getEditableText().toString();
        return !string.contains("<") && !string.contains(">");
    }

    public Boolean getPendingEditing() {
        return pendingEditing;
    }

    public void setPendingEditing(Boolean pendingEditing) {
        this.pendingEditing = pendingEditing;
    }

    /**
     * The id is kept so onRestoreInstanceState can reload the drawable; the new background applies
     * only to tags drawn afterwards.
     */
    public void setTagsBackground(@DrawableRes int tagsBackgroundId) {
        tagBackground = ContextCompat.getDrawable(getContext(), tagsBackgroundId);
        tagBackgroundResId = tagsBackgroundId;
    }

    public void setTagsListener(TagsListener listener) {
        tagsListener = listener;
    }

    /**
     * Like the other style setters, this affects only tags created or refreshed after the call.
     */
    public void setTagsTextColor(@ColorRes int tagsTextColor) {
        tagTextColor = resolveColor(getContext(), tagsTextColor);
    }

    public void setTagsTextSize(@DimenRes int tagsTextSize) {
        tagTextSize = DimenUtils.getDimension(getContext(), tagsTextSize);
    }

    public void setTagsWithSpacesEnabled(boolean enableAllowSpaceInTag) {
        allowSpaceInTag = enableAllowSpaceInTag;
    }

    /**
     * Called after addTag adds a tag, once per tag re-added by removeTags, and also when addTag
     * refuses a tag at MAX_TAGS.
     */
    public interface TagsListener {
        void onTagsChanged();
    }

    private class TagInputConnection extends InputConnectionWrapper {
        TagInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // a backspace may arrive as deleteSurroundingText(1, 0); forward it as DEL key events
            if (beforeLength == 1 && afterLength == 0) {
                // The up event is sent only if the down event was accepted, and true is returned
                // only when both were.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                       && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    /**
     * Runs on every insertion, including addTag's own appends. When the inserted text is exactly
     * "," or ".", the loose text present before the insertion becomes the tag "<text>" and the
     * character is dropped; with no loose text it is only dropped. A lone '<' or '>' is dropped.
     * Once exactly MAX_TAGS tags exist, all other input is dropped; otherwise null keeps the
     * input. For example, loose text "cd" followed by "," calls addTag("<cd>").
     */
    private class DelimiterFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                int dend) {
            TagSpan[] spans = (TagSpan[]) getImageSpannable();
            String editText = stripTagSources(getEditableText().toString());

            if (source.toString().equals(",") || source.toString().equals(".")) {
                if (!TextUtils.isEmpty(editText)) {
                    addTag(String.format("<%s>", editText));
                }
                return "";
            } else if (source.toString().equals("<") || source.toString().equals(">")) {
                return "";
            } else {
                if (spans.length == MAX_TAGS) {
                    return "";
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * When input would take the typed text outside tags past MAX_CHARS, limits it to what still fits.
     */
    private class LengthFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            String editText = stripTagSources(getEditableText().toString());

            // keep is how many new characters fit. With "<ab> " plus 20 typed characters, 25 - 20
            // + 20 - 25 = 0, so input is rejected. If 3 characters are selected for replacement,
            // keep is 3.
            // A tag source appended by addTag ("<...> ") is not typed text.
            int added = end > start && source.charAt(start) == '<' ? 0 : end - start;
            // editText is measured before this edit. For example, 18 loose characters plus 3 typed
            // ones exceed 20 and reach the trimming below.
            if (editText.length() + added > MAX_CHARS) {
                // tag sources do not count towards the limit of the typed text
                int keep = getEditableText().length() - editText.length() + MAX_CHARS
                           - (dest.length() - (dend - dstart));

                if (keep <= 0) {
                    return "";
                } else if (keep >= end - start) {
                    // Everything fits, so null keeps the input unchanged.
                    return null;
                } else {
                    // keep becomes an end index into source. If the cut would fall right after a
                    // high surrogate, it moves back one so half a surrogate pair is never
                    // inserted; if that leaves nothing, the input is dropped.
                    keep += start;
                    if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                        --keep;
                        if (keep == start) {
                            return "";
                        }
                    }
                    return source.subSequence(start, keep);
                }
            }
            return null;
        }
    }

    /**
     * TagTouchListener only looks for ClickableSpan, so setSpan places one of these over each
     * TagSpan's range.
     */
    private final class TagClickableSpan extends ClickableSpan {

        TagSpan span;

        TagClickableSpan(TagSpan span) {
            this.span = span;
        }

        @Override
        public void onClick(View view) {
            if (!span.isDeletable()) {
                span.setDeletable(true);
            } else {
                span.setDeletable(false);
            }
            // refreshTagSpan replaced the TagSpan, so the field is repointed so that later taps
            // toggle the span now shown.
            span = refreshTagSpan(span);
        }
    }

    /**
     * Maps the touch point to a text offset by removing the padding and adding the scroll, then
     * looks for a ClickableSpan at that offset. ACTION_DOWN on a span clears scrolled; ACTION_UP
     * on a span clicks the first one found unless a scroll happened. It always returns false, so
     * onTouchEvent still receives the event.
     */
    private class TagTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TextView widget = (TextView) v;
            Object text = widget.getText();
            if (text instanceof Spanned) {
                Spanned buffer = (Spanned) text;
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // getOffsetForHorizontal snaps to the nearest offset, so without this check a
                    // touch in the empty area right of a line would hit the span at the line's
                    // end.
                    if (x > layout.getLineRight(line)) return false;
                    ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                    if (links.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            if (!scrolled) {
                                links[0].onClick(widget);
                            }
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            scrolled = false;
                        }
                    }
                }
            }
            return false;
        }
    }
}
