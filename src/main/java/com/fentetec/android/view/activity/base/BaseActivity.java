/*
 * Base for the app's activities. It locks the screen to portrait, wraps the context with ViewPump,
 * and supplies an empty click handler that subclasses override after registering themselves as
 * listeners. It also provides a beep-and-vibrate helper and a single progress overlay. The beep
 * player is built once by initBeepSound, rewound by its completion listener so start can replay
 * it, and released in onDestroy.
 */
package com.fentetec.android.view.activity.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.fentetec.android.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "BaseActivity";

    public static final long VIBRATE_DURATION = 200L;
    public static final float BEEP_VOLUME = 1.0f;

    /**
     * Null until initBeepSound succeeds, and reset to null if loading the sound fails.
     */
    MediaPlayer mMediaPlayer;
    KProgressHUD mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) mMediaPlayer.release();
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Does nothing when a player already exists, so repeated calls reuse one prepared player.
     */
    public void initBeepSound() {
        if (mMediaPlayer == null) {
            // play on the music stream
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(mBeepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.tick);
            try {
                mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // MediaPlayer allows the descriptor to be closed as soon as setDataSource returns.
                file.close();
                mMediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mMediaPlayer.prepare();
            } catch (IOException e) {
                // Dropping the player on failure makes playBeepSoundAndVibrate skip the sound and
                // only vibrate.
                mMediaPlayer = null;
            }
        }
    }

    public void playBeepSoundAndVibrate() {
        // Null when initBeepSound was never called or failed.
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }

        // A missing vibrator service or a failed vibrate call is caught here, so the beep path
        // does not throw.
        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(VIBRATE_DURATION);
        } catch (Exception e) {
            // No Vibrator
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener mBeepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer player) {
            player.seekTo(0);
        }
    };

    /**
     * At most one overlay is kept. A new HUD is built only when none is showing, and hiding
     * dismisses it and clears the reference so the next show builds a fresh one. It is not
     * cancellable, so the caller must hide it, as every shown network callback does.
     */
    public synchronized void showProgressDialog(boolean show) {
        if (show) {
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = KProgressHUD.create(this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(false)
                        .setBackgroundColor(getResources().getColor(R.color.colorBlack))
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();
            }
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    public BaseActivity getBaseActivity() {
        return this;
    }
}
