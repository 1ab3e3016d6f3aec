/*
 * Robolectric tests of the screens a call leads to once it ends: diagnosis, rating, prescription
 * and medical orders. setUp creates a real call on the test server as the patient and takes the
 * doctor's new-call push. It accepts the call as the doctor, rebuilds the IncomingCall from that
 * push's fields, and leaves the doctor logged in. Each test then drives views by hand and reads
 * back what the server stored, through stored, to check what the screens sent.
 */
package com.zennora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.auth0.android.result.Credentials;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zennora.activities.DiagnosisActivity;
import com.zennora.activities.MedicalOrderActivity;
import com.zennora.activities.PrescriptionActivity;
import com.zennora.activities.RateCallActivity;
import com.zennora.activities.webViewActivity.CloseableWebviewActivity;
import com.zennora.call.CallHelper;
import com.zennora.dev.R;
import com.zennora.endpoints.CallService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.IncomingCall;
import com.zennora.models.UserType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.StandInServer;

/**
 * After a call: Laura (p1, Salud Andina: prescriptions and orders) called Dr. López (d1), who took it.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterCallTest {

    /**
     * The server started for this test. The tests index its record lists from 0, so they rely on
     * it holding only this test's records.
     */
    private StandInServer server;
    private Context app;
    /**
     * The patient's credentials; one test logs in with them to rate as the patient.
     */
    private Credentials patient;
    /**
     * The call as the doctor's device would get it from the push. Every screen here is started
     * from its fields.
     */
    private IncomingCall call;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.restartServer();
        app = RuntimeEnvironment.getApplication();
        patient = TestSupport.patientCredentials("laura.fernandez@gmail.com");
        Credentials doctor = TestSupport.doctorCredentials("mariana.lopez@zennora.example");
        // The patient calls doctor d1 for patient p1 with no history ids and this motive; only the
        // new call's id is kept.
        String callId = ServiceGenerator.createService(CallService.class, patient, app)
                .createCall("d1", "p1", new String[0], "Fiebre y dolor de garganta").execute().body().getId();
        // The creation queues a push to the doctor's device. Its data map carries every string the
        // IncomingCall below needs.
        Map<String, String> push = pushTo("device-dr-mariana");
        // Accepting puts the call in the state the after-call endpoints expect.
        assertTrue(ServiceGenerator.createService(CallService.class, doctor, app).acceptCall(callId).execute().isSuccessful());
        // Push data is all strings, so age and maxDuration are parsed as integers and the support
        // flags as booleans. The history list is left empty.
        call = new IncomingCall(callId, push.get("patientName"), push.get("image"), push.get("gender"), Integer.valueOf(push.get("age")),
                new ArrayList<>(), push.get("motive"), push.get("token"), push.get("session"), Boolean.parseBoolean(push.get("supportsPrescription")),
                Boolean.parseBoolean(push.get("supportsMedicalOrder")), Boolean.parseBoolean(push.get("supportsMedicalCareRecord")),
                push.get("openTokApiKey"), Integer.parseInt(push.get("maxDuration")), push.get("providerId"));
        // The doctor is the last user logged in, so screens run as the doctor unless a test logs
        // in again.
        TestSupport.login(doctor, UserType.DOCTOR, null);
    }

    @Test
    public void diagnosisIsSentAndLeadsToTheDoctorsRating() throws Exception {
        Activity diagnosis = diagnosis();
        assertTrue(TestSupport.visibleTexts(diagnosis).containsAll(List.of("Laura Fernández", "Fiebre y dolor de garganta")));

        // The search counts suggestions before and after typing, so an unchanged count means no
        // search took place.
        AutoCompleteTextView search = diagnosis.findViewById(R.id.text_diagnosis);
        int all = search.getAdapter().getCount();
        search.setText("fa");
        // Two seconds of looper time pass, well beyond any typing pause, so only the letter count
        // can have kept the search from running.
        idleFor(2000);
        assertEquals(all, search.getAdapter().getCount()); // under three letters: no search
        search.setText("far");
        // A real sleep does not move the paused looper's clock. idle() runs only tasks already
        // due, so a delayed filter is still pending.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(all, search.getAdapter().getCount()); // searched only once typing pauses
        // Picks the first suggestion for "far"; the field then shows the code and name of the
        // diagnosis.
        choose(search, "far", 0);
        assertEquals("J00 - Rinofaringitis aguda (resfriado común)", search.getText().toString());

        // Index 1 of the result dialog is the referred outcome; it is confirmed with the positive
        // button.
        TestSupport.click(diagnosis.findViewById(R.id.result));
        MaterialDialog results = (MaterialDialog) ShadowDialog.getLatestDialog();
        results.setSelectedIndex(1);
        results.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Derivado", ((TextView) diagnosis.findViewById(R.id.result)).getText().toString());
        TestSupport.click(diagnosis.findViewById(R.id.button_continue));

        // The stored diagnosis is read after the rating screen opens, since continuing is what
        // sends it.
        RateCallActivity rating = TestSupport.follow(diagnosis);
        JsonObject sent = stored("diagnoses").get(0).getAsJsonObject();
        assertEquals(call.getCallId(), sent.get("call").getAsString());
        // The server keeps only the code part of the chosen suggestion.
        assertEquals("J00", sent.get("diagnosis").getAsString());
        assertTrue(sent.get("referred").getAsBoolean());
        assertTrue(diagnosis.isFinishing());
        assertTrue(TestSupport.visibleTexts(rating).contains("Laura Fernández"));
        // Both buttons show because the push marked prescriptions and medical orders as supported.
        assertTrue(rating.findViewById(R.id.button_prescribe).isShown());
        assertTrue(rating.findViewById(R.id.rate_call_medical_order_button).isShown());
    }

    @Test
    public void diagnosisWithoutACodeIsRefused() {
        Activity diagnosis = diagnosis();
        ((TextView) diagnosis.findViewById(R.id.text_diagnosis)).setText("faringitis");
        TestSupport.click(diagnosis.findViewById(R.id.button_continue));

        assertEquals(diagnosis.getString(R.string.diagnosis_selection_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored("diagnoses").size());
        // Nothing is sent and no screen is started: the refusal happens before any request.
        assertNull(shadowOf(diagnosis).getNextStartedActivity());
    }

    @Test
    public void diagnosisRefusedByTheServerStaysOnScreenWithAMessage() {
        Activity diagnosis = diagnosis();
        // A valid choice is made first, so the refusal can come only from the server.
        choose(diagnosis.findViewById(R.id.text_diagnosis), "far", 0);
        stored("calls").remove(0); // the API no longer knows the call: 404
        TestSupport.click(diagnosis.findViewById(R.id.button_continue));

        // The request fails on a background callback, so the toast is awaited, not read at once.
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(diagnosis.getString(R.string.error_try_again)));
        assertFalse(diagnosis.isFinishing());
    }

    @Test
    public void doctorRatesTheCallAndIsAvailableAgain() {
        // The status is moved to in-call and then to ended, because it only moves along the call's
        // lifecycle. Rating expects a call that has ended.
        CallHelper.getInstance(app).setInCallStatus();
        CallHelper.getInstance(app).setCallEndedStatus();
        RateCallActivity rating = doctorRating();
        View finalize = rating.findViewById(R.id.button_finalize);
        // Finalizing stays hidden until a rating is given.
        assertFalse(finalize.isShown());

        touchStar(rating.findViewById(R.id.rate), 4);
        ((EditText) rating.findViewById(R.id.text_comments)).setText("Se cortó el audio un momento");
        TestSupport.click(finalize);

        // Finishing marks the end of the request, so the stored record is read only after it.
        TestSupport.await(rating::isFinishing);
        JsonObject rated = stored("calls").get(0).getAsJsonObject();
        assertEquals(4, rated.get("doctorStars").getAsInt());
        assertEquals("Se cortó el audio un momento", rated.get("doctorText").getAsString());
        // Rating as the doctor makes the device available for calls again.
        assertEquals(CallHelper.CallStatus.AVAILABLE, CallHelper.getInstance(app).getStatus());
    }

    @Test
    public void patientRatesTheCallAndTheDoctorFinalizingOnlyWithBoth() {
        TestSupport.login(patient, UserType.PATIENT, null);
        Activity callScreen = Robolectric.buildActivity(Activity.class).setup().get();
        // Two false flags: the patient's rating screen shows neither prescription nor order
        // buttons.
        RateCallActivity.start(callScreen, call.getCallId(), false, false);
        RateCallActivity rating = TestSupport.follow(callScreen);
        View finalize = rating.findViewById(R.id.button_finalize);

        touchStar(rating.findViewById(R.id.rate), 5);
        // One rating is not enough for the patient; both the call and the doctor must be rated.
        assertFalse(finalize.isShown());
        touchStar(rating.findViewById(R.id.rate_doctor), 3);
        assertTrue(finalize.isShown());
        TestSupport.click(finalize);

        TestSupport.await(rating::isFinishing);
        JsonObject rated = stored("calls").get(0).getAsJsonObject();
        assertEquals(5, rated.get("patientStars").getAsInt());
        // The two ratings land in separate fields: the call's stars and the doctor's reputation.
        assertEquals(3, rated.get("doctorReputation").getAsInt());
    }

    @Test
    public void prescriptionIsSentSignedAndItsButtonHidden() throws Exception {
        RateCallActivity rating = doctorRating();
        TestSupport.click(rating.findViewById(R.id.button_prescribe));
        ShadowActivity.IntentForResult prescribe = shadowOf(rating).getNextStartedActivityForResult();
        // The request code tells the rating screen which result came back. 2 is the
        // prescription's.
        assertEquals(2, prescribe.requestCode);
        PrescriptionActivity prescription = TestSupport.follow(rating);
        assertTrue(TestSupport.visibleTexts(prescription).contains("Laura Fernández"));
        RecyclerView rows = prescription.findViewById(R.id.prescription_recycler_view);

        choose(row(rows, 0, R.id.medicine), "parac", 0);
        this.<EditText>row(rows, 0, R.id.instructions).setText("1 comprimido cada 8 horas");
        this.<EditText>row(rows, 0, R.id.item_prescription_quantity).setText("1");
        // Choosing the same medicine in a second row does not add a row. It warns and raises the
        // first row's quantity from 1 to 2.
        choose(row(rows, 1, R.id.medicine), "parac", 0); // typing in the first row opened a second one
        assertEquals(prescription.getString(R.string.prescription_medicine_repeated), ShadowToast.getTextOfLatestToast());
        assertEquals("2", this.<EditText>row(rows, 0, R.id.item_prescription_quantity).getText().toString());
        TestSupport.click(prescription.findViewById(R.id.prescription_send_button));

        CloseableWebviewActivity signing = TestSupport.follow(prescription);
        JsonObject rx = stored("prescriptions").get(0).getAsJsonObject();
        assertEquals(call.getCallId(), rx.get("call").getAsString());
        // One medicine entry with quantity 2, the merge of the two rows.
        assertEquals("[{\"medicineId\":\"m1\",\"instructions\":\"1 comprimido cada 8 horas\",\"quantity\":2}]", rx.get("medicines").toString());
        WebView page = signing.findViewById(R.id.activity_webview_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url.endsWith("/sign/" + rx.get("id").getAsString()));
        // The signing page is fetched over real HTTP, because the WebView shadow only records the
        // URL and does not load it.
        String html = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        // The regex matches the whole page in dot-all mode and keeps only the href of the anchor
        // with id sign. That link is then handed to the screen's WebViewClient as if the user had
        // tapped it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, html.replaceAll("(?s).*<a id=\"sign\" href=\"([^\"]*)\".*", "$1"));
        assertTrue(signing.isFinishing());

        assertTrue(prescription.isFinishing());
        // Robolectric does not deliver results by itself; the prescription's result code is passed
        // back to the rating screen by hand.
        shadowOf(rating).receiveResult(prescribe.intent, shadowOf(prescription).getResultCode(), null);
        assertFalse(rating.findViewById(R.id.button_prescribe).isShown());
    }

    @Test
    public void medicalOrdersAreSentAndTheirButtonHidden() {
        RateCallActivity rating = doctorRating();
        TestSupport.click(rating.findViewById(R.id.rate_call_medical_order_button));
        ShadowActivity.IntentForResult order = shadowOf(rating).getNextStartedActivityForResult();
        // The medical order screen's request code is 1.
        assertEquals(1, order.requestCode);
        MedicalOrderActivity orders = TestSupport.follow(rating);

        // Each order is typed into the page on screen; add moves to a new page for the next one.
        currentOrder(orders).setText("Hemograma completo");
        TestSupport.click(orders.findViewById(R.id.medical_order_add_button));
        currentOrder(orders).setText("Radiografía de tórax");
        TestSupport.click(orders.findViewById(R.id.medical_order_send_button));

        TestSupport.await(orders::isFinishing);
        JsonObject sent = stored("medicalOrders").get(0).getAsJsonObject();
        assertEquals(call.getCallId(), sent.get("call").getAsString());
        // Both descriptions are sent in one request, in the order they were typed.
        assertEquals("[\"Hemograma completo\",\"Radiografía de tórax\"]", sent.get("descriptions").toString());
        shadowOf(rating).receiveResult(order.intent, shadowOf(orders).getResultCode(), null);
        assertFalse(rating.findViewById(R.id.rate_call_medical_order_button).isShown());
    }

    @Test
    public void incompletePrescriptionsAndEmptyOrdersAreRefused() {
        RateCallActivity rating = doctorRating();
        TestSupport.click(rating.findViewById(R.id.button_prescribe));
        PrescriptionActivity prescription = TestSupport.follow(rating);
        RecyclerView rows = prescription.findViewById(R.id.prescription_recycler_view);
        View send = prescription.findViewById(R.id.prescription_send_button);

        // The checks run in order, and each click shows the first one that fails: no medicine,
        // then no instructions, then no quantity.
        TestSupport.click(send);
        assertEquals(prescription.getString(R.string.prescription_warning_empty), ShadowToast.getTextOfLatestToast());
        choose(row(rows, 0, R.id.medicine), "ibup", 0);
        TestSupport.click(send);
        assertEquals(prescription.getString(R.string.prescription_warning_instructions), ShadowToast.getTextOfLatestToast());
        this.<EditText>row(rows, 0, R.id.instructions).setText("1 comprimido cada 12 horas");
        TestSupport.click(send);
        assertEquals(prescription.getString(R.string.prescription_warning_quantity), ShadowToast.getTextOfLatestToast());

        // The rating screen is still open under the prescription, so the orders screen is started
        // from it too.
        TestSupport.click(rating.findViewById(R.id.rate_call_medical_order_button));
        MedicalOrderActivity orders = TestSupport.follow(rating);
        TestSupport.click(orders.findViewById(R.id.medical_order_send_button));
        assertEquals(orders.getString(R.string.medical_order_warning_empty), ShadowToast.getTextOfLatestToast());

        // No refused send reaches the server, and neither screen closes.
        assertEquals(0, stored("prescriptions").size() + stored("medicalOrders").size());
        assertFalse(prescription.isFinishing() || orders.isFinishing());
    }

    private Activity diagnosis() {
        // A bare activity acts as the caller. The screen that DiagnosisActivity.start launches
        // from it is taken up through TestSupport.follow.
        Activity callScreen = Robolectric.buildActivity(Activity.class).setup().get();
        DiagnosisActivity.start(callScreen, call);
        return TestSupport.follow(callScreen);
    }

    /** The doctor's rating screen, as DiagnosisActivity opens it. */
    private RateCallActivity doctorRating() {
        Activity diagnosis = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument is false for the doctor's rating screen, and the flags come from the
        // push.
        RateCallActivity.start(diagnosis, call.getCallId(), call.supportsPrescription(), call.supportsMedicalOrder(),
                call.getPatientName(), call.getProviderId(), false);
        return TestSupport.follow(diagnosis);
    }

    /** Types, waits for the pause and the search, and taps a suggestion of the drop-down. */
    private static void choose(AutoCompleteTextView field, String typed, int suggestion) {
        // Focus is needed for the drop-down to show the results.
        field.requestFocus();
        field.setText(typed);
        // Advances the looper clock by a second, past any typing pause before filtering starts.
        idleFor(1000);
        // The filter answers from the server, so its results are awaited. The check lowercases the
        // first suggestion only, so `typed` must already be lowercase.
        TestSupport.await(() -> field.getAdapter().getCount() > 0
                && field.getAdapter().getItem(0).toString().toLowerCase().contains(typed));
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // Selection and completion each post work to the main looper, so the looper is idled after
        // every step.
        field.setListSelection(suggestion);
        shadowOf(Looper.getMainLooper()).idle();
        field.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T row(RecyclerView rows, int position, int id) {
        // Runs pending layout first. A row not yet laid out has no view holder, and the lookup
        // would then fail with a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static EditText currentOrder(MedicalOrderActivity orders) {
        ViewPager pager = orders.findViewById(R.id.medical_order_view_pager);
        // instantiateItem on the current index gets the fragment of the page on screen, whose view
        // holds the text field.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView().findViewById(R.id.medical_order_edit_text);
    }

    private static void touchStar(View rate, int star) {
        // The touch lands at the centre of the star-th fifth of the bar. With a 500-pixel bar,
        // star 4 gives 500 × 3.5 / 5 = 350. Only an ACTION_UP is sent.
        rate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, rate.getWidth() * (star - 0.5f) / 5, 1, 0));
    }

    /**
     * Returns the named record list from the server's current state.
     */
    private JsonArray stored(String what) {
        return server.state().getAsJsonArray(what);
    }

    private static void idleFor(long millis) {
        // Moves the looper's clock forward and runs what becomes due, without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Map<String, String> pushTo(String device) {
        // Takes the whole outbox: pushes to other devices taken in the same call are not kept.
        // Fails the test when no push went to the device.
        for (Map<String, Object> push : server.takeOutbox()) {
            if (device.equals(push.get("to"))) {
                @SuppressWarnings("unchecked") Map<String, String> data = (Map<String, String>) push.get("data");
                return data;
            }
        }
        throw new AssertionError("no push to " + device);
    }
}
