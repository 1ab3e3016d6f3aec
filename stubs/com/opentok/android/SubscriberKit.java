// Stand-in for the OpenTok Android SDK's SubscriberKit (see Session.java): another party's
// stream, shown in a GLSurfaceView; its listener hears when that party turns video off or on.
package com.opentok.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

public class SubscriberKit {

    public interface VideoListener {
        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);
    }

    private final Stream stream;
    private final GLSurfaceView view;
    VideoListener videoListener;
    Session session;

    SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        // No renderer is set, so the view stays blank, unlike the SDK's.
        this.view = new GLSurfaceView(context);
    }

    public Stream getStream() {
        return stream;
    }

    public View getView() {
        return view;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }
}
