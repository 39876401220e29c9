package com.skplanet.ec2sdk.view.video;

import app.res.LayoutRes2;
import app.res.ViewIds;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.json.JSONObject;

/**
 * Video popup with its own controls. The source, the seek setting and the position are kept for
 * the whole app, so the full-screen player (VideoActivity, started with no source) shows the same
 * video from the same point and the popup resumes where that one stopped.
 */
public class TalkPlusVideoView extends FrameLayout {

    private static String sourceUrl;
    private static boolean seekEnabled = true;
    private static int position;

    VideoView videoView;
    View initLayout;
    TalkPlusMediaController mediaController;

    private boolean playState;
    private boolean stopped;
    private JSONObject extras = new JSONObject();
    private VideoEventCallback eventCallback;

    public enum PopupSize {
        min, max
    }

    public interface VideoEventCallback {
        void onVideoEvent(JSONObject object);
    }

    public TalkPlusVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.tp_videopopup, this);

        videoView = (VideoView) findViewById(ViewIds.videoview);
        initLayout = findViewById(ViewIds.layout_init);
        mediaController = (TalkPlusMediaController) findViewById(ViewIds.media_controller);
        mediaController.setVideoView(this);

        findViewById(ViewIds.button_initplay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });

        // At the end the position goes back to the start, and the room hears the video's
        // callback, if it was given one.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playState = false;
                position = 0;
                mediaController.updatePausePlay();
                if (eventCallback != null && extras.length() > 0) {
                    eventCallback.onVideoEvent(extras);
                }
            }
        });

        if (sourceUrl != null) {
            videoView.setVideoURI(Uri.parse(sourceUrl));
            mediaController.setSeekEnabled(seekEnabled);
            initLayout.setVisibility(GONE);
        }
    }

    /**
     * A new source waits for the play button, from the start.
     */
    public void setSource(String url, boolean seekEnable) {
        sourceUrl = url;
        seekEnabled = seekEnable;
        position = 0;
        playState = false;

        mediaController.setSeekEnabled(seekEnable);
        videoView.setVideoURI(Uri.parse(url));
        stopped = false;
        initLayout.setVisibility(VISIBLE);
        mediaController.updatePausePlay();
    }

    public void setExtras(JSONObject options) {
        this.extras = options == null ? new JSONObject() : options;
    }

    public void setOnVideoEventCallback(VideoEventCallback callback) {
        this.eventCallback = callback;
    }

    public void setOnMediaControlerListener(TalkPlusMediaController.OnMediaControlerListener listener) {
        mediaController.setOnMediaControlerListener(listener);
    }

    public TalkPlusMediaController getMediaController() {
        return mediaController;
    }

    public void playVideo() {
        initLayout.setVisibility(GONE);
        // A stopped player has let its media go: open it again.
        if (stopped && sourceUrl != null) {
            videoView.setVideoURI(Uri.parse(sourceUrl));
            stopped = false;
        }
        if (!videoView.isPlaying()) {
            videoView.seekTo(position);
        }
        videoView.start();
        playState = true;
        mediaController.updatePausePlay();
    }

    public void pauseVideo() {
        if (videoView.isPlaying()) {
            position = videoView.getCurrentPosition();
        }
        videoView.pause();
        playState = false;
        mediaController.updatePausePlay();
    }

    /**
     * Keeps the position and the play state, so another player can take over from here.
     */
    public void stopVideo() {
        if (videoView.isPlaying()) {
            position = videoView.getCurrentPosition();
        }
        videoView.stopPlayback();
        stopped = true;
    }

    public boolean getPlayState() {
        return playState;
    }

    void seekTo(int millis) {
        position = millis;
        videoView.seekTo(millis);
    }

    /**
     * Hiding ends the video; showing leaves playback as it is.
     */
    public void setVisible(boolean visible) {
        if (!visible) {
            videoView.stopPlayback();
            stopped = true;
            sourceUrl = null;
            position = 0;
            playState = false;
        }
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The small popup is half size, anchored at the top right corner.
     */
    public void setPopupSize(PopupSize size) {
        float scale = size == PopupSize.min ? 0.5f : 1f;
        setPivotX(getWidth());
        setPivotY(0);
        setScaleX(scale);
        setScaleY(scale);
    }
}
