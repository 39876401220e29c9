/*
 * Shows a photo in an ImageView with a crop box drawn over it, lets the user resize or move that
 * box by touch, and then cuts the matching region out of the full-size bitmap. setBitmap or a
 * handler message calls layoutImage, which measures the view, works out the on-screen bounds of
 * the image, puts the box over all of it (or centers a box of the locked ratio) and adds the
 * overlay view to the activity. onTouch edits the shared box fields left, top, right and bottom,
 * and the overlay redraws from them. applyCrop maps the box back to bitmap pixels through
 * computeDisplayRect and the TransformState, then saves the result and reports it through both
 * callbacks.
 */
package com.skplanet.ec2sdk.view.imageedit;

import app.res.ColorResources;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;
import app.util.DimenUtils;
import app.util.ImageUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.skplanet.ec2sdk.activity.ImageEditActivity;
import com.skplanet.ec2sdk.view.PhotoViewer.LoadCallback;
import com.skplanet.ec2sdk.view.gallery.album.BitmapUtils;
import com.skplanet.ec2sdk.view.gallery.cache.ImageCacheManager;

public class CropFragment extends Fragment implements View.OnTouchListener {

    /**
     * Cleared at the end of applyCrop's posted work; nothing in this class sets it.
     */
    boolean busy;

    private FragmentActivity activity;
    /**
     * Null until the overlay has been added to the activity; onDestroyView resets it so the next
     * layout adds the overlay again.
     */
    RelativeLayout.LayoutParams layoutParams;

    float padding;

    Paint strokePaint;
    Paint backgroundPaint;
    CropOverlayView overlayView;

    private UiHandler handler = new UiHandler();

    int viewWidth ;
    int viewHeight ;


    /**
     * Distance from the touch point to each edge of the box, recorded on ACTION_DOWN inside the
     * box, so a move keeps the box size while it follows the finger.
     */
    float dragOffsetLeft ;
    float dragOffsetRight;
    float dragOffsetTop;
    float dragOffsetBottom;

    float bitmapWidth;
    float bitmapHeight;
    /**
     * Filled from the fit-to-view sizes in layoutImage only long enough to derive minSize, then
     * replaced by the width and height of the image's on-screen bounds.
     */
    float scaledWidth;
    float scaledHeight ;

    private TransformState transform;

    /**
     * Multipliers from bitmap pixels to screen pixels, first for x and second for y; onCreateView
     * starts them at (1, 1) and setScale replaces them.
     */
    private Pair<Float, Float> scaleFactors;

    private View rootView;
    private Bitmap bitmap;
    private Bitmap previewBitmap;
    /**
     * Set to 17dp in onCreateView and subtracted when placing the side handles along the box
     * edges.
     */
    private int handleOffset;
    /**
     * Touch areas for the bottom, left and top-right handles; onDraw refills them each frame, so
     * hitTest sees the last drawn position.
     */
    private Rect heightHandleRect;
    private Rect widthHandleRect;
    private Rect centerHandleRect;



    private SaveCallback callback;
    private int position;
    String filePath;

    /**
     * When true, the box keeps height divided by width equal to aspectRatio and the two side
     * handles are neither drawn nor used.
     */
    boolean lockedRatio = false;
    float aspectRatio;

    /**
     * The crop box in overlay coordinates; onDraw, hitTest and applyCrop all read these fields.
     */
    float left;
    float top;
    float right;
    float bottom;

    /**
     * On-screen bounds of the displayed image, centered in the ImageView's parent; every drag is
     * clamped against them.
     */
    float minLeft;
    float minTop;
    float maxRight;
    float maxBottom;
    private ImageView imageView;
    private ImageBinder binder;
    private boolean cropDisabled;
    private boolean dragging;
    private boolean forcedCrop;

    /**
     * Smallest box side in screen pixels, set in layoutImage and enforced by clampEdges and the
     * locked corner drag.
     */
    int minSize = 0;

    /**
     * Bits from hitTest: 1 left, 2 right, 4 top, 8 bottom, 16 move the whole box, 0 nothing.
     */
    int dragMode = 0;

    /**
     * Records how the image sits on screen so applyCrop can turn a screen rectangle into bitmap
     * pixels. computeDisplayRect writes scaleX and scaleY as the displayed image's width and
     * height in pixels (not ratios) and the offsets as its screen origin; rotation is read to
     * choose the mapping.
     */
    public class TransformState {
        private float scaleY;
        private float scaleX;
        private float offsetY;
        private int rotation;

        public float getScaleY() {
            return this.scaleY;
        }

        public float getScaleX() {
            return this.scaleX;
        }

        public float getOffsetY() {
            return this.offsetY;
        }

        public int getRotation() {
            return this.rotation;
        }

        public float getOffsetX() {
            return this.offsetX;
        }

        public void resetRotation() {
            this.rotation = 0;
        }

        public void setScaleY(float scaleY) {
            this.scaleY = scaleY;
        }

        public void setScaleX(float scaleX) {
            this.scaleX = scaleX;
        }

        public void setOffsetY(float offsetY) {
            this.offsetY = offsetY;
        }

        public void setOffsetX(float offsetX) {
            this.offsetX = offsetX;
        }

        private float offsetX;
        public TransformState() {
            this.rotation = 0;
            this.scaleX = 0.0f;
            this.scaleY = 0.0f;
            this.offsetX = 0.0f;
            this.offsetY = 0.0f;
        }
    }

    /**
     * Runs on the main looper, so handleMessage and posted layout work run on the UI thread.
     */
    private class UiHandler extends Handler {
        public UiHandler() {
            super(Looper.getMainLooper());
        }

        void attachActivity(ImageEditActivity value) {
        }

        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                // A message with what 0x21 and arg2 100 lays out the current bitmap again without
                // showing the overlay; other messages are ignored.
                case 0x21: {
                    switch (msg.arg2) {
                        case 100: {
                            CropFragment.this.layoutImage(CropFragment.this.bitmap, 0);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Full-screen view that dims everything outside the crop box and draws the box and its
     * handles; it also refreshes the hit rects that hitTest checks.
     */
    private class CropOverlayView extends View {

        private Rect selectionRect;

        private Bitmap heightHandleBitmap;
        private Bitmap widthHandleBitmap;
        private Bitmap sideHandleBitmap;
        private BitmapFactory.Options decodeOptions;

        public CropOverlayView(Context context) {
            super(context);
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            this.decodeOptions = new BitmapFactory.Options();
            this.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            heightHandleBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes2.tp_btn_height_picture_n);
            widthHandleBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes2.tp_btn_width_picture_n);
            sideHandleBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes2.tp_btn_sides_picture_n);
        }

        /**
         * Handle 100 is the bottom handle, 200 the left and 300 the top-right corner; each call
         * decodes a fresh resource bitmap for the pressed or normal look.
         */
        public void setHandleState(int handle, boolean pressed) {
            if (handle == 100) {
                heightHandleBitmap = BitmapFactory.decodeResource(getResources(),
                        pressed ? DrawableRes2.tp_btn_height_picture_p : DrawableRes2.tp_btn_height_picture_n);
            } else if (handle == 200) {
                widthHandleBitmap = BitmapFactory.decodeResource(getResources(),
                        pressed ? DrawableRes2.tp_btn_width_picture_p : DrawableRes2.tp_btn_width_picture_n);
            } else if (handle == 300) {
                sideHandleBitmap = BitmapFactory.decodeResource(getResources(),
                        pressed ? DrawableRes2.tp_btn_sides_picture_p : DrawableRes2.tp_btn_sides_picture_n);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {

            selectionRect = new Rect();
            selectionRect.set((int) left, (int) top, (int) right, (int) bottom);

            // Four rectangles cover the image area outside the box: full-height strips left and
            // right, then the parts above and below the box.
            canvas.drawRect(minLeft, minTop, left, maxBottom, backgroundPaint);
            canvas.drawRect(right, minTop, maxRight, maxBottom, backgroundPaint);
            canvas.drawRect(left, minTop, right, top, backgroundPaint);
            canvas.drawRect(left, bottom, right, maxBottom, backgroundPaint);
            canvas.drawRect(selectionRect, strokePaint);

            // 우측 셋틴 버튼
            canvas.drawBitmap(sideHandleBitmap, right - sideHandleBitmap.getWidth() / 2,
                top - sideHandleBitmap.getHeight() / 2, null);

            // Hit areas are the handle image grown by 5 pixels on each side so they are easier to
            // grab.
            heightHandleRect.set(
                (int) ((left + right) / 2.0f) - heightHandleBitmap.getWidth() / 2 - 5,
                (int) bottom - heightHandleBitmap.getHeight() / 2 - 5,
                (int) ((left + right) / 2.0f + heightHandleBitmap.getWidth() / 2) + 5,
                (int) (bottom + heightHandleBitmap.getHeight() / 2) + 5);

            widthHandleRect.set(
                (int) left - widthHandleBitmap.getWidth() / 2 - 5,
                (int) ((top + bottom) / 2.0f) - widthHandleBitmap.getHeight() / 2 - 5,
                (int) (left + widthHandleBitmap.getWidth() / 2) + 5,
                (int) ((top + bottom) / 2.0f) + widthHandleBitmap.getHeight() / 2 + 5);

            // The side handles are not drawn in locked mode, but their hit rects above are still
            // updated.
            if (!lockedRatio) {

                canvas.drawBitmap(heightHandleBitmap, (right + left) / 2.0f - handleOffset,
                    bottom - heightHandleBitmap.getHeight() / 2, null);

                canvas.drawBitmap(widthHandleBitmap, left - widthHandleBitmap.getWidth() / 2,
                    (bottom + top) / 2.0f - handleOffset, null);
            }

            // The top-right handle's hit area matches its drawn image exactly, with no extra
            // margin.
            int sideHandleLeft = (int) (right - sideHandleBitmap.getWidth() / 2);
            int sideHandleTop = (int) (top - sideHandleBitmap.getHeight() / 2);
            int sideHandleRight = sideHandleLeft + sideHandleBitmap.getWidth();
            int sideHandleBottom = sideHandleTop + sideHandleBitmap.getHeight();

            centerHandleRect.set(
                    sideHandleLeft,
                    sideHandleTop,
                    sideHandleRight,
                    sideHandleBottom);
        }
    }
    /**
     * Returns left and top as the start point but right and bottom as a width and height, matching
     * Bitmap.createBitmap's arguments. A negative start becomes 0; an overflowing extent is cut to
     * what remains. For bitmapWidth 1000, left 900 and width 200, 900 + 200 > 1000 so right
     * becomes 1000 - 900 = 100.
     */
    private Rect computeCropRect(float bitmapWidth, float bitmapHeight, int left, int top,
                                 int width, int height) {
        Rect cropRect = new Rect();
        if (left < 0) {
            cropRect.left = 0;
        } else {
            cropRect.left = left;
        }
        // The overflow test uses the caller's left, not the one clamped to 0 above.
        if (left + width > (int) bitmapWidth) {
            cropRect.right = (int) bitmapWidth - cropRect.left;
        } else {
            cropRect.right = width;
        }
        if (top < 0) {
            cropRect.top = 0;
        } else {
            cropRect.top = top;
        }
        if (top + height > (int) bitmapHeight) {
            cropRect.bottom = (int) bitmapHeight - cropRect.top;
        } else {
            cropRect.bottom = height;
        }
        return cropRect;
    }

    /**
     * Only ratio, the lock flag, position, forcedCrop and filePathOriginal are read back in
     * onCreateView; the filePath field is set through setFilePath instead.
     */
    public static CropFragment newInstance(int position, String fileName, String filePathRotate,
                                           String filePathOriginal, boolean isSquare, float ratio,
                                           boolean forceSquare) {
        CropFragment fragment = new CropFragment();
        Bundle args = new Bundle();
        args.putBoolean("uewRatio", isSquare);
        args.putFloat("ratio", ratio);
        args.putString("filePath", fileName);
        args.putString("filePathOriginal", filePathOriginal);
        args.putString("fileName", filePathRotate);
        args.putInt("position", position);
        args.putBoolean("forcedCrop", forceSquare);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Moves each edge named in flags to the touch coordinate, clamped between the image bounds and
     * the opposite edge minus minSize, handling one bit per pass until none remain. flags may
     * contain only bits 1, 2, 4 and 8; any other bit is never cleared and keeps the loop going.
     * For flag 1 with minLeft 20, right 500, minSize 30 and x 480, the range is 20 to 470, so left
     * becomes 470.
     */
    private void clampEdges(float x, float y, int flags) {

        float min = 0, max = 0, value = 0;
        while (flags != 0) {
            if ((flags & 1) != 0) {
                min = minLeft;
                max = right - minSize;
                value = x;
            } else if ((flags & 2) != 0) {
                min = left + minSize;
                max = maxRight;
                value = x;
            } else if ((flags & 4) != 0) {
                min = minTop;
                max = bottom - minSize;
                value = y;
            } else if ((flags & 8) != 0) {
                min = top + minSize;
                // The bottom limit is minTop plus scaledHeight, which layoutImage sets equal to
                // maxBottom.
                max = minTop + scaledHeight;
                value = y;
            }
            value = (value < min) ? min : (value > max) ? max : value;
            if ((flags & 1) != 0) {
                left = value;
                flags &= ~1;
            } else if ((flags & 2) != 0) {
                right = value;
                flags &= ~2;
            } else if ((flags & 4) != 0) {
                top = value;
                flags &= ~4;
            } else if ((flags & 8) != 0) {
                bottom = value;
                flags &= ~8;
            }
        }
    }

    /**
     * Maps the crop box into the unrotated image's screen frame and stores the displayed image
     * size and origin in transform. Returns null until both the ImageView and the bitmap exist,
     * and applyCrop stops in that case.
     */
    private RectF computeDisplayRect() {
        RectF displayRect = new RectF();

        if (imageView == null || bitmap == null) {
            return null;
        }

        // At 90 or 270 degrees the bitmap's width and height swap on screen, so scaleX takes the
        // vertical extent and scaleY the horizontal one.
        if (transform.getRotation() == 90 || transform.getRotation() == 270) {
            float centerHorizontal = ((RelativeLayout) imageView.getParent()).getWidth() / 2.0f;
            float centerVertical = ((RelativeLayout) imageView.getParent()).getHeight() / 2.0f;
            float leftStart = centerHorizontal - (bitmap.getHeight() * scaleFactors.first / 2.0f);
            float topStart = centerVertical - (bitmap.getWidth() * scaleFactors.second / 2.0f);
            float leftEnd = centerHorizontal + (bitmap.getHeight() * scaleFactors.first / 2.0f);
            float topEnd = centerVertical + (bitmap.getWidth() * scaleFactors.second / 2.0f);
            transform.setScaleX(topEnd - topStart);
            transform.setScaleY(leftEnd - leftStart);

        } else {
            float centerHorizontal = ((RelativeLayout) imageView.getParent()).getWidth() / 2.0f;
            float centerVertical = ((RelativeLayout) imageView.getParent()).getHeight() / 2.0f;
            float leftStart = centerHorizontal - (bitmap.getWidth() * scaleFactors.first / 2.0f);
            float topStart = centerVertical - (bitmap.getHeight() * scaleFactors.second / 2.0f);
            float leftEnd = centerHorizontal + (bitmap.getWidth() * scaleFactors.first / 2.0f);
            float topEnd = centerVertical + (bitmap.getHeight() * scaleFactors.second / 2.0f);
            transform.setScaleX(leftEnd - leftStart);
            transform.setScaleY(topEnd - topStart);

        }

        switch (transform.getRotation()) {
            case 90: {
                // Each rotation reflects the box against the right or bottom bound so its edges
                // are measured from the corner that was the image's top-left before rotating.
                displayRect.set(top, maxRight - right, bottom, maxRight - left);
                transform.setOffsetX(minTop);
                transform.setOffsetY(0.0f);
                break;
            }
            case 180: {
                displayRect.set(maxRight - right, maxBottom - bottom, maxRight - left, maxBottom
                        - top);
                transform.setOffsetX(0.0f);
                transform.setOffsetY(0.0f);
                break;
            }
            case 270: {
                displayRect.set(maxBottom - bottom, left, maxBottom - top, right);
                transform.setOffsetX(0.0f);
                transform.setOffsetY(minLeft);
                break;
            }
            // At 0 degrees the box is used as is; for a 2000-pixel-wide bitmap shown 1000 pixels
            // wide at minLeft 40, a box left of 290 later maps to bitmap x 2000 * 250 / 1000 =
            // 500.
            case 0: {
                displayRect.set(left, top, right, bottom);
                transform.setOffsetX(minLeft);
                transform.setOffsetY(minTop);
                break;
            }
        }

        return displayRect;
    }

    /**
     * The result becomes dragMode. The bottom handle returns 8, the left handle returns 1, the
     * corner handle returns 6 (top and right), the inside of the box returns 16, and anything
     * else returns 0. Handles are checked before the
     * interior, so a handle overlapping the box wins. Both hit rects are filled in onDraw, so they
     * reflect the last frame drawn.
     */
    public int hitTest(float mx, float my) {
        // Besides choosing the mode, a hit on the bottom or left handle switches that handle to
        // its pressed image; the corner's pressed image is set on the first move instead.
        if (heightHandleRect.contains((int) mx, (int) my)) {
            overlayView.setHandleState(100, true);
            return 8;
        } else if (widthHandleRect.contains((int) mx, (int) my)) {
            overlayView.setHandleState(200, true);
            return 1;
        } else if (centerHandleRect.contains((int) mx, (int) my)) {
            return 6;
        } else if (mx < right && mx > left && my < bottom && my > top) {
            return 16;
        }
        return 0;
    }

    /**
     * Moves the box with the touch, keeping its size, and pushes it back inside the image when it
     * would leave. Box width 200 dragged so right would be 1100 past maxRight 1040 gives right
     * 1040 and left 840.
     */
    private void moveCrop(float touchX, float touchY) {

        left = touchX + dragOffsetLeft;
        right = touchX + dragOffsetRight;
        top = touchY + dragOffsetTop;
        bottom = touchY + dragOffsetBottom;

        if (right > maxRight) {
            left = maxRight - dragOffsetRight + dragOffsetLeft;
            right = maxRight;
        } else if (left < minLeft) {
            left = minLeft;
            right = minLeft - dragOffsetLeft + dragOffsetRight;
        }

        // Vertical clamping uses minTop plus scaledHeight as the bottom bound, the same limit
        // clampEdges uses.
        if (bottom > minTop + scaledHeight) {
            top = minTop + scaledHeight - dragOffsetBottom + dragOffsetTop;
            bottom = minTop + scaledHeight;

        } else if (top < minTop) {
            top = minTop;
            bottom = minTop - dragOffsetTop + dragOffsetBottom;
        }
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Bitmap getPreviewBitmap() {
        // Falls back to the main bitmap when there is no preview; saveCrop works on whichever this
        // returns.
        return this.previewBitmap == null ? this.bitmap : this.previewBitmap;
    }

    public TransformState getTransform() {
        return this.transform;
    }

    public void hideOverlay() {
        overlayView.setVisibility(View.INVISIBLE);
    }

    /**
     * Takes the view size and image bounds as they are when the posted work runs, so the ImageView
     * is measured before they are read. A null bitmap, or a null imageView (as applyCrop leaves it
     * when closing), means nothing is laid out. Only state 1 shows and redraws the overlay.
     */
    public void layoutImage(final Bitmap bitmap, final int state) {
        if (bitmap == null)
            return;

        handler.post(new Runnable() {
            @Override public void run() {
                if (imageView == null)
                    return;

                try {
                    if (bitmap != null) {
                        bitmapWidth = bitmap.getWidth();
                        bitmapHeight = bitmap.getHeight();
                    }
                    padding = imageView.getPaddingTop();
                    viewWidth = imageView.getWidth() - (int) (padding * 2);
                    viewHeight = imageView.getHeight() - (int) (padding * 2);
                    int[] location = new int[2];
                    imageView.getLocationOnScreen(location);

                    scaledWidth = viewWidth;
                    scaledHeight = viewHeight;
                    // The overlay is added to the activity once, while layoutParams is null; with
                    // forcedCrop it gets the display width and the parent's height, otherwise the
                    // whole display size.
                    if (forcedCrop && layoutParams == null) {
                        Display mDisplay = ((WindowManager) activity
                            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                        layoutParams = new RelativeLayout.LayoutParams(mDisplay.getWidth(),
                            ((RelativeLayout) imageView.getParent()).getHeight());
                        activity.addContentView(overlayView, layoutParams);
                    }
                    if (layoutParams == null) {
                        layoutParams = new RelativeLayout.LayoutParams(
                            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                                .getDefaultDisplay().getWidth(),
                            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                                .getDefaultDisplay().getHeight());
                        activity.addContentView(overlayView, layoutParams);
                    }

                    if (bitmap != null) {

                        // Fits the bitmap into the view while keeping its shape, whether it must
                        // shrink or grow, by scaling along the side that overflows more. For
                        // bitmap 2000x1000 in view 1000x800, 1.25 < 2, so the width fills:
                        // 1000x500.
                        if (bitmapHeight > viewHeight || bitmapWidth > viewWidth) {
                            if (bitmapHeight / viewHeight >= bitmapWidth / viewWidth) {
                                scaledWidth = bitmapWidth * (viewHeight / bitmapHeight);
                                scaledHeight = viewHeight;
                            } else {
                                scaledHeight = bitmapHeight * (viewWidth / bitmapWidth);
                                scaledWidth = viewWidth;
                            }
                        } else if (bitmapHeight < viewHeight || bitmapWidth < viewWidth) {
                            if (bitmapHeight / viewHeight >= bitmapWidth / viewWidth) {
                                scaledWidth = bitmapWidth * (viewHeight / bitmapHeight);
                                scaledHeight = viewHeight;
                            } else {
                                scaledHeight = bitmapHeight * (viewWidth / bitmapWidth);
                                scaledWidth = viewWidth;
                            }
                        }
                    }
                    // minSize is the on-screen length of 100 bitmap pixels along the longer side:
                    // with the fit above, ceil(1000 / 2000 * 100) = 50. It is then capped so it
                    // never exceeds the fitted image.
                    if (bitmapWidth > bitmapHeight) {
                        minSize = (int) Math.ceil(scaledWidth / bitmapWidth * 100);
                    } else {
                        minSize = (int) Math.ceil(scaledHeight / bitmapHeight * 100);
                    }

                    if (minSize > scaledHeight)
                        minSize = (int) scaledHeight;
                    if (minSize > scaledWidth)
                        minSize = (int) scaledWidth;

                    View parent = (View) imageView.getParent();

                    // Bounds are the bitmap scaled by scaleFactors and centered in the parent,
                    // with width and height swapped at 90 or 270. Parent width 1080 and bitmap
                    // width 1000 at scale 1 give minLeft 40 and maxRight 1040.
                    if (transform.getRotation() == 90 || transform.getRotation() == 270) {
                        minLeft = (((RelativeLayout) imageView.getParent()).getWidth() - CropFragment.this.bitmap
                            .getHeight() * (scaleFactors.first)) / 2;
                        maxRight = (((RelativeLayout) imageView.getParent()).getWidth() + CropFragment.this.bitmap
                            .getHeight() * (scaleFactors.first)) / 2;
                        minTop = (((RelativeLayout) imageView.getParent()).getHeight() - CropFragment.this.bitmap
                            .getWidth() * (scaleFactors.second)) / 2;
                        maxBottom = (((RelativeLayout) imageView.getParent()).getHeight() + CropFragment.this.bitmap
                            .getWidth() * (scaleFactors.second)) / 2;

                    } else {
                        minLeft = (((RelativeLayout) imageView.getParent()).getWidth() - CropFragment.this.bitmap
                            .getWidth() * (scaleFactors.first)) / 2;
                        maxRight = (((RelativeLayout) imageView.getParent()).getWidth() + CropFragment.this.bitmap
                            .getWidth() * (scaleFactors.first)) / 2;
                        minTop = (((RelativeLayout) imageView.getParent()).getHeight() - CropFragment.this.bitmap
                            .getHeight() * (scaleFactors.second)) / 2;
                        maxBottom = (((RelativeLayout) imageView.getParent()).getHeight() + CropFragment.this.bitmap
                            .getHeight() * (scaleFactors.second)) / 2;
                    }

                    // Every layout starts with the box covering the whole image, which discards
                    // any box the user had set before.
                    left = minLeft;
                    right = maxRight;
                    top = minTop;
                    bottom = maxBottom;
                    scaledWidth = maxRight - minLeft;
                    scaledHeight = maxBottom - minTop;

                    // aspectRatio is height over width. If the full width at that ratio is at
                    // least the full height, the box takes the full height and a centered width;
                    // otherwise the full width and a centered height. Width 1000, height 500 and
                    // ratio 1 give a 500x500 box centered horizontally.
                    if (lockedRatio) {
                        if (scaledWidth * aspectRatio >= scaledHeight) {
                            top = minTop;
                            bottom = maxBottom;
                            left = (minLeft + maxRight) / 2 - scaledHeight / (aspectRatio * 2);
                            right = (minLeft + maxRight) / 2 + scaledHeight / (aspectRatio * 2);
                        } else {
                            left = minLeft;
                            right = maxRight;
                            top = (minTop + maxBottom) / 2 - scaledWidth * aspectRatio / 2;
                            bottom = (minTop + maxBottom) / 2 + scaledWidth * aspectRatio / 2;
                        }
                    }

                    if (overlayView != null && state == 1) {
                        overlayView.invalidate();
                        overlayView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setListener(CropListener listener) {

    }

    public void setScale(float x, float y) {
        scaleFactors = Pair.create(x, y);
    }

    /**
     * Writes the preview (or main) bitmap, rotated by the transform's rotation, to fileName.
     * Returns false when cropping is disabled, the source is recycled or the rotated copy cannot
     * be made. On every path that reaches the save, the source ends up recycled, either directly
     * or because it is the same object as target.
     */
    public boolean saveCrop(String fileName) {

    	Bitmap bm = this.getPreviewBitmap();
        synchronized (bm) {
            if (this.cropDisabled || bm.isRecycled()) {
                return false;
            }
            
            Bitmap target;
            Matrix matrix = new Matrix();
            matrix.setRotate(this.transform.getRotation());
            try {
                target = Bitmap.createBitmap(bm, 0, 0, this.getPreviewBitmap().getWidth(), this.getPreviewBitmap().getHeight(), matrix, true);
                
            } catch (OutOfMemoryError e) {
                // On running out of memory the image cache is cleared and a collection requested
                // before reporting failure, so a later attempt has room.
                ImageCacheManager.clearCache();
                System.gc();
                e.printStackTrace();
                return false;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }


            if (bm != target)
                bm.recycle();
            BitmapUtils.saveBitmap(target, fileName);
            target.recycle();
        }
        return true;
    }

    public void reloadImage(Context c, String filePath, final LoadCallback callback) {
        layoutImage(bitmap, 1);
    }

    public void disableCrop() {
        this.cropDisabled = true;
    }

    public void setCallback(SaveCallback callback) {
        this.callback = callback;
    }

    public void setBinder(ImageBinder binder) {
        this.binder = binder;
    }

    /**
     * Stores the bitmap and lays it out without showing the overlay; reloadImage is the call that
     * shows it.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage(bitmap, 0);
    }

    public void setFilePath(String string) {
        this.filePath = string;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Every field that onTouch, onDraw and layoutImage read is built here, so none of them may
        // run before the view is created.
        rootView = inflater.inflate(LayoutRes2.imageitem, null);

        imageView = (ImageView) rootView.findViewById(ViewIds.img_edit_main);

        imageView.post(new Runnable() {
            public void run() {

            }
        });

        this.scaleFactors = Pair.create(1.0f, 1.0f);

        Bundle arguments = getArguments();
        // The fragment needs arguments as built by newInstance; without them getArguments returns
        // null and this line fails.
        this.lockedRatio = arguments.getBoolean("uewRatio");
        this.aspectRatio = arguments.getFloat("ratio");
        this.position = arguments.getInt("position");
        this.forcedCrop = arguments.getBoolean("forcedCrop");
        String filePathOriginal = arguments.getString("filePathOriginal");
        activity = this.getActivity();
        handleOffset = DimenUtils.dpToPx(activity, 17);
        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(ContextCompat.getColor(getContext(), ColorResources.imageedit_paintboard_color));
        this.strokePaint.setStrokeWidth(DimenUtils.dpToPx(getActivity(), 4));

        // The hosting activity must be an ImageEditActivity or this cast throws.
        handler.attachActivity((ImageEditActivity) activity);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), ColorResources.imageedit_paint_background));

        // The overlay stays hidden until a layout with state 1; it is not part of rootView but is
        // added to the activity in layoutImage.
        overlayView = new CropOverlayView(activity);
        overlayView.setVisibility(View.GONE);
        new Rect();
        this.centerHandleRect = new Rect();
        this.heightHandleRect = new Rect();
        this.widthHandleRect = new Rect();
        overlayView.setOnTouchListener(this);
        this.transform = new TransformState();
        return rootView;
    }

    /**
     * Detaches the overlay from the activity and clears layoutParams so a recreated view adds a
     * fresh overlay instead of reusing the old parameters.
     */
    @Override
    public void onDestroyView() {
        if (overlayView != null && overlayView.getParent() != null) {
            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        }
        layoutParams = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // Releases both bitmaps when the fragment goes away; anything that still holds them
        // through getBitmap or getPreviewBitmap must not draw them afterward.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        if (this.previewBitmap != null && !this.previewBitmap.isRecycled()) {
            this.previewBitmap.recycle();
        }
        this.bitmap = null;
        this.previewBitmap = null;

        super.onDestroy();
    }

    /**
     * Only events on the overlay are handled and consumed; any other view, or one with the filter
     * list's id, returns false and lets the event pass on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        if (v.getId() != ViewIds.hlv_imgcrop_filter) {
            if (v == overlayView) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dragMode = hitTest(x, y);
                    // Only a press inside the box records edge offsets; handle presses resize from
                    // the raw touch point instead.
                    if (dragMode == 16) {
                        dragOffsetLeft = left - x;
                        dragOffsetRight = right - x;
                        dragOffsetTop = top - y;
                        dragOffsetBottom = bottom - y;
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    if (!lockedRatio) {
                        if (dragMode == 16) {
                            moveCrop(x, y);
                        } else {
                            // In free mode, touching the top-right handle during a move adds the
                            // top and right bits, so clampEdges moves both edges at once.
                            if (centerHandleRect.contains((int) x, (int) y) || dragging) {
                                overlayView.setHandleState(300, true);
                                dragMode |= 4;
                                dragMode |= 2;
                            }
                            clampEdges(x, y, dragMode);
                        }
                    }

                    else {

                        // In locked mode the top-right corner is dragged with bottom and left
                        // fixed; once it starts, dragging keeps it going even if the finger leaves
                        // the handle. Presses on the bottom or left handle cause no resize here.
                        if (centerHandleRect.contains((int) x, (int) y) || dragging) {
                            dragging = true;
                            overlayView.setHandleState(300, true);

                            // The new right edge follows from height over aspectRatio: with bottom
                            // 800, left 100, ratio 1.5 and y 500, right = 100 + 300 / 1.5 = 300.
                            if (y >= minTop && y <= bottom - minSize && maxRight >=
                                    left + ((bottom - y) / aspectRatio)) {

                                top = y;
                                right = left + ((bottom - y) / aspectRatio);
                                overlayView.invalidate();
                                return true;
                            } else if (y < minTop && maxRight >= left + ((bottom - y) / aspectRatio)) {
                                top = minTop;
                                right = left + ((bottom - minTop) / aspectRatio);
                                overlayView.invalidate();
                                return true;
                            } else if (y >= minTop && maxRight < left + ((bottom - y) / aspectRatio)) {
                                right = maxRight;
                                top = bottom - (right - left) * aspectRatio;
                            }
                        } else if (dragMode == 16) {
                            // Moves the whole box in locked mode with the same clamping as
                            // moveCrop, one axis at a time.
                            if (x + dragOffsetRight <= maxRight
                                    && x + dragOffsetLeft >= minLeft) {
                                left = x + dragOffsetLeft;
                                right = x + dragOffsetRight;
                            } else if (x + dragOffsetRight > maxRight) {
                                left = maxRight - dragOffsetRight + dragOffsetLeft;
                                right = maxRight;
                            } else if (x + dragOffsetLeft < minLeft) {
                                left = minLeft;
                                right = minLeft - dragOffsetLeft + dragOffsetRight;
                            }

                            if (y + dragOffsetBottom <= minTop + scaledHeight
                                    && y + dragOffsetTop >= minTop) {
                                top = y + dragOffsetTop;
                                bottom = y + dragOffsetBottom;
                            } else if (y + dragOffsetBottom > minTop + scaledHeight) {
                                top = minTop + scaledHeight - dragOffsetBottom
                                        + dragOffsetTop;
                                bottom = minTop + scaledHeight;
                            } else if (y + dragOffsetTop < minTop) {
                                top = minTop;
                                bottom = minTop - dragOffsetTop + dragOffsetBottom;
                            }
                        }
                    }
                    overlayView.invalidate();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    dragging = false;
                    overlayView.setHandleState(100, false);
                    overlayView.setHandleState(200, false);
                    overlayView.setHandleState(300, false);
                    overlayView.invalidate();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The binder must be set before the view is created; the bitmap passed may still be null
        // if setBitmap has not been called.
        this.binder.bindView(view, bitmap, position);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Hides the overlay, then on the ImageView's queue maps the box to bitmap pixels, cuts that
     * region out (rotated by the transform), makes it the current bitmap, saves it under the crop
     * temp path and notifies both callbacks. setCallback must have been called, and loadCallback
     * is passed a path under the copy path rather than the temp path.
     */
    public void applyCrop(final Context context, final LoadCallback loadCallback,
                          final boolean isViewClose) {

        overlayView.setVisibility(View.GONE);

        imageView.post(new Runnable() {

            @Override
            public void run() {

                RectF disPlayRect = computeDisplayRect();
                if (disPlayRect == null) {
                    return;
                }

                // Each box edge is offset from the image origin and divided by the displayed size,
                // giving a fraction of the bitmap; the bitmap size turns that into pixels.
                int x = (int) (bitmapWidth
                        * ((disPlayRect.left - transform.getOffsetX()) / transform.getScaleX()));
                int y = (int) (bitmapHeight
                        * ((disPlayRect.top - transform.getOffsetY()) / transform.getScaleY()));
                int width = (int) (bitmapWidth
                        * (Math.abs(disPlayRect.right - disPlayRect.left) / transform.getScaleX()));
                int height = (int) (bitmapHeight
                        * (Math.abs(disPlayRect.bottom - disPlayRect.top) / transform.getScaleY()));

                // An overflowing width or height is replaced by the full bitmap size;
                // computeCropRect then cuts it to what lies past the start point.
                if (x + width > bitmapWidth) {
                    width = (int) bitmapWidth;
                }
                if (y + height > bitmapHeight) {
                    height = (int) bitmapHeight;
                }

                Bitmap croppedBitmap;
                try {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(transform.getRotation());
                    Rect cropRect = computeCropRect(bitmapWidth, bitmapHeight, x, y, width, height);
                    croppedBitmap = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top,
                        cropRect.right, cropRect.bottom, matrix, true);
                    // When closing, the old bitmap is recycled and imageView cleared, so later
                    // layout requests do nothing.
                    if (isViewClose) {
                        if (bitmap != croppedBitmap) {
                            bitmap.recycle();
                        }
                        imageView = null;
                    }

                    bitmap = croppedBitmap;

                    BitmapUtils.saveBitmap(bitmap,
                        ImageUtil.getCropTempPath() + filePath);

                    callback.onSaved(ImageUtil.getCropTempPath() + filePath,
                        filePath);

                    // The saved bitmap already carries the rotation, so the transform goes back to
                    // 0 for what follows.
                    transform.resetRotation();

                    loadCallback.onLoaded(1,
                        ImageUtil.getCopy2Path() + filePath, null);

                } catch (OutOfMemoryError e) {
                    // Running out of memory abandons this crop and leaves the current bitmap as it
                    // was.
                    ImageCacheManager.clearCache();
                    System.gc();
                }
                busy = false;
            }
        });
    }

    /**
     * Receives the crop result: onSaved gets the temp path of the saved file and the plain
     * filePath.
     */
    public static interface SaveCallback {
        public void onSaved(String filePath, String filePathOriginal);

        public void onPageLoadFinished(int position, Bitmap bitmap);
    }

    public static interface CropListener {

    }

    /**
     * Called from onViewCreated to fill the inflated page with the bitmap and its page position.
     */
    public static interface ImageBinder {
        public void bindView(View view, Bitmap bitmap, int position);
    }

}
