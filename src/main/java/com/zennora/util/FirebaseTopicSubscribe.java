/*
 * Manages this device's subscription to two Firebase Cloud Messaging topics for doctors, one
 * general and one Android-specific. Each subscription is requested asynchronously, and a failure
 * is logged as an analytics event specific to that topic, together with the caller's tag.
 */
package com.zennora.util;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zennora.util.analytics.EventLogger;

public class FirebaseTopicSubscribe {

    public static void subscribeDoctor(Context context, String tag) {
        subscribe(context, "doctors_dev", EventLogger.Event.error_al_sobrescribirse_al_topic_de_medicos, tag);
        subscribe(context, "doctors_dev_android", EventLogger.Event.error_al_sobrescribirse_al_topic_de_medicos_en_android,tag);
    }

    public static void unsubscribe() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("doctors_dev");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("doctors_dev_android");
    }

    /**
     * Only failed subscriptions are logged; successes produce no event, and the last log argument
     * is passed as an empty string.
     */
    private static void subscribe(final Context context, String topic, final EventLogger.Event eventType, final String tag) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                EventLogger.get().log(context,eventType , tag, "");
            }
        });
    }
}
