/*
 * Plays the default ringtone on loop only while this app holds audio focus. start() asks the focus
 * player chosen in the constructor for focus. The result, and any later focus change, comes back
 * through onAudioFocusChange, which builds and starts a fresh MediaPlayer on gain and stops and
 * releases it on loss. playerIsPlaying tracks whether that player is running, so start() and
 * stop() can skip work.
 */
package com.zennora.util.FocusMediaPlayer;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;

public class FocusMediaPlayerController implements FocusMediaPlayerInterface, AudioManager.OnAudioFocusChangeListener {
    private MediaPlayer mediaPlayer;
    private BaseFocusMediaPlayer focusMediaPlayer;
    private Context context;
    private boolean playerIsPlaying;

    public FocusMediaPlayerController(Context context) {
        this.context = context;
        playerIsPlaying = false;

        // Android 8 (API 26) and later use the AudioFocusRequest API; older versions use the
        // legacy listener-based calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusMediaPlayer = new PostAndroid8MediaPlayer(context, this);
        } else {
            focusMediaPlayer = new PreAndroid8MediaPlayer(context, this);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Permanent and transient loss both tear the player down completely. Other values, such as
        // a loss that allows ducking, fall through and are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playerIsPlaying = false;
            return;
        }
        // A new player is built on each gain. If preparing it failed, the field is null and
        // playback is not started.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            prepareMediaPlayer(context);
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.start();
            playerIsPlaying = true;
        }
    }

    @Override
    public void stop() {
        // Focus is given up even when nothing is playing, so a request made by start() is released
        // even if playback never began.
        focusMediaPlayer.stop();
        if (!playerIsPlaying) {
            return;
        }
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        playerIsPlaying = false;
    }

    public void start() {
        if (playerIsPlaying)
            return;

        focusMediaPlayer.start();
    }

    /**
     * Loads the device's default ringtone with ringtone usage attributes and prepares it
     * synchronously. On an IOException the half-built player is released and the field is left
     * null, which callers check.
     */
    private void prepareMediaPlayer(Context context) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        try {
            mediaPlayer.setDataSource(context, alarmSound);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.setLooping(true);
    }
}
