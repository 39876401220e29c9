/*
 * Shows one photo in an ImageView and moves it with an image matrix driven by pan, pinch and
 * double-tap gestures. init must run after the child views exist, and release drops every
 * reference. Each new image goes through fitImage, which sets the fit scale and centres the image;
 * pans and pinches build a candidate matrix and pass it to applyMatrix, which clamps translation
 * and scale, centres any dimension smaller than the view and commits the result. Double taps
 * animate between the fit scale and three times it through a main-looper handler that steps the
 * scale halfway each frame.
 */
package com.skplanet.ec2sdk.view.PhotoViewer;

import app.res.ChatConfig;
import app.res.DrawableRes2;
import app.res.ViewIds;
import app.util.ImageUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.skplanet.ec2sdk.activity.PhotoViewerActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;

public class PinchViewer extends RelativeLayout
        implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

    PhotoViewerActivity activity = null;
    ImageView photoView = null;
    ProgressBar progressBar = null;
    /**
     * imageMatrix is the working matrix given to the view; savedMatrix holds the last committed
     * state, which applyMatrix restores when a scale goes above 4.
     */
    Matrix imageMatrix = new Matrix();
    Matrix startMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private PointF touchPoint = new PointF();

    int scaledWidth, scaledHeight;
    int imageWidth, imageHeight;
    /**
     * Set only by onSizeChanged, so they are 0 until the first layout.
     */
    int viewWidth, viewHeight;
    /**
     * True from onScaleBegin until ACTION_UP; while it holds, onScroll ignores panning.
     */
    private boolean isScaling = false;
    /**
     * Scratch array for fitImage; zoomTo uses its own local copy.
     */
    float[] matrixValues = new float[9];

    public PinchViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setScaling(boolean isScaling) {
    }

    private void updateScaledSize() {
        imageMatrix.getValues(matrixValues);
        scaledWidth = (int)(imageWidth * matrixValues[Matrix.MSCALE_X]);
        scaledHeight = (int)(imageHeight * matrixValues[Matrix.MSCALE_Y]);
    }

    private void updateImageSize() {
        Drawable d = photoView.getDrawable();
        if (d != null) {
            imageWidth = d.getIntrinsicWidth();
            imageHeight = d.getIntrinsicHeight();
        }
    }

    /**
     * scale mirrors the X scale last committed by applyMatrix. fitScale is the fit set by
     * fitImage, the width fit for tall images.
     */
    float scale;
    float fitScale;

    /**
     * Only a tagged image is recycled: setBitmap tags with its path, while Picasso loads and the
     * placeholder clear the tag, so those bitmaps are left alone.
     */
    void recycleBitmap(ImageView imageView) {
        if (imageView.getTag() != null) {

            Drawable d = photoView.getDrawable();

            if (d instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                b.recycle();
            }

        }
    }

    public void hideProgress(boolean bHide) {
        if (progressBar != null) {
            progressBar.setVisibility( bHide ? View.INVISIBLE : View.INVISIBLE);
        }
    }

    public void fitImage() {
        if (photoView == null) {
            return;
        }

        // updateScaledSize loads the current matrix into matrixValues, so the entries not
        // overwritten below keep their current values.
        updateImageSize();

        updateScaledSize();

        // Before onSizeChanged the view size is 0, giving a fit of 0 until the size arrives and
        // onSizeChanged fits again.
        float scaleX = (float)viewWidth / imageWidth;
        float scaleY = (float)viewHeight / imageHeight;

        // A tall image (taller than the view and more than twice as high as wide) fills the width
        // and scrolls vertically. For example, 500x2400 in 1080x1920 gives 2.16, which is
        // 1080x5184. fitScale is the width fit here.
        if (viewHeight < imageHeight && imageHeight > (imageWidth * 2)) {
            // tall images are fitted to the view width
            fitScale = scaleX;
            matrixValues[Matrix.MSCALE_X] = scaleX;
            matrixValues[Matrix.MSCALE_Y] = scaleX;
            scaledWidth = (int)(imageWidth * matrixValues[Matrix.MSCALE_X]);
            scaledHeight = (int)(imageHeight * matrixValues[Matrix.MSCALE_Y]);
        } else {
            // Otherwise the smaller ratio fits the whole image; 1000x500 in 1080x1920 gives
            // min(1.08, 3.84) = 1.08, which is 1080x540.
            fitScale = Math.min(scaleX, scaleY);
            matrixValues[Matrix.MSCALE_X] = fitScale;
            matrixValues[Matrix.MSCALE_Y] = fitScale;
            scaledWidth = (int) (imageWidth * matrixValues[Matrix.MSCALE_X]);
            scaledHeight = (int)(imageHeight * matrixValues[Matrix.MSCALE_Y]);
        }

        // Centres a dimension that fits and pins one that overflows to the left or top edge;
        // 1080x540 in 1080x1920 gets X 0 and Y (1920 - 540) / 2 = 690.
        if (scaledWidth <= viewWidth) {
            matrixValues[Matrix.MTRANS_X] = centerOffset(viewWidth, scaledWidth);
        } else {
            matrixValues[Matrix.MTRANS_X] = 0;
        }

        if (scaledHeight <= viewHeight) {
            matrixValues[Matrix.MTRANS_Y] = centerOffset(viewHeight, scaledHeight);
        } else {
            matrixValues[Matrix.MTRANS_Y] = 0;
        }

        imageMatrix.setValues(matrixValues);

        // Saving the fit makes it the state applyMatrix falls back to if the next change scales
        // past 4.
        savedMatrix.set(imageMatrix);

        photoView.setImageMatrix(imageMatrix);
    }

    /**
     * Negative when the scaled size exceeds the view, which is why fitImage uses 0 in that case.
     */
    public float centerOffset(float viewSize, float scaledSize) {
        float remainSize = (viewSize - scaledSize);
        return remainSize / 2.0f;
    }

    public void init(PhotoViewerActivity activity) {
        // Fresh matrices and arrays let init run again after release has nulled them.
        imageMatrix = new Matrix();
        startMatrix = new Matrix();
        savedMatrix = new Matrix();
        matrixValues = new float[9];

        this.activity = activity;

        // Looks up children, so the layout must already be inflated.
        photoView = (ImageView) findViewById(ViewIds.imageView);
        progressBar = (ProgressBar) findViewById(ViewIds.loadOriginProgressBar);

        gestureDetector = new GestureDetector(this);
        gestureDetector.setOnDoubleTapListener(this);
        scaleDetector = new ScaleGestureDetector(getContext(), this);
    }

    public void loadPhoto(String photoUrl, int width, int height) {
        if (!TextUtils.isEmpty(photoUrl)) {
            // Caps the longer side at 640 while keeping the aspect ratio with integer division:
            // 1280x960 becomes 640x480 and 960x1920 becomes 320x640.
            if (width > 640 || height > 640) {
                if (width >= height) {
                    height = 640 * height / width;
                    width = 640;
                } else {
                    width = 640 * width / height;
                    height = 640;
                }
            }

            // A zero dimension becomes 640.
            if (height == 0) {
                height = 640;
            }

            if (width == 0) {
                width = 640;
            }

            // photoUrl serves as a cache key; only a cached file is loaded, otherwise the
            // placeholder is shown without fitting it.
            File f = new File( ImageUtil.getImageCachePath(photoUrl) );
            if(true == f.exists()){
                String uri = String.format("file:///%s", ImageUtil.getImageCachePath(photoUrl));
                Picasso p = Picasso.with(ChatConfig.getContext());

                RequestCreator creator = p.load(uri);
                creator.resize(width, height);
                // Picasso holds a Target only weakly, so keeping bitmapCallback in a field keeps
                // it alive until the load finishes.
                creator.into(bitmapCallback);
            } else {
                photoView.setImageResource(DrawableRes2.icon_thumbnail_default_photo);
                photoView.setTag(null);
            }
        }
    }

    public void release() {
        // Afterwards onTouchEvent skips the null detectors and zoomTo returns at once on the null
        // progress bar.
        this.clearImage();
        imageMatrix = null;
        startMatrix = null;
        savedMatrix = null;
        gestureDetector = null;
        scaleDetector = null;
        touchPoint = null;
        matrixValues = null;
        animHandler = null;
        progressBar = null;
        photoView = null;
        activity = null;
    }

    public void clearImage() {
        if (photoView != null) {
            Drawable d;
            if ((d = photoView.getDrawable()) != null) {
                // Detaching the callback stops the old drawable from calling back into the view.
                recycleBitmap(photoView);
                d.setCallback(null);
            }
            photoView.setImageBitmap(null);
            photoView.setImageDrawable(null);
            photoView.setTag(null);
            photoView.setImageMatrix(null);
        }
    }

    public void showDefaultImage() {
        if (photoView != null) {
            photoView.setImageResource(DrawableRes2.icon_thumbnail_default_photo);
            photoView.setTag(null);
            fitImage();
        }
    }

    public void setBitmap(String path, Bitmap image, int position) {
        if (image != null) {
            if (photoView != null) {
                photoView.setImageBitmap(image);
                // The path tag marks this bitmap for recycling by clearImage.
                photoView.setTag(path);
                fitImage();
            }
        }
    }

    private Target bitmapCallback = new Target() {

        @Override
        public void onPrepareLoad(Drawable arg0) {

        }

        @Override
        public void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom arg1) {
            if (b != null && photoView != null) {
                photoView.setImageBitmap(b);
                // Clearing the tag keeps clearImage from recycling a bitmap Picasso handed over.
                photoView.setTag(null);
                fitImage();
            }
        }
        @Override
        public void onBitmapFailed(Drawable arg0) {

        }
    };

    /**
     * Takes a candidate matrix, corrects it and commits it to savedMatrix, imageMatrix, scale and
     * the view; the caller's matrix also receives the corrected values.
     */
    public void applyMatrix(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);

        float[] oldValues = new float[9];
        Matrix oldMatrix = this.savedMatrix;

        // Returns without change after release or while no drawable is set.
        if (oldMatrix == null) {
            return;
        }

        oldMatrix.getValues(oldValues);

        Drawable drawable = photoView.getDrawable();

        if (drawable == null) {
            return;
        }

        int bitmapWidth = drawable.getIntrinsicWidth();
        int bitmapHeight = drawable.getIntrinsicHeight();

        int scaledWidth = (int)(bitmapWidth * values[Matrix.MSCALE_X]);
        int scaledHeight = (int)(bitmapHeight * values[Matrix.MSCALE_Y]);

        // Keeps the image edges from moving inside the view: translation stays between view size
        // minus scaled size and 0, so a 2160-wide image in a 1080-wide view can shift X only from
        // -1080 to 0.
        if (values[Matrix.MTRANS_X] < viewWidth - scaledWidth) {
            values[Matrix.MTRANS_X] = viewWidth - scaledWidth;
        }

        if (values[Matrix.MTRANS_Y] < viewHeight - scaledHeight) {
            values[Matrix.MTRANS_Y] = viewHeight - scaledHeight;
        }

        if (values[Matrix.MTRANS_X] > 0) {
            values[Matrix.MTRANS_X] = 0f;
        }

        if (values[Matrix.MTRANS_Y] > 0) {
            values[Matrix.MTRANS_Y] = 0f;
        }

        if (values[Matrix.MTRANS_X] == 0 && isScaling == false) {
            setScaling(false);
        }

        if (values[Matrix.MTRANS_X] + scaledWidth - viewWidth == 0) {
            setScaling(false);
        } else if (scaledWidth <= viewWidth && isScaling == false) {
            setScaling(false);
        }

        // A scale above 4 on either axis is rejected and the last committed scale and translation
        // come back.
        if (values[Matrix.MSCALE_X] > 4 || values[Matrix.MSCALE_Y] > 4) {
            values[Matrix.MSCALE_X] = oldValues[Matrix.MSCALE_X];
            values[Matrix.MSCALE_Y] = oldValues[Matrix.MSCALE_Y];
            values[Matrix.MTRANS_X] = oldValues[Matrix.MTRANS_X];
            values[Matrix.MTRANS_Y] = oldValues[Matrix.MTRANS_Y];
        }

        // An image that already fits the view is never shown below its natural size.
        if (bitmapWidth <= viewWidth && bitmapHeight <= viewHeight) {
            if (values[Matrix.MSCALE_X] < 1.0f) {
                values[Matrix.MSCALE_X] = 1.0f;
            }

            if (values[Matrix.MSCALE_Y] < 1.0f) {
                values[Matrix.MSCALE_Y] = 1.0f;
            }
        } else {
            // A larger image shrunk below the view on both axes snaps back to a fit: by width when
            // not taller than wide, by height otherwise, then by whichever axis still overflows;
            // 2000x1000 in 1080x1920 gets 0.54.
            if (scaledWidth < viewWidth && scaledHeight < viewHeight) {
                boolean isHeigh = bitmapWidth < bitmapHeight;
                if (isHeigh == false) {
                    values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float)viewWidth / bitmapWidth;
                }
                if (isHeigh) {
                    values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float)viewHeight / bitmapHeight;
                }

                int sw = (int)(bitmapWidth * values[Matrix.MSCALE_X]);
                int sh = (int)(bitmapHeight * values[Matrix.MSCALE_Y]);

                if (sw > viewWidth) {
                    values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float)viewWidth / bitmapWidth;
                }

                if (sh > viewHeight) {
                    values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float)viewHeight / bitmapHeight;
                }
            }
        }

        int edtedWidth = (int)(bitmapWidth * values[Matrix.MSCALE_X]);
        int edtedHeight = (int)(bitmapHeight * values[Matrix.MSCALE_Y]);

        // Centring uses the corrected scale and overrides the edge clamps above for any dimension
        // smaller than the view.
        if (edtedWidth < viewWidth) {
            values[Matrix.MTRANS_X] = viewWidth / 2.0f - edtedWidth / 2.0f;
        }

        if (edtedHeight < viewHeight) {
            values[Matrix.MTRANS_Y] = viewHeight / 2.0f - edtedHeight / 2.0f;
        }

        // onDoubleTapEvent compares this recorded scale with fitScale.
        scale = values[Matrix.MSCALE_X];
        matrix.setValues(values);
        this.savedMatrix.set(matrix);
        imageMatrix.set(matrix);
        photoView.setImageMatrix(imageMatrix);
    }

    /**
     * Runs on the main looper and gets the view from msg.obj, holding no reference of its own.
     * Each step moves the scale halfway from srcScale to dstScale, applies it and resends after 16
     * ms while the gap before the step is above 0.05; from 1 toward 3 the scales are 2, 2.5, 2.75,
     * 2.875, 2.9375, 2.96875 and 2.984375.
     */
    private static class AnimationHandler extends Handler {
        AnimationHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            PinchViewer view = (PinchViewer) msg.obj;
            if (view == null || msg.getData() == null) {
                return;
            }

            float srcScale = msg.getData().getFloat("srcScale");
            float dstScale = msg.getData().getFloat("dstScale");
            float imageTouchX = msg.getData().getFloat("imageTouchX");
            float imageTouchY = msg.getData().getFloat("imageTouchY");
            float pointX = msg.getData().getFloat("pointX");
            float pointY = msg.getData().getFloat("pointY");
            float finalX = msg.getData().getFloat("finalX");
            float finalY = msg.getData().getFloat("finalY");

            float fraction = 0.5f;

            float newScale = srcScale + ((dstScale - srcScale) * fraction);
            Matrix m = new Matrix();

            // Maps the image point under the focus to the interpolated screen point: move it to
            // the origin, scale, then translate.
            m.postTranslate(-imageTouchX, -imageTouchY);
            m.postScale(newScale, newScale);
            m.postTranslate(pointX + ((finalX - pointX) * fraction),
                    pointY + ((finalY - pointY) * fraction));

            view.applyMatrix(m);

            // Send message for further interpolation if needed.
            if (Math.abs(srcScale - dstScale) > 0.05) {
                Message message = Message.obtain(msg);
                // Only srcScale changes between steps; the translation is computed again from the
                // same point and final values.
                Bundle data = new Bundle(msg.getData());
                data.remove("srcScale");
                data.putFloat("srcScale", newScale);
                message.setData(data);
                sendMessageDelayed(message, 16);
            }
        }
    }

    private AnimationHandler animHandler = new AnimationHandler();

    /**
     * With animate the scale is an absolute target; without it, it is a factor applied to the
     * current matrix around the focus. Nothing happens while the progress bar is visible.
     */
    public void zoomTo(float scale, float focusX, float focusY, boolean animate) {
        if (progressBar == null) {
            return;
        }

        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        if (animate) {
            float[] matrixValues = new float[9];

            float[] viewPoint = new float[] { focusX, focusY };
            Matrix invert = new Matrix();
            imageMatrix.reset();
            imageMatrix.set(photoView.getImageMatrix());
            imageMatrix.getValues(matrixValues);

            // The inverse maps the focus point from view to image coordinates, giving the image
            // point that stays under the finger.
            imageMatrix.invert(invert);
            viewPoint[0] = focusX;
            viewPoint[1] = focusY;
            invert.mapPoints(viewPoint);

            float finalX = focusX;
            float finalY = focusY;

            // Zooming below the fit replaces the end point with one that centres the scaled
            // drawable in the view.
            if (scale < fitScale) {
                RectF rect = new RectF(photoView.getDrawable().getBounds());
                imageMatrix.reset();
                imageMatrix.postTranslate(-viewPoint[0], -viewPoint[1]);
                imageMatrix.postScale(scale, scale);
                imageMatrix.mapRect(rect);
                finalX = (photoView.getWidth() - rect.width()) / 2 - rect.left;
                finalY = (photoView.getHeight() - rect.height()) / 2 - rect.top;
            }

            Bundle data = new Bundle();
            data.putFloat("pointX", focusX);
            data.putFloat("pointY", focusY);
            data.putFloat("imageTouchX", viewPoint[0]);
            data.putFloat("imageTouchY", viewPoint[1]);

            data.putFloat("finalX", finalX);
            data.putFloat("finalY", finalY);
            data.putFloat("srcScale", matrixValues[Matrix.MSCALE_X]);
            data.putFloat("dstScale", scale);
            data.putLong("startTime", System.currentTimeMillis());
            data.putInt("duration", 200);

            Message message = new Message();
            message.setData(data);
            // The view travels in msg.obj because the handler is static.
            message.obj = this;
            animHandler.sendMessage(message);
        } else {
            Matrix m = imageMatrix;

            // Multiplies the working matrix in place; applyMatrix then corrects and commits it.
            m.postScale(scale, scale, focusX, focusY);

            applyMatrix(m);
        }
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        // A size change refits the current image to the new dimensions.
        this.viewWidth = w;
        this.viewHeight = h;

        fitImage();

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Every event feeds both detectors and is consumed; lifting the finger ends the pinch state so
     * panning works again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }

        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            isScaling = false;
        }

        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Snapshots the matrix and touch point at the start of each gesture.
        startMatrix.set(imageMatrix);
        touchPoint.set(event.getX(), event.getY());
        setScaling(true);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    /**
     * Scroll distances are previous minus current position, so negating them moves the image with
     * the finger.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isScaling == false) {
            imageMatrix.set(photoView.getImageMatrix());
            imageMatrix.postTranslate(-distanceX, -distanceY);
            applyMatrix(imageMatrix);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    /**
     * On the second tap's release, zooms back to fit when more than 0.1 above it, else to three
     * times it; with fitScale 1.08 a tap at fit goes to 3.24 and the next returns to 1.08.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float toScale = 0;

            if (scale - fitScale > 0.1) {
                toScale = fitScale;
            } else {
                toScale = fitScale * 3.0f;
            }

            zoomTo(toScale, event.getX(), event.getY(), true);
        }

        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (activity != null) {
            isScaling = false;
        }
        return false;
    }

    /**
     * scale is advanced by the pinch factor, but applyMatrix overwrites it with the committed
     * value when zoomTo applies that factor.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scale *= detector.getScaleFactor();
        zoomTo(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), false);
        return true;
    }

    /**
     * Entering the pinch stops onScroll from panning until ACTION_UP.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        isScaling = true;
        startMatrix.set(imageMatrix);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
    }
}
