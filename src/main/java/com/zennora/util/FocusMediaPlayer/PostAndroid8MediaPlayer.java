/*
 * Audio focus requests for Android 8 and later. One AudioFocusRequest is built in the constructor
 * and reused, so stop() abandons exactly the request that getAudioFocusRequestResult() made.
 */
package com.zennora.util.FocusMediaPlayer;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.O)
public class PostAndroid8MediaPlayer extends BaseFocusMediaPlayer {
    private AudioFocusRequest audioFocusRequest;

    PostAndroid8MediaPlayer(Context context, AudioManager.OnAudioFocusChangeListener audioFocusChangeListener) {
        super(context, audioFocusChangeListener);
        // Delayed gain is accepted, so the request may return AUDIOFOCUS_REQUEST_DELAYED and the
        // gain later arrives through the listener. The attributes come from the base class.
        audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(audioFocusChangeListener)
                .build();
    }

    @Override
    int getAudioFocusRequestResult() {
        return audioManager.requestAudioFocus(audioFocusRequest);
    }

    @Override
    public void stop() {
        int result = audioManager.abandonAudioFocusRequest(audioFocusRequest);
        // A failure is only logged; the caller carries on as if focus were released.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            Log.e("PostAndroid8MediaPlayer", ">>>>>>>>>>>>>>>>>>>>> FAILED TO ABANDON AUDIO FOCUS <<<<<<<<<<<<<<<<<<<<<<<<");
        }
    }
}
