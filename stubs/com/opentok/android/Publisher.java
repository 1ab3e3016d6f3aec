// Stand-in for the OpenTok Android SDK's Publisher (see Session.java): a PublisherKit on the
// device's cameras; there is no camera here, so cycling it only logs which one is in use.
package com.opentok.android;

import android.content.Context;
import android.util.Log;

public class Publisher extends PublisherKit {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Publisher build() {
            return new Publisher(context);
        }
    }

    private int cameraId = 1; // the front camera, as the SDK starts

    private Publisher(Context context) {
        super(context);
    }

    public void cycleCamera() {
        cameraId = 1 - cameraId;
        Log.d("OpenTok", "publisher camera " + cameraId);
    }
}
