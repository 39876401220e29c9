/*
 * Plays an animated image file with android.graphics.Movie. loadMovie reads and decodes the file
 * on a background thread and installs the result on the UI thread. From then on onDraw draws the
 * frame for the elapsed time and keeps invalidating until the play limit is passed. The fields
 * movie, duration, playLimit and startTime are set together on the UI thread. reset clears them,
 * so onDraw falls back to plain ImageView drawing, for example of a placeholder.
 */
package com.skplanet.ec2sdk.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TalkPlusImageView extends ImageView {
    Movie movie;

    private long startTime;

    String path;

    /**
     * Total milliseconds to play, or -1 for no limit; set to duration times the requested count.
     */
    long playLimit;

    /**
     * Movie length in milliseconds; 0 makes onDraw draw only the first frame.
     */
    long duration = -1;

    private Boolean keepAspect = false;

    private void drawFrame(Canvas canvas, int frameDisplayTime) {
        canvas.save();
        movie.setTime(frameDisplayTime);

        // Each axis is scaled separately to fill the view: a 100x50 movie in a 300x300 view gets 3
        // and 6, so the aspect ratio is not kept while drawing.
        float scaleX = (float) getWidth() / (float) movie.width();
        float scaleY = (float) getHeight() / (float) movie.height();

        canvas.scale(scaleX, scaleY);
        movie.draw(canvas, 0, 0);
        canvas.restore();
    }


    private boolean shouldContinue(long frameDisplayTime) {
        // -1 means loop without end.
        if (playLimit == -1) {
            return true;
        }

        // Example: a duration of 800 and a count of 3 give a limit of 2400, so redraw requests
        // stop once more than 2400 ms have passed.
        if (frameDisplayTime > playLimit) {
            return false;
        }

        return true;
    }

    public TalkPlusImageView(Context context) {
        this(context, null);
    }

    public TalkPlusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setLayerType exists from API 11 on; the software layer gives onDraw a software
            // canvas for Movie.draw.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    private byte[] readAll(InputStream input) {
        ByteArrayOutputStream output = new ByteArrayOutputStream(1 << 10);
        byte[] buffer = new byte[1024];

        try {
            int bytesRead;
            while ((bytesRead = input.read(buffer)) >= 0) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException | java.lang.OutOfMemoryError e) {
            return null;
        }
        return output.toByteArray();
    }

    public void setKeepAspect(Boolean aspect) {
        this.keepAspect = aspect;
    }

    public void reset() {
        this.movie = null;
        this.startTime = 0;
        // An empty path means the next loadMovie with any real path loads again.
        this.path = "";
        this.playLimit = 0;
        this.duration = 0;
    }

    public boolean loadMovie(final String filePath, final int count) {
        // Returns false only for a null path; true does not mean the file loaded, because loading
        // finishes later.
        if (filePath == null) return false;

        // The same path as the one already loading or shown loads nothing new.
        if (!filePath.equals(this.path)) {
            // Cleared and claimed on the calling UI thread, so onDraw never sees the movie change
            // under it, and an older load that ends last is not shown.
            reset();
            path = filePath;
            new Thread() {
                @Override
                public void run() {
                    File file = new File(filePath);

                    try (FileInputStream is = new FileInputStream(file)) {
                        byte[] b = readAll(is);
                        if (b != null) {
                            final Movie decoded = Movie.decodeByteArray(b, 0, b.length);
                            // Handed back to the UI thread, which alone sets the movie fields.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!filePath.equals(path)) return;
                                    movie = decoded;
                                    // decodeByteArray can return null; movie then stays null and
                                    // onDraw uses the ImageView drawing.
                                    duration = (movie != null) ? movie.duration() : 0;
                                    // A count of -1 keeps looping; any other count limits play to
                                    // that many whole passes.
                                    playLimit = (count == -1) ? -1 : duration * count;
                                    // Elapsed play time is measured from this moment.
                                    startTime = System.currentTimeMillis();
                                    invalidate();
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No movie yet, or one cleared by reset: draw as an ordinary ImageView.
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }

        if (this.duration > 0) {
            // Wraps the elapsed time into the movie: 2500 ms into an 800 ms movie gives frame time
            // 100.
            int frameDisplayTime = (int) ((System.currentTimeMillis() - startTime) % duration);
            drawFrame(canvas, frameDisplayTime);
            // The limit is checked against the whole time played, not the wrapped frame time.
            if (shouldContinue(System.currentTimeMillis() - startTime)) {
                // Once redraws stop, the last drawn frame stays on screen.
                invalidate();
            }
        } else {
            // Drawn once at time 0 with no further invalidate.
            drawFrame(canvas, 0);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.keepAspect && movie != null) {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int movieWidth = movie.width();
            // Height follows the measured width: a 200x100 movie at width 540 measures 270, and
            // the height spec is not consulted.
            int measuredHeight = (int) Math.floor((movie.height() * ((double)measuredWidth/movieWidth)));

            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setAnimatedDrawable(String filePath) {
        // Passing -1 loops the animation without end.
        this.loadMovie(filePath, -1);
    }
}
