/*
 * Turns each analytics event into a single Logcat info line through one lazily created shared
 * instance. All three log overloads end in Log.i: the key/value form wraps its pair in a map and
 * reuses the map form. The context given to initialize and to each log call is not used to build
 * the line.
 */
package com.zennora.util.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the app's analytics events. The analytics service is not part of this build: each event
 * and its values are written to Logcat.
 */
public class EventLogger {

    private static final String TAG = "EventLogger";
    private static EventLogger instance;
    private Context context;

    /**
     * The constant names are logged verbatim through name(), so renaming a constant changes the
     * logged text.
     */
    public enum Event {
        calificando_llamada, cancelando_llamada, cancelando_por_timeout_llamada, creando_llamada,
        desconectando_porque_no_empezo_la_llamada_despues_de_aceptar,
        diagnostico_enviado, dnd_enviado, doctor_cambiando_de_estado, doctor_recibe_llamadas_pendientes,
        enviando_diagnostico, error_abriendo_url, error_al_sobrescribirse_al_topic_de_medicos,
        error_al_sobrescribirse_al_topic_de_medicos_en_android, error_calificando_llamada,
        error_cancelando_llamada, error_cancelando_llamada_timeout, error_creando_llamada,
        error_enviando_diagnostico, error_enviando_dnd, error_rechazada_llamada_no_disponible,
        error_validando_llamada, llamada_calificada, llamada_cancelada, llamada_cancelada_timeout,
        llamada_creada, llamada_validada, llamanda_rechazada_no_disponible,
        rechazando_llamada_no_disponible, validando_llamada
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static EventLogger get() {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    private EventLogger() {}

    /**
     * Prefers the Application. When application is null, context must not be null, or
     * getApplicationContext throws.
     */
    public void initialize(Context context, Application application) {
        this.context = application != null ? application : context.getApplicationContext();
    }

    /**
     * Builds "tag: event key=value ...". For example, tag "Call", event llamada_creada and {id=7}
     * give "Call: llamada_creada id=7". Pairs follow HashMap iteration order, not insertion order,
     * and a null map throws NullPointerException.
     */
    public void log(Context context, Event event, String tag, HashMap<String, String> values) {
        StringBuilder text = new StringBuilder(event.name());
        for (Map.Entry<String, String> value : values.entrySet()) {
            text.append(' ').append(value.getKey()).append('=').append(value.getValue());
        }
        Log.i(TAG, tag + ": " + text);
    }

    /**
     * The value is appended after a space, with no key.
     */
    public void log(Context context, Event event, String tag, String value) {
        Log.i(TAG, tag + ": " + event.name() + " " + value);
    }

    /**
     * Goes through the map form, so a single pair prints exactly as "key=value".
     */
    public void log(Context context, Event event, String tag, String key, String value) {
        HashMap<String, String> values = new HashMap<>();
        values.put(key, value);
        log(context, event, tag, values);
    }
}
