/*
 * Requests and releases audio focus for the two SDK-specific players. The constructor resolves the
 * AudioManager and builds the audio attributes once. start() asks the subclass for a focus request
 * and forwards the result to the listener.
 */
package com.zennora.util.FocusMediaPlayer;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;

public abstract class BaseFocusMediaPlayer implements FocusMediaPlayerInterface {
    AudioManager audioManager;
    AudioAttributes audioAttributes;
    AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;


    BaseFocusMediaPlayer(Context context, AudioManager.OnAudioFocusChangeListener audioFocusChangeListener) {
        this.audioFocusChangeListener = audioFocusChangeListener;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // These attributes are used by the Android 8+ focus request only; the controller's
        // MediaPlayer sets its own ringtone attributes.
        this.audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
    }

    public void start() {
        // The request result is passed on as if it were a focus change. A granted result (1)
        // equals AUDIOFOCUS_GAIN, so the controller starts playback. A failed result (0) matches
        // no case the controller handles.
        audioFocusChangeListener.onAudioFocusChange(getAudioFocusRequestResult());
    }

    /** Used by subclass to give a specific implementation that suits to the respective SDK version. */
    abstract int getAudioFocusRequestResult();

}
