/*
 * An ImageView that shows either a static image or an animated Movie. setup reads the model's
 * "Style" into an IconStyle and applies layout. It then loads the "Value" uri, through
 * ImageLoader2 for GIF URLs and through Picasso otherwise. playFile, also reached through
 * setAnimatedDrawable, decodes a local file into a Movie on a worker thread and hands it to the UI
 * thread. onDraw then advances frames by wall-clock time and keeps invalidating until the play
 * limit runs out. When matchWidth is set and a movie is loaded, onMeasure sets the height to keep
 * the movie's aspect ratio.
 */
package com.skplanet.ec2sdk.cux.component.basic;

import app.res.DrawableRes2;
import app.util.DebugLog;
import app.util.ImageUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.skplanet.ec2sdk.cux.style.IconStyle;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.view.imageview.ImageLoader2;
import com.skplanet.ec2sdk.view.imageview.ImageRequestBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageTarget extends ImageView {
    /**
     * Movie length in milliseconds. It is 0 after reset or when the decoded movie reports no
     * length.
     */
    long duration = -1L;
    /**
     * Total time in milliseconds that the movie may keep animating, or -1 for no limit.
     */
    long maxPlayTime;
    Movie movie;
    private long startTime;
    String currentPath;
    JsonObject model;
    public IconStyle style;

    /**
     * When true and a movie is loaded, the measured height follows the movie's aspect ratio.
     */
    private Boolean matchWidth = false;

    public void setMatchWidth(Boolean fill) { this.matchWidth = fill; }

    public ImageTarget(Context context) {
        super(context);
        // Movie frames are drawn through a software layer rather than a hardware-accelerated one.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Clears the movie and its timing, so onDraw falls back to the normal image and the next
     * playFile call reloads even a previously shown path.
     */
    public void reset() {
        this.movie = null;
        this.startTime = 0L;
        this.currentPath = "";
        this.maxPlayTime = 0L;
        this.duration = 0L;
    }

    /**
     * Returns false only for a null path. True means a load was started or the path is already
     * current, not that decoding succeeded. Calling again with the current path does nothing, so
     * playback is not restarted.
     */
    public boolean playFile(final String path, final int loops) {
        if(path == null) return false;

        if(path.equals(currentPath) == false) {
            // Cleared and claimed on the calling UI thread, so onDraw never sees the movie change
            // under it, and only the latest path's movie is shown.
            reset();
            currentPath = path;
            // Decoding runs off the UI thread, and the movie is handed back to it with post.
            new Thread() {
                @Override
                public void run() {
                    File file = new File(path);
                    try (FileInputStream inputStream = new FileInputStream(file)) {
                        byte[] byteArray = readStream(inputStream);
                        if(byteArray != null) {
                            final Movie decoded = android.graphics.Movie.decodeByteArray(byteArray, 0, byteArray.length);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if(path.equals(currentPath) == false) return;
                                    movie = decoded;
                                    duration = (movie != null  ? movie.duration() : 0);
                                    // For example, a 1000 ms movie with loops 3 gives 3000 ms,
                                    // while loops -1 keeps -1, meaning it plays forever.
                                    maxPlayTime = (loops == -1 ? -1 : duration*loops);
                                    // Timing starts when the movie is shown, not when loading
                                    // began.
                                    startTime = System.currentTimeMillis();
                                    invalidate();
                                }
                            });
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }.start();
        }
        return true;
    }

    /**
     * Scales each axis independently to the view's size, so the movie is stretched unless the view
     * already has its aspect ratio.
     */
    private void drawFrame(Canvas canvas, int time) {
        canvas.save();
        movie.setTime(time);
        float scaleX = (float) getWidth() / movie.width();
        float scaleY = (float) getHeight() / movie.height();
        canvas.scale(scaleX, scaleY);
        movie.draw(canvas, 0.0F, 0.0F);
        canvas.restore();
    }

    /**
     * With maxPlayTime 3000, 2500 ms elapsed returns true and 3100 ms returns false.
     */
    private boolean isWithinPlayTime(long currentTime) {
        if(maxPlayTime == -1L) return true;
        if(currentTime > maxPlayTime) return false;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(movie == null) {
            super.onDraw(canvas);
            return;
        }

        if(duration > 0) {
            // Elapsed time wraps by duration to pick the frame: 2500 ms into a 1000 ms movie draws
            // the frame at 500 ms.
            int timePassed = (int)((System.currentTimeMillis() - startTime) % duration);
            drawFrame(canvas, timePassed);
            // The limit is checked against the whole time played, not the wrapped frame time.
            if(isWithinPlayTime(System.currentTimeMillis() - startTime)) {
                invalidate();
            }
        } else {
            // A zero-length movie draws its first frame and schedules no redraw.
            drawFrame(canvas, 0);
        }
    }

    /**
     * Reads the whole stream into memory in 1 KB chunks. It returns null if reading fails or runs
     * out of memory, and the caller then skips decoding.
     */
    private byte[] readStream(InputStream input) {
        ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int read;

        try {
            while((read = input.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
            }
        } catch(IOException | OutOfMemoryError ex) {
            return null;
        }
        return output.toByteArray();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (matchWidth && movie != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            double ratio = ((double) width / (double) movie.width());
            // Example: a measured width of 1080 for a 400x300 movie gives a ratio of 2.7 and a
            // height of 810.
            int height = (int) Math.floor(movie.height() * ratio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private String getUri() {
        if(this.model == null) return null;
        return this.model.getObject("Value").getString("uri");
    }

    private void applyLayout() {
        style.applyLayout(this);
    }

    private void loadImage() {
        IconStyle s = style;
        Context context = getContext();
        String url = getUri();

        // Replaces any padding from the style with the border width on every side, which keeps the
        // image inside the stroke drawn by applyBackground.
        if( s.borderWidth > 0)
            setPadding( s.borderWidth, s.borderWidth, s.borderWidth, s.borderWidth);
        DebugLog.log("url:"+url);
        if ( TextUtils.isEmpty(url) == false ) {
            // GIF URLs go through ImageLoader2 with a profile placeholder. Other URLs go through
            // Picasso, fitted and centre-cropped to the view, with fading turned off on SDK 16 and
            // below.
            if (ImageUtil.isGifFile(url)) {
                ImageRequestBuilder requestBuilder = ImageLoader2.getInstance(context.getApplicationContext()).load(url);
                requestBuilder.withPlaceholder(DrawableRes2.sample_profile);
                requestBuilder.intoTarget(this);
            } else {
                if (Build.VERSION.SDK_INT <= 16) {
                    RequestCreator requestCreator = Picasso.with(context.getApplicationContext()).load(url);
                    requestCreator.placeholder(DrawableRes2.img_placeholder_clear);
                    requestCreator.noFade();
                    requestCreator.fit();
                    requestCreator.centerCrop();
                    requestCreator.into(this);
                } else {
                    RequestCreator requestCreator = Picasso.with(context.getApplicationContext()).load(url);
                    requestCreator.placeholder(DrawableRes2.img_placeholder_clear);
                    requestCreator.fit();
                    requestCreator.centerCrop();
                    requestCreator.into(this);
                }
            }
        }
    }

    private void setupData(JsonObject data){
        this.model = data;
        JsonObject styleObj = this.model.getObject("Style");
        this.style = new IconStyle(styleObj);
    }

    public void setAnimatedDrawable(String path) {
        playFile(path, -1);
    }

    /**
     * The model must contain a "Style" object. Layout is applied before the load starts, and an
     * empty uri loads nothing.
     */
    public void setup(JsonObject data){
        this.setupData(data);
        applyLayout();
        loadImage();
    }
}
