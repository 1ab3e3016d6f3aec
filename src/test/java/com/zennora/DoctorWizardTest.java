/*
 * Exercises the doctor onboarding wizard, the profile screen and the working-hours editor under
 * Robolectric. Before each test the server is restarted and permissions are granted, and then the
 * tests log in through the real login screen. Helpers act as a user would: login follows two
 * screen changes, fillCvPage fills page 2, addSchedule walks the day picker and the two time
 * pickers, and page drains the main looper before reading the current fragment. The login email
 * picks the path: one account lands in the wizard and its record is "d6", another lands on the
 * waiting screen with record "d7". Results are checked in visible texts, toasts, the session and
 * the server's stored workingHours JSON.
 */
package com.zennora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennora.activities.DoctorLoginActivity;
import com.zennora.activities.DoctorProfileActivity;
import com.zennora.activities.DoctorWizardActivity;
import com.zennora.activities.SelectorActivity;
import com.zennora.activities.WaitingForCallActivity;
import com.zennora.activities.WorkingHoursActivity;
import com.zennora.dev.R;
import com.zennora.fragments.DoctorWizardFragment2;
import com.zennora.fragments.DoctorWizardFragment3;
import com.zennora.fragments.DoctorWizardFragment4;
import com.zennora.session.SessionHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoctorWizardTest {

    @Before
    public void setUp() {
        TestSupport.restartServer();
        TestSupport.grantPermissions();
    }

    /** Logs in through DoctorLoginActivity and brings up the screen PermissionsActivity opens. */
    private <T extends Activity> T login(String email) {
        DoctorLoginActivity login = Robolectric.buildActivity(DoctorLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText("Zennora2024");
        TestSupport.click(login.findViewById(R.id.email_sign_in_button));
        // The first follow reaches the permissions screen. Permissions were granted in setUp, so
        // that screen goes on by itself, and the second follow returns the screen after it, typed
        // by the caller.
        return TestSupport.follow(TestSupport.follow(login));
    }

    private static Object page(FragmentActivity activity) {
        // Fragment transactions run on the main looper, so it is drained first; otherwise the
        // fragment of the page before could be returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Page 2: CV and the cardiology specialty, then next. */
    private static void fillCvPage(DoctorWizardActivity wizard) {
        Spinner specialties = wizard.findViewById(R.id.doctor_wizard_specialties_selector);
        // The specialties arrive from the server, so the spinner has no adapter until they are
        // loaded.
        TestSupport.await(() -> specialties.getAdapter() != null);
        ((EditText) wizard.findViewById(R.id.doctor_wizard_records)).setText("Clínico en el Hospital Central.");
        for (int i = 0; i < specialties.getAdapter().getCount(); i++) {
            // Each item whose label contains the text is selected in turn, so if several match the
            // last one stays selected.
            if (specialties.getAdapter().getItem(i).toString().contains("Cardiolog")) specialties.setSelection(i);
        }
        TestSupport.click(wizard.findViewById(R.id.wizard_next_button));
    }

    /** The new doctor's wizard, past the welcome and the CV pages, on page 3. */
    private DoctorWizardActivity schedulesPage() {
        DoctorWizardActivity wizard = login("nicolas.herrera@zennora.example");
        TestSupport.click(wizard.findViewById(R.id.button_continue));
        fillCvPage(wizard);
        return wizard;
    }

    /** The schedule button of page 3: days in the day picker, then the two time pickers. */
    private static void addSchedule(FragmentActivity activity, int[] days, int fromHour, int toHour) {
        TestSupport.click(activity.findViewById(R.id.fab_new_schedule));
        // The day picker dialog fragment is found by its "DayPicker" tag, and its view holds the
        // day toggles and the confirm button.
        View dayPicker = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DayPicker")).getView();
        for (int day : days) ((ToggleButton) dayPicker.findViewById(day)).setChecked(true);
        TestSupport.click(dayPicker.findViewById(R.id.button));
        // With no day ticked the app refuses and keeps the day picker open, no time pickers
        // appear, and so they are skipped.
        if (days.length > 0) {
            // Start hour, then end hour, each with minute 0; for example 8 and 12 show as "08:00 -
            // 12:00".
            pickTime(activity, "TIME_PICKER_FROM", fromHour);
            pickTime(activity, "TIME_PICKER_TO", toHour);
        }
    }

    private static void pickTime(FragmentActivity activity, String tag, int hour) {
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        // The time picker is found by its type inside the dialog's decor view, not by an id.
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(hour);
        picker.setMinute(0);
        TestSupport.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Depth-first search that returns the first view of the given type, the starting view
     * included, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Logs in with an account that lands on the waiting screen, waits for the available label,
     * opens the profile from the toolbar's action view and waits for the doctor's name to show.
     */
    private DoctorProfileActivity profileFromWaitingScreen() {
        WaitingForCallActivity waiting = login("gabriela.sosa@zennora.example");
        TestSupport.await(() -> TestSupport.visibleTexts(waiting).contains(waiting.getString(R.string.available)));
        Toolbar toolbar = waiting.findViewById(R.id.lad_toolbar);
        TestSupport.click(toolbar.getMenu().findItem(R.id.action_show_profile).getActionView());
        DoctorProfileActivity profile = TestSupport.follow(waiting);
        TestSupport.await(() -> TestSupport.visibleTexts(profile).contains("Dra. Gabriela Sosa"));
        return profile;
    }

    @Test
    public void newDoctorGoesThroughTheWizardAndLandsOnTheWaitingScreen() {
        DoctorWizardActivity wizard = login("nicolas.herrera@zennora.example");
        assertTrue(TestSupport.visibleTexts(wizard).contains("Dr. Nicolás Herrera"));
        // The navigation bar is hidden on the welcome page.
        assertFalse(wizard.findViewById(R.id.navigation_bar).isShown());

        TestSupport.click(wizard.findViewById(R.id.button_continue));
        TestSupport.await(() -> ((Spinner) wizard.findViewById(R.id.doctor_wizard_specialties_selector)).getAdapter() != null);
        TestSupport.click(wizard.findViewById(R.id.wizard_next_button));
        // Next was clicked with the CV still empty, so the wizard stays on page 2.
        assertTrue(page(wizard) instanceof DoctorWizardFragment2); // an empty CV is refused
        fillCvPage(wizard);
        assertTrue(page(wizard) instanceof DoctorWizardFragment3);

        addSchedule(wizard, new int[]{R.id.toggle_mon, R.id.toggle_wed}, 8, 12);
        assertTrue(TestSupport.visibleTexts(wizard).contains("08:00 - 12:00"));
        TestSupport.click(wizard.findViewById(R.id.wizard_next_button));
        assertTrue(page(wizard) instanceof DoctorWizardFragment4);
        TestSupport.click(wizard.findViewById(R.id.button_continue));

        WaitingForCallActivity waiting = TestSupport.follow(wizard);
        JsonObject saved = TestSupport.record("doctors", "d6");
        assertEquals("Clínico en el Hospital Central.", saved.get("cv").getAsString());
        // The cardiology item chosen in fillCvPage is stored on the server as specialty "5".
        assertEquals("5", saved.get("mainSpecialty").getAsString());
        // workingHours maps a range key written "HH.mm-HH.mm" to its day numbers; here Monday and
        // Wednesday come out as 1 and 3.
        assertEquals(JsonParser.parseString("{'08.00-12.00':[1,3]}"), saved.get("workingHours"));
        TestSupport.await(() -> TestSupport.visibleTexts(waiting).contains(waiting.getString(R.string.available)));
        // Starting the app again goes straight to the waiting screen.
        assertTrue(TestSupport.startApp() instanceof WaitingForCallActivity); // the finished wizard is not shown again
    }

    @Test
    public void schedulesRefuseNoDaysBadRangesAndAnEmptyListAndMergeEqualRanges() {
        DoctorWizardActivity wizard = schedulesPage();

        TestSupport.click(wizard.findViewById(R.id.wizard_next_button));
        // With no schedule added, next keeps page 3.
        assertTrue(page(wizard) instanceof DoctorWizardFragment3); // no schedule yet

        addSchedule(wizard, new int[]{}, 0, 0);
        assertEquals(wizard.getString(R.string.wizard_bad_days_warning), ShadowToast.getTextOfLatestToast());
        // The empty day set leaves the picker open, so it is dismissed by hand before the next
        // addSchedule opens a new one.
        assertTrue(((DialogFragment) wizard.getSupportFragmentManager().findFragmentByTag("DayPicker")).getDialog().isShowing());
        ((DialogFragment) wizard.getSupportFragmentManager().findFragmentByTag("DayPicker")).dismiss();

        // A range that ends before it starts, 12 to 8, is refused with the bad-date toast and is
        // not listed.
        addSchedule(wizard, new int[]{R.id.toggle_fri}, 12, 8);
        assertEquals(wizard.getString(R.string.wizard_bad_date_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.visibleTexts(wizard).contains("12:00 - 08:00"));

        // Equal ranges merge: Monday 8–12 and Wednesday plus Friday 8–12 become one key with days
        // 1, 3 and 5, while Tuesday 14–18 stays its own key with day 2.
        addSchedule(wizard, new int[]{R.id.toggle_mon}, 8, 12);
        addSchedule(wizard, new int[]{R.id.toggle_tue}, 14, 18);
        addSchedule(wizard, new int[]{R.id.toggle_wed, R.id.toggle_fri}, 8, 12);
        TestSupport.click(wizard.findViewById(R.id.wizard_next_button));
        TestSupport.click(wizard.findViewById(R.id.button_continue));
        TestSupport.follow(wizard);

        assertEquals(JsonParser.parseString("{'08.00-12.00':[1,3,5],'14.00-18.00':[2]}"), TestSupport.record("doctors", "d6").get("workingHours"));
    }

    @Test
    public void schedulesStayWhenTheDoctorGoesBackAPageAndOn() {
        DoctorWizardActivity wizard = schedulesPage();
        addSchedule(wizard, new int[]{R.id.toggle_mon}, 8, 12);
        // Going back to page 2 and filling it again must keep the schedule already added on page
        // 3.
        TestSupport.click(wizard.findViewById(R.id.wizard_previous_button));
        fillCvPage(wizard);
        assertTrue(TestSupport.visibleTexts(wizard).contains("08:00 - 12:00"));
    }

    @Test
    public void specialtiesAnsweringAfterTheDoctorLeftTheWizardCrashNothing() {
        // The wizard is built again from the intent the login path produced, so this test owns its
        // controller and can destroy it.
        ActivityController<DoctorWizardActivity> wizard = Robolectric.buildActivity(DoctorWizardActivity.class,
                login("nicolas.herrera@zennora.example").getIntent()).setup();
        wizard.get().findViewById(R.id.button_continue).performClick();
        // Commits page 2 right away, so its specialties request is already running when the wizard
        // is torn down.
        wizard.get().getSupportFragmentManager().executePendingTransactions(); // page 2 asks for the specialties
        wizard.pause().stop().destroy();
        // After destruction the latest dialog must end up no longer showing, and the reply that
        // comes later must not crash anything.
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void profileShowsTheSchedulesAndSavesEditedWorkingHours() {
        DoctorProfileActivity profile = profileFromWaitingScreen();
        // The seeded profile shows cardiology and two ranges, morning and afternoon.
        assertTrue(TestSupport.visibleTexts(profile).containsAll(List.of("Cardiología", "08:00 - 12:00", "15:00 - 19:00")));

        TestSupport.click(profile.findViewById(R.id.working_hours_button));
        // Peeking leaves the intent in place so follow can still open it, and the request is kept
        // to send a result back later.
        Intent request = shadowOf(profile).peekNextStartedActivity();
        WorkingHoursActivity workingHours = TestSupport.follow(profile);
        TestSupport.click(workingHours.findViewById(R.id.fab_24_7));
        TestSupport.click(workingHours.findViewById(R.id.wizard_next_button));
        TestSupport.await(workingHours::isFinishing);
        // The 24/7 button stores 00:00–23:59 on every day from 0 to 6.
        assertEquals(JsonParser.parseString("{'00.00-23.59':[0,1,2,3,4,5,6]}"), TestSupport.record("doctors", "d7").get("workingHours"));

        // Even a canceled result makes the profile show the new range and drop the old one.
        shadowOf(profile).receiveResult(request, Activity.RESULT_CANCELED, null);
        TestSupport.await(() -> TestSupport.visibleTexts(profile).contains("00:00 - 23:59"));
        assertFalse(TestSupport.visibleTexts(profile).contains("08:00 - 12:00"));
    }

    @Test
    public void updatesTheServerRefusesAreToldAndNotTakenAsSaved() {
        DoctorWizardActivity wizard = schedulesPage();
        addSchedule(wizard, new int[]{R.id.toggle_mon}, 8, 12);
        TestSupport.click(wizard.findViewById(R.id.wizard_next_button));
        TestSupport.record("doctors", "d6").addProperty("email", "baja@zennora.example"); // the API no longer knows him: 401
        TestSupport.click(wizard.findViewById(R.id.button_continue));
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // No screen is started, and the session doctor's CV stays null, so the refused update is
        // not kept locally.
        assertNull(shadowOf(wizard).getNextStartedActivity());
        assertNull(SessionHelper.getInstance().getDoctor(wizard).getCv());

        DoctorProfileActivity profile = profileFromWaitingScreen();
        TestSupport.click(profile.findViewById(R.id.working_hours_button));
        WorkingHoursActivity workingHours = TestSupport.follow(profile);
        // The same refusal is set up for "d7" after the editor is already open.
        TestSupport.record("doctors", "d7").addProperty("email", "baja@zennora.example");
        TestSupport.click(workingHours.findViewById(R.id.fab_24_7));
        TestSupport.click(workingHours.findViewById(R.id.wizard_next_button));
        // Two toasts in all, the wizard's and the editor's, and the editor must stay open.
        TestSupport.await(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(workingHours.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndOpensTheSelector() {
        DoctorProfileActivity profile = profileFromWaitingScreen();

        TestSupport.click(profile.findViewById(R.id.logout_button));

        // Logout opens the selector and clears the session's user type; the server removes the
        // device token asynchronously, so that is awaited.
        assertEquals(SelectorActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertNull(SessionHelper.getInstance().getUserType(profile));
        TestSupport.await(() -> !TestSupport.record("doctors", "d7").has("deviceToken"));
    }
}
