/*
 * Common stop contract for the controller and both focus players, each of which gives up audio
 * focus on stop.
 */
package com.zennora.util.FocusMediaPlayer;

public interface FocusMediaPlayerInterface {
    void stop();
}
