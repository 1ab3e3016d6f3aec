package com.zennora;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.auth0.android.result.Credentials;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennora.activities.PermissionsActivity;
import com.zennora.activities.SplashActivity;
import com.zennora.endpoints.DoctorsService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.Provider;
import com.zennora.models.UserType;
import com.zennora.session.SessionHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.StandInServer;

/**
 * Runs the app as it is joined: the API stand-in in this JVM on the settings' port, activities
 * followed from the intents they start, Retrofit answers awaited on the paused main looper.
 */
public final class TestSupport {

    public static final int PORT = 18080;
    private static StandInServer server;

    private TestSupport() {}

    /** A stand-in with fresh state from the seed. */
    public static StandInServer restartServer() {
        if (server != null) {
            server.stop();
        }
        server = StandInServer.start(PORT);
        return server;
    }

    /** A seeded doctor's credentials from the sign-in stand-in's password grant (POST /oauth/token). */
    public static Credentials doctorCredentials(String email) throws IOException {
        // All seeded doctors sign in with this password.
        FormBody form = new FormBody.Builder().add("grant_type", "password").add("username", email).add("password", "Zennora2024").build();
        JsonObject tokens = new Gson().fromJson(new OkHttpClient().newCall(new Request.Builder().url("http://localhost:" + PORT + "/oauth/token")
                .post(form).build()).execute().body().string(), JsonObject.class);
        // Expiry is 86400 seconds, one day.
        return new Credentials(tokens.get("id_token").getAsString(), tokens.get("access_token").getAsString(), "Bearer",
                tokens.get("refresh_token").getAsString(), 86400L);
    }

    /** A patient's social sign-in as the browser follows it (the implicit flow hands back the ID token). */
    public static Credentials patientCredentials(String email) throws IOException {
        // Redirects are not followed so the Location header, which carries the token, can be read.
        String location = new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder()
                .url("http://localhost:" + PORT + "/authorize?response_type=id_token&redirect_uri=zennora://callback&login_hint=" + email)
                .build()).execute().header("Location");
        return new Credentials(location.replaceAll(".*[#&]id_token=([^&]*).*", "$1"), null, "Bearer", null, 86400L);
    }

    /** Saves a signed-in session as the app does, with the provider when one is given. */
    public static void login(Credentials credentials, UserType type, Provider provider) {
        Context app = RuntimeEnvironment.getApplication();
        SessionHelper.getInstance().saveCredentials(app, credentials, type);
        // Both the credentials and the LOGIN status are saved, as the app does at sign-in.
        SessionHelper.getInstance().setSessionStatus(app, SessionHelper.SessionStatus.LOGIN);
        if (provider != null) SessionHelper.getInstance().saveProvider(app, provider);
    }

    /** The camera and the microphone held, as a user who has been through PermissionsActivity left them. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Saves the seeded doctor in the session as DoctorLoginActivity does at sign-in: as `GET me` gives him. */
    public static void saveDoctor(String email) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        SessionHelper.getInstance().saveDoctor(app, ServiceGenerator.createService(DoctorsService.class, doctorCredentials(email), app)
                .getCurrent().execute().body());
    }

    /**
     * Starts the app from its launcher and follows it to the screen it lands on. A saved session's
     * home opens through PermissionsActivity, at once when the permissions are held.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startApp() {
        // Two hops from the splash are always followed.
        Activity landed = follow(follow(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        // A PermissionsActivity that is finishing has already started the home and is followed
        // once more; one still open is waiting on the user and is returned as it is.
        return (T) (landed instanceof PermissionsActivity && landed.isFinishing() ? follow(landed) : landed);
    }

    /** The record with this id in one of the stand-in's arrays ("doctors", "patients", "calls"), live. */
    public static JsonObject record(String array, String id) {
        for (JsonElement e : server.state().getAsJsonArray(array)) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no " + array + " " + id);
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads). */
    public static void await(BooleanSupplier condition) {
        // Gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The main looper is paused: answers that OkHttp posts to it run only while it is
            // idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A short sleep lets OkHttp's threads deliver before the next check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity that `from` starts and brings it up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        // peek leaves the intent in place; getNextStartedActivity then takes it.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return (T) launch(shadowOf(from).getNextStartedActivity());
    }

    public static Activity launch(Intent intent) {
        // Only explicit intents can be followed; an implicit one has no component to build.
        assertNotNull(intent.getComponent());
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Built with the intent so the activity's getIntent() sees its extras; setup() runs it
            // through create, start and resume.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap: ButterKnife's debouncing re-enables clicks through the main looper. */
    public static void click(View view) {
        // Idled before, so a re-enable left by an earlier click has run; idled after, so the work
        // this click posts runs too.
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the screen shows. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown() also checks the ancestors, so a hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
