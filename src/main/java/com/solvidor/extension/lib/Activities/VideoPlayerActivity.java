/*
 * Plays the video whose URI arrives as intent data, with standard media controls anchored to the
 * view. The activity finishes when playback completes, or when the alert shown after a playback
 * error is dismissed. The progress view is hidden once the player reports it is prepared.
 */
package com.solvidor.extension.lib.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.solvidor.infrastructure.i18n.Stringer;

public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * No setResult call is made in this class, so the calling fragment gets RESULT_CANCELED for
     * this request code.
     */
    public static void startForResult(Fragment fragment, Uri videoUri, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), VideoPlayerActivity.class);
        intent.setData(videoUri);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.video_player_layout);
        VideoView videoView = (VideoView) findViewById(ViewIds.video_player_video_view);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(getIntent().getData());
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                new AlertDialog.Builder(VideoPlayerActivity.this)
                        .setMessage("Error playing video")
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .setPositiveButton(Stringer.get("OK"), null)
                        .show();
                // Returning true marks the error as handled, so the completion listener does not
                // also run; finishing is left to the alert's dismiss callback.
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The progress indicator stays visible until the media is prepared.
                findViewById(ViewIds.video_player_video_progress).setVisibility(View.GONE);
            }
        });

    }
}
