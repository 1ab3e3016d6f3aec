// Stand-in for the OpenTok Android SDK's PublisherKit (see Session.java): the local camera and
// microphone, shown in a GLSurfaceView; turning video off or on reaches the stream's subscribers.
package com.opentok.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

public class PublisherKit {
    private final GLSurfaceView view;
    private boolean publishVideo = true, publishAudio = true;
    Stream stream;

    PublisherKit(Context context) {
        view = new GLSurfaceView(context);
    }

    public View getView() {
        return view;
    }

    public void setPublishVideo(boolean publishVideo) {
        if (this.publishVideo == publishVideo) return;
        this.publishVideo = publishVideo;
        if (stream == null) return;
        for (SubscriberKit subscriber : stream.subscribers) {
            if (subscriber.videoListener == null) continue;
            subscriber.session.post(() -> {
                if (publishVideo) subscriber.videoListener.onVideoEnabled(subscriber, "publishVideo");
                else subscriber.videoListener.onVideoDisabled(subscriber, "publishVideo");
            });
        }
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }
}
