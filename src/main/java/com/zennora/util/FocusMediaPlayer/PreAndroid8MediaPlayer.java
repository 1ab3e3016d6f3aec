/*
 * Audio focus requests for versions before Android 8, using the legacy AudioManager calls to
 * request full gain on the music stream.
 */
package com.zennora.util.FocusMediaPlayer;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class PreAndroid8MediaPlayer extends BaseFocusMediaPlayer {

    PreAndroid8MediaPlayer(Context context, AudioManager.OnAudioFocusChangeListener audioFocusChangeListener) {
        super(context, audioFocusChangeListener);
    }

    @Override
    int getAudioFocusRequestResult() {
        return audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void stop() {
        // The legacy abandon call identifies the request by its listener, so it must be the same
        // listener that requested focus; a failure is only logged.
        int result = audioManager.abandonAudioFocus(audioFocusChangeListener);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            Log.e("PreAndroid8MediaPlayer", ">>>>>>>>>>>>>>>>>>>>> FAILED TO ABANDON AUDIO FOCUS <<<<<<<<<<<<<<<<<<<<<<<<");
        }
    }
}
