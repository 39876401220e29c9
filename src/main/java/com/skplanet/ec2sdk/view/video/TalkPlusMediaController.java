/*
 * Builds the playback controls from an inflated layout and sends their events back to the owning
 * TalkPlusVideoView, which is set after construction through setVideoView; until then clicks,
 * seeks and progress refreshes do nothing. The pause button toggles play on the owner, while close
 * and full-screen go on to the registered listener, full-screen after stopping the video. A
 * self-posting Runnable keeps the seek bar and time labels current while the owner reports
 * playing, and it is removed when the view leaves the window.
 */
package com.skplanet.ec2sdk.view.video;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Controls over a TalkPlusVideoView: play/pause, progress with the times, and the close and
 * full-screen buttons. Only those last two reach the listener.
 */
public class TalkPlusMediaController extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Delay in milliseconds between progress refreshes while the video plays.
     */
    private static final int PROGRESS_INTERVAL = 500;

    ImageButton closeButton, fullscreenButton, pauseButton;
    SeekBar progressBar;
    TextView playTimeText, totalTimeText;

    /**
     * Null until setVideoView runs; each handler below checks it before use.
     */
    TalkPlusVideoView owner;
    OnMediaControlerListener listener;

    public interface OnMediaControlerListener {
        void onClick(View v);
    }

    /**
     * Runs once per post and posts itself again only while the owner plays, so after a pause the
     * loop ends with one last refresh showing the paused position.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (owner != null && owner.getPlayState()) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public TalkPlusMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.talkplus_media_controller, this);

        closeButton = (ImageButton) findViewById(ViewIds.button_close);
        fullscreenButton = (ImageButton) findViewById(ViewIds.button_fullscreen);
        pauseButton = (ImageButton) findViewById(ViewIds.button_pause);
        progressBar = (SeekBar) findViewById(ViewIds.mediaplayer_progress);
        playTimeText = (TextView) findViewById(ViewIds.textview_playtime);
        totalTimeText = (TextView) findViewById(ViewIds.textview_totaltime);

        closeButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
    }

    void setVideoView(TalkPlusVideoView owner) {
        this.owner = owner;
    }

    void setSeekEnabled(boolean enabled) {
        progressBar.setEnabled(enabled);
    }

    public void setFulltScreenButtonIcon(int resId) {
        fullscreenButton.setImageResource(resId);
    }

    public void setOnMediaControlerListener(OnMediaControlerListener listener) {
        this.listener = listener;
    }

    /**
     * The progress is followed only while the video plays.
     */
    void updatePausePlay() {
        boolean playing = owner != null && owner.getPlayState();
        pauseButton.setImageResource(playing ? DrawableRes2.tp_bt_player_pause : DrawableRes2.tp_bt_player_play);
        // Removing before posting keeps repeated calls from starting a second loop that would
        // refresh twice as often.
        removeCallbacks(progressUpdater);
        post(progressUpdater);
    }

    /**
     * The full-screen button carries the play state in its tag, and the video stops here keeping
     * its position, so the other player goes on from the same point.
     */
    @Override
    public void onClick(View v) {
        // Without an owner the click is dropped entirely, so the listener hears nothing either.
        if (owner == null) {
            return;
        }
        if (v.getId() == ViewIds.button_pause) {
            if (owner.getPlayState()) {
                owner.pauseVideo();
            } else {
                owner.playVideo();
            }
            return;
        }
        if (v.getId() == ViewIds.button_fullscreen) {
            v.setTag(Boolean.valueOf(owner.getPlayState()));
            owner.stopVideo();
        }
        // Only close and full-screen get here, since the pause branch returned above.
        if (listener != null) {
            listener.onClick(v);
        }
    }

    private void updateProgress() {
        if (owner == null) {
            return;
        }
        int duration = owner.videoView.getDuration();
        // The duration is zero or negative before the media is ready; skipping then avoids setting
        // the bar's maximum to zero.
        if (duration <= 0) {
            return;
        }
        int current = owner.videoView.getCurrentPosition();
        // The bar counts in milliseconds, so the progress a user drags to can go straight to
        // seekTo.
        progressBar.setMax(duration);
        progressBar.setProgress(current);
        playTimeText.setText(formatTime(current));
        totalTimeText.setText(formatTime(duration));
    }

    private static String formatTime(int millis) {
        // For example 125400 ms gives 125 s and "2:05"; minutes do not wrap into hours, so 3725 s
        // shows as "62:05". Locale.US keeps the digits ASCII.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress in updateProgress also lands here with fromUser false, so only a drag seeks
        // and refreshes never seek back into themselves.
        if (fromUser && owner != null) {
            owner.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the refresh loop so it does not go on posting after the view is gone.
        removeCallbacks(progressUpdater);
        super.onDetachedFromWindow();
    }
}
