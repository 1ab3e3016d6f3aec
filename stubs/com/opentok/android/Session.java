// Stand-in for the OpenTok (Vonage Video) Android SDK, which can't run here: the served jar lacks
// classes its own Session needs, and video needs a camera, a renderer and Vonage's servers. Only the
// members CallActivity uses, with the SDK's names. Sessions with the same id in one process see each
// other's published streams; callbacks arrive on the main looper, as the SDK delivers them. A session
// hears onDisconnected after disconnect(), as in the SDK; here no connection is lost and no error
// reaches onError. The real VideoListener declares more callbacks, which nothing here would fire.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public static class Builder {
        private final String sessionId;

        /**
         * apiKey and context are ignored here; the SDK uses the key to reach its servers.
         */
        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }

    private static final Map<String, List<Session>> ROOMS = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String sessionId;
    private final List<Stream> streams = new ArrayList<>();
    private SessionListener listener;
    private boolean connecting;
    boolean connected;

    private Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.listener = listener;
    }

    /**
     * The token is never checked; the SDK refuses a token not made for this session.
     */
    public void connect(String token) {
        connecting = true;
        main.post(() -> {
            if (!connecting) return;
            room().add(this);
            connected = true;
            listener.onConnected(this);
            for (Session other : others()) {
                for (Stream stream : new ArrayList<>(other.streams)) post(() -> listener.onStreamReceived(this, stream));
            }
        });
    }

    public void disconnect() {
        for (Stream stream : new ArrayList<>(streams)) drop(stream);
        room().remove(this);
        if (connected) main.post(() -> listener.onDisconnected(this));
        connecting = connected = false;
    }

    public void publish(PublisherKit publisher) {
        Stream stream = new Stream(publisher);
        publisher.stream = stream;
        streams.add(stream);
        for (Session other : others()) other.post(() -> other.listener.onStreamReceived(other, stream));
    }

    public void subscribe(SubscriberKit subscriber) {
        subscriber.session = this;
        subscriber.getStream().subscribers.add(subscriber);
    }

    private void drop(Stream stream) {
        streams.remove(stream);
        stream.publisher.stream = null;
        for (Session other : others()) other.post(() -> other.listener.onStreamDropped(other, stream));
    }

    /** Runs a callback on the main looper if this session is still connected by then. */
    void post(Runnable callback) {
        main.post(() -> {
            if (connected) callback.run();
        });
    }

    private List<Session> others() {
        List<Session> others = new ArrayList<>(room());
        others.remove(this);
        return others;
    }

    private List<Session> room() {
        return ROOMS.computeIfAbsent(sessionId, id -> new ArrayList<>());
    }
}
