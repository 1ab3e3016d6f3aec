// Stand-in for the OpenTok Android SDK's Stream (see Session.java): a published stream of a
// PublisherKit, whose audio and video follow the publisher's switches (what another party sees of them).
package com.opentok.android;

import java.util.ArrayList;
import java.util.List;

public class Stream {
    final PublisherKit publisher;
    final List<SubscriberKit> subscribers = new ArrayList<>();

    Stream(PublisherKit publisher) {
        this.publisher = publisher;
    }

    public boolean hasVideo() {
        return publisher.getPublishVideo();
    }

    public boolean hasAudio() {
        return publisher.getPublishAudio();
    }
}
