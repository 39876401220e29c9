/*
 * Plays a TalkPlusVideoView and returns its playback state to the caller. onCreate starts the
 * video playing or paused from the "play_state" extra. Both exits, a media-controller click and
 * the back key, go through finishWithResult.
 */
package com.skplanet.ec2sdk.activity;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.skplanet.ec2sdk.view.video.TalkPlusMediaController;
import com.skplanet.ec2sdk.view.video.TalkPlusVideoView;

public class VideoActivity extends FragmentActivity {

    TalkPlusVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_video);

        videoView = findViewById(ViewIds.videopopup);
        // A missing extra counts as true, so playback starts unless the caller passes false.
        boolean state = getIntent().getBooleanExtra("play_state", true);
        if(state)
            videoView.playVideo();
        else
            videoView.pauseVideo();

        videoView.getMediaController().setFulltScreenButtonIcon(DrawableRes2.tp_bt_player_out);
        videoView.setOnMediaControlerListener(new TalkPlusMediaController.OnMediaControlerListener() {
            @Override
            public void onClick(View v) {
                // Only the close button sets click_close to true; any other click through this
                // listener still ends the activity.
                if (v.getId() == ViewIds.button_close) {
                    finishWithResult(true);
                } else {
                    finishWithResult(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
        super.onBackPressed();
    }
    /**
     * Stops the video before reading getPlayState, then returns play_state and click_close with
     * result code 200 and finishes.
     */
    private void finishWithResult(boolean flag) {
        videoView.stopVideo();
        Intent intent = new Intent();
        intent.putExtra("play_state", videoView.getPlayState());
        intent.putExtra("click_close", flag);
        setResult(200, intent);
        finish();
    }
}
