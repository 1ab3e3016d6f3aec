/*
 * Robolectric tests that drive the patient side of the app through real screens against a local
 * server whose JSON state each test can edit before the app reads it. Covered are the warning
 * screen, the specialty list, the COVID page, doctor search with filtering and paging, the patient
 * profile and the pre-call wizard that builds the CallActivity intent. Each test logs the patient
 * in with a real PatientsService call, then clicks views and follows the activities they start.
 * The helpers chain: home logs in and starts the app, specialties goes past the warning, and
 * search and wizardFor go one step further and wait for remote data. The texts, row and names
 * helpers walk the view tree, so assertions compare what the screen actually shows.
 */
package com.zennora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.auth0.android.result.Credentials;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennora.activities.CallActivity;
import com.zennora.activities.DoctorProfileForPatientActivity;
import com.zennora.activities.PatientProfileActivity;
import com.zennora.activities.PreCallWizardActivity;
import com.zennora.activities.SearchDoctorActivity;
import com.zennora.activities.SelectorActivity;
import com.zennora.activities.SpecialtySelectorActivity;
import com.zennora.activities.WarningActivity;
import com.zennora.activities.webViewActivity.CoronavirusActivity;
import com.zennora.dev.R;
import com.zennora.dialogs.BasicTryAgainDialog;
import com.zennora.endpoints.DoctorsService;
import com.zennora.endpoints.PatientsService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.Doctor;
import com.zennora.models.Patient;
import com.zennora.models.Provider;
import com.zennora.models.Specialty;
import com.zennora.models.UserType;
import com.zennora.session.SessionHelper;
import com.zennora.util.TextUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The tall default screen lets lists lay out many rows at once, which matters because row and
 * names only see laid-out children; the paging test overrides it with a shorter height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PatientHomeTest {

    /**
     * Replaced before every test; tests add to its state() arrays before the app fetches them.
     */
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() {
        // A fresh server per test keeps one test's edits to the state from reaching the next, and
        // it must be running before login calls it.
        server = TestSupport.restartServer();
        context = RuntimeEnvironment.getApplication();
        TestSupport.grantPermissions();
    }

    /** Laura's session as the app saves it, with her provider or the one given. */
    private void login(String provider) throws Exception {
        Credentials credentials = TestSupport.patientCredentials("laura.fernandez@gmail.com");
        // Asks the server for the current patient, so the default provider is whatever the server
        // holds for this account.
        Patient me = ServiceGenerator.createService(PatientsService.class, credentials, context).getCurrent().execute().body();
        // A null argument keeps the server's provider; otherwise a short JSON literal with single
        // quotes is parsed by Gson, so a test can use a provider without an emergency number or
        // with no specialties.
        TestSupport.login(credentials, UserType.PATIENT, provider == null ? me.getProvider() : new Gson().fromJson(provider, Provider.class));
    }

    /**
     * Logs in with the server's provider and starts the app, which opens on the warning screen.
     */
    private WarningActivity home() throws Exception {
        login(null);
        return TestSupport.startApp();
    }

    private SpecialtySelectorActivity specialties() throws Exception {
        WarningActivity warning = home();
        TestSupport.click(warning.findViewById(R.id.warning_continue));
        // The activity that the continue click started, which callers use as the specialty
        // selector.
        return TestSupport.follow(warning);
    }

    /**
     * Returns the first direct child whose subtree has a text equal to the given one, because
     * List.contains compares whole strings. A partial match is not enough. On failure the error
     * lists every text under the list, so the message shows what was on screen.
     */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    private static List<String> texts(Activity activity) {
        // Delegates to TestSupport so that whole screens are read the same way in every test.
        return TestSupport.visibleTexts(activity);
    }

    /** The texts a part of the screen shows. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown also checks ancestors, so text under a hidden parent is skipped; EditText is a
        // TextView, so typed text counts too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        // Depth-first in child order, so the list follows layout order, which the exact-order
        // assertions rely on.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    private SearchDoctorActivity search() throws Exception {
        SpecialtySelectorActivity selector = specialties();
        TestSupport.click(selector.findViewById(R.id.search_doctor_button));
        SearchDoctorActivity search = TestSupport.follow(selector);
        // The doctor list loads asynchronously; without this wait names() could return an empty
        // list.
        TestSupport.await(() -> texts(search).contains("Dra. Mariana López"));
        return search;
    }

    private PreCallWizardActivity wizardFor(String specialty) throws Exception {
        SpecialtySelectorActivity selector = specialties();
        TestSupport.click(row(selector.findViewById(R.id.specialties_recycler_view), specialty));
        PreCallWizardActivity wizard = TestSupport.follow(selector);
        // The wizard fetches the patient after it opens, so this waits until her name is shown.
        TestSupport.await(() -> texts(wizard).contains("Laura Fernández"));
        return wizard;
    }

    @Test
    public void warningShowsTheProvidersNumberDialsItAndGoesOnToTheSpecialties() throws Exception {
        WarningActivity warning = home();
        // The number and the provider name must appear in the same text, not only somewhere on the
        // screen.
        assertTrue(texts(warning).stream().anyMatch(t -> t.contains("0800-555-0101") && t.contains("Salud Andina")));

        TestSupport.click(warning.findViewById(R.id.warning_message));
        Intent dial = shadowOf(warning).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI carries the number with its dashes removed.
        assertEquals("tel:08005550101", dial.getData().toString());

        TestSupport.click(warning.findViewById(R.id.warning_continue));
        assertTrue(TestSupport.follow(warning) instanceof SpecialtySelectorActivity);
    }

    @Test
    public void warningWithoutAnEmergencyNumberShowsTheDefaultTextAndDialsNothing() throws Exception {
        // A provider without an emergency number.
        login("{id:'1',name:'Salud Andina'}");
        WarningActivity warning = TestSupport.startApp();

        // The message is shown as parsed HTML, so the expected text goes through the same
        // TextUtil.fromHtml.
        assertTrue(texts(warning).contains(TextUtil.fromHtml(warning.getString(R.string.default_warning_message)).toString()));
        TestSupport.click(warning.findViewById(R.id.warning_message));
        // Clicking the message starts nothing when there is no number to dial.
        assertNull(shadowOf(warning).getNextStartedActivity());
    }

    @Test
    public void specialtiesListCovidFirstAndATapOpensTheWizard() throws Exception {
        SpecialtySelectorActivity selector = specialties();
        RecyclerView list = selector.findViewById(R.id.specialties_recycler_view);
        // The exact list checks both order and count: the COVID-19 row first, then the provider's
        // four specialties.
        assertEquals(List.of("COVID-19", "Medicina general", "Pediatría", "Ginecología", "Dermatología"), texts(list));

        TestSupport.click(row(list, "Pediatría"));
        Intent wizard = shadowOf(selector).getNextStartedActivity();
        assertEquals(PreCallWizardActivity.class.getName(), wizard.getComponent().getClassName());
        // The tapped row's Specialty is passed as a parcelable extra, here the one with id "2".
        assertEquals("2", wizard.<Specialty>getParcelableExtra("specialty").getId());
    }

    @Test
    public void emptySpecialtiesOfferTryAgainWhichReloadsTheProviderOrCancel() throws Exception {
        // An empty specialties array, so the selector is built directly and skips the warning
        // screen.
        login("{id:'1',name:'Salud Andina',specialties:[]}");
        SpecialtySelectorActivity selector = Robolectric.buildActivity(SpecialtySelectorActivity.class).setup().get();
        // The dialog is looked up by its fragment tag.
        BasicTryAgainDialog dialog = (BasicTryAgainDialog) selector.getSupportFragmentManager().findFragmentByTag("BasicTryAgainDialog");
        assertEquals(selector.getString(R.string.empty_specialty_list), ((TextView) dialog.getView().findViewById(R.id.basic_try_again_title)).getText().toString());

        TestSupport.click(dialog.getView().findViewById(R.id.basic_try_again_button));
        RecyclerView list = selector.findViewById(R.id.specialties_recycler_view);
        // Try again fetches the provider from the server: 5 rows are the server's 4 specialties
        // plus the COVID-19 row.
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // The session stores only the 4 real specialties, so the COVID-19 row is added by the
        // screen and not saved.
        assertEquals(4, SessionHelper.getInstance().getSupportedSpecialties(selector).size());

        // A provider with no specialties field at all also leads to the try-again dialog.
        SessionHelper.getInstance().saveProvider(selector, new Gson().fromJson("{id:'1'}", Provider.class));
        SpecialtySelectorActivity empty = Robolectric.buildActivity(SpecialtySelectorActivity.class).setup().get();
        BasicTryAgainDialog again = (BasicTryAgainDialog) empty.getSupportFragmentManager().findFragmentByTag("BasicTryAgainDialog");
        TestSupport.click(again.getView().findViewById(R.id.basic_try_again_cancel_button));
        // Cancelling closes the selector instead of leaving an empty list.
        assertTrue(empty.isFinishing());
    }

    @Test
    public void covidPageShowsTheWebPageAndItsContactButtonOpensTheWizard() throws Exception {
        SpecialtySelectorActivity selector = specialties();
        TestSupport.click(row(selector.findViewById(R.id.specialties_recycler_view), "COVID-19"));
        CoronavirusActivity covid = TestSupport.follow(selector);

        WebView page = covid.findViewById(R.id.coronavirus_webview);
        // The web view loads the URL taken from the string resource.
        assertEquals(covid.getString(R.string.coronavirus_url), shadowOf(page).getLastLoadedUrl());
        TestSupport.click(covid.findViewById(R.id.coronavirus_contact_button));
        Intent wizard = shadowOf(covid).getNextStartedActivity();
        assertEquals(PreCallWizardActivity.class.getName(), wizard.getComponent().getClassName());
        // The contact button passes a Specialty with id "covid" rather than a numeric id.
        assertEquals("covid", wizard.<Specialty>getParcelableExtra("specialty").getId());
    }

    @Test
    public void searchShowsOnlyAvailableDoctorsUntilTypingFiltersByNameAndATapOpensTheWizard() throws Exception {
        SearchDoctorActivity search = search();
        RecyclerView list = search.findViewById(R.id.list);
        assertEquals(List.of("Dra. Mariana López", "Dr. Javier Pereyra", "Dr. Andrés Molina", "Dra. Gabriela Sosa"), names(list));

        ((SearchView) search.findViewById(R.id.search)).setQuery("lopez", false);
        // Filtering runs asynchronously, so the test waits for the list to narrow.
        TestSupport.await(() -> names(list).equals(List.of("Dra. Mariana López")));
        TestSupport.click(row(list, "Dra. Mariana López"));
        Intent wizard = shadowOf(search).getNextStartedActivity();
        assertEquals(PreCallWizardActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals("d1", wizard.<Doctor>getParcelableExtra("doctor").getId());
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void searchLoadsPagesOf20OnScroll() throws Exception {
        for (int i = 1; i <= 25; i++) {
            // Each extra doctor is available, can call and has a device token, so every one is
            // callable.
            server.state().getAsJsonArray("doctors").add(new Gson().fromJson("{id:'x" + i + "',name:'Extra " + i
                    + "',specialties:[],workingHours:{},available:true,canCall:true,deviceToken:'device-x" + i + "'}", JsonObject.class));
        }
        RecyclerView list = search().findViewById(R.id.list);
        assertEquals(20, list.getAdapter().getItemCount()); // the callable 19 of the first 20 (Dra. Ruiz has no device) and the loading row

        // A scroll far past the end reaches the last row, which triggers the next page.
        list.scrollBy(0, 10000);
        // Worked count: 19 callable plus the loading row is 20; adding 10 gives 30.
        TestSupport.await(() -> list.getAdapter().getItemCount() == 30); // and the 10 of the next page
        list.scrollBy(0, 10000);
        // 19 plus 10 doctors, with no loading row left, is 29.
        TestSupport.await(() -> list.getAdapter().getItemCount() == 29); // an empty page: all loaded, the loading row goes
    }

    @Test
    public void searchForAnotherDoctorKeepsTheSpecialtyWhenRebuiltAndGoesPastPagesWithNobodyToCall() throws Exception {
        for (int i = 1; i <= 21; i++) { // 20 psychologists without a device, then one with
            server.state().getAsJsonArray("doctors").add(new Gson().fromJson("{id:'x" + i + "',name:'Extra " + i + "',specialties:['6'],mainSpecialty:'6'"
                    + ",workingHours:{},available:true,canCall:true" + (i == 21 ? ",deviceToken:'device-x'}" : "}"), JsonObject.class));
        }
        login(null);
        // Fetches x1 from the server with the saved credentials, so the extra holds the server's
        // version of that doctor.
        Doctor called = ServiceGenerator.createService(DoctorsService.class, SessionHelper.getInstance().getCredentials(context), context).getDoctor("x1").execute().body();
        // The same extras the app uses when it reopens search to call another doctor.
        Intent again = new Intent(context, SearchDoctorActivity.class).putExtra("doctor", called).putExtra("goToCallActivity", true);
        // recreate() rebuilds the activity, so the check covers state that must survive a rebuild.
        RecyclerView list = Robolectric.buildActivity(SearchDoctorActivity.class, again).setup().recreate().get().findViewById(R.id.list);
        TestSupport.await(() -> names(list).contains("Extra 21"));
        // The first page of 20 psychologists has nobody to call, so loading goes on to the next
        // page. Only the one with a device is shown, and no doctor of another specialty is shown.
        assertEquals(List.of("Extra 21"), names(list));
    }

    @Test
    public void typedSearchShowsUnavailableDoctorsWhoseTapIsRefusedAndTheInfoButtonOpensTheProfile() throws Exception {
        SearchDoctorActivity search = search();
        RecyclerView list = search.findViewById(R.id.list);
        search.loadItems(); // a page still loading when the user types: its late answer is dropped, and the list is not loaded twice
        // Gives the extra page request time to be sent before the query changes.
        Thread.sleep(300);
        ((SearchView) search.findViewById(R.id.search)).setQuery("quiroga", false);
        // A typed search lists this unavailable doctor, who was not in the default list.
        TestSupport.await(() -> names(list).equals(List.of("Dra. Sofía Quiroga")));

        TestSupport.click(row(list, "Dra. Sofía Quiroga"));
        // Tapping an unavailable doctor starts no activity.
        assertNull(shadowOf(search).getNextStartedActivity());
        // The info button is inside the row, so it is found under the row view.
        TestSupport.click(row(list, "Dra. Sofía Quiroga").findViewById(R.id.button_info));
        DoctorProfileForPatientActivity profile = TestSupport.follow(search);
        TestSupport.await(() -> texts(profile).contains("Dra. Sofía Quiroga"));
        assertTrue(texts(profile).containsAll(List.of("Dermatología", "14:00 - 18:00",
                "Dermatóloga, docente de la cátedra de Dermatología de la Universidad Nacional de Córdoba.")));
        RecyclerView schedules = profile.findViewById(R.id.doctor_profile_schedules);
        // The patient's view of the profile hides the delete button on schedule rows.
        assertFalse(schedules.getChildAt(0).findViewById(R.id.button_delete).isShown());
    }

    @Test
    public void patientProfileShowsTheDataAndTheFamilyGroupAndLogsOut() throws Exception {
        SpecialtySelectorActivity selector = specialties();
        Toolbar toolbar = selector.findViewById(R.id.lad_toolbar);
        // The profile menu item uses an action view, so the click goes to that view rather than to
        // the menu item.
        TestSupport.click(toolbar.getMenu().findItem(R.id.action_show_profile).getActionView());
        PatientProfileActivity profile = TestSupport.follow(selector);
        assertTrue(texts(profile).containsAll(List.of("Laura Fernández", "Femenino", "34 años", "3 consultas disponibles", "laura.fernandez@gmail.com")));

        TestSupport.click(profile.findViewById(R.id.familiar_group_slot));
        // The family group comes from the server, so the dialog appears later.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        List<String> family = texts(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView());
        // The family list includes the logged-in patient herself along with the others.
        assertTrue(family.containsAll(List.of("Laura Fernández", "Carlos Fernández", "Tomás Fernández", "4 consultas disponibles")));

        TestSupport.click(profile.findViewById(R.id.logout_button));
        assertEquals(SelectorActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // After logout the saved session status is no longer LOGIN.
        assertFalse(SessionHelper.getInstance().getSessionStatus(profile) == SessionHelper.SessionStatus.LOGIN);
    }

    @Test
    public void wizardForADoctorHandsCallActivityTheDoctorThePatientTheMotiveAndTheRecords() throws Exception {
        SearchDoctorActivity search = search();
        TestSupport.click(row(search.findViewById(R.id.list), "Dra. Mariana López"));
        PreCallWizardActivity wizard = TestSupport.follow(search);
        TestSupport.await(() -> texts(wizard).contains("Laura Fernández"));

        ((EditText) wizard.findViewById(R.id.wizard_motive)).setText("Fiebre desde ayer");
        // The first next moves from the motive step to the medical-records step.
        TestSupport.click(wizard.findViewById(R.id.wizard_next_button));
        tapRecord(wizard, "Sin antecedentes patológicos");
        tapRecord(wizard, "Diabetes");
        tapRecord(wizard, "Hábitos");
        tapRecord(wizard, "Tabaquismo");
        TestSupport.click(wizard.findViewById(R.id.wizard_next_button));

        Intent call = shadowOf(wizard).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("d1", call.<Doctor>getParcelableExtra("doctor").getId());
        assertEquals("p1", call.<Patient>getParcelableExtra("patient").getId());
        assertEquals("Fiebre desde ayer", call.getStringExtra("motive"));
        // Four taps yield only two record ids, so not every tapped row is added as a record.
        assertArrayEquals(new String[]{"2", "4"}, call.getStringArrayExtra("records"));
        // A call to a chosen doctor is not an infinite call.
        assertFalse(call.getBooleanExtra("infinite_call", false));
    }

    @Test
    public void wizardForASpecialtyCallsItForTheChosenFamilyMember() throws Exception {
        PreCallWizardActivity wizard = wizardFor("Pediatría");
        chooseFamilyMember(wizard, "Tomás Fernández");
        assertTrue(texts(wizard).contains("Tomás Fernández"));
        ((EditText) wizard.findViewById(R.id.wizard_motive)).setText("Tos");
        TestSupport.click(wizard.findViewById(R.id.wizard_next_button));
        // Two nexts with no records tapped, so the records extra is an empty array.
        TestSupport.click(wizard.findViewById(R.id.wizard_next_button));

        Intent call = shadowOf(wizard).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // A call to a specialty is sent as an infinite call.
        assertTrue(call.getBooleanExtra("infinite_call", false));
        assertEquals("2", call.<Specialty>getParcelableExtra("specialty").getId());
        // The patient extra is the chosen family member, not the logged-in patient.
        assertEquals("p3", call.<Patient>getParcelableExtra("patient").getId());
        assertEquals("Tos", call.getStringExtra("motive"));
        assertArrayEquals(new String[0], call.getStringArrayExtra("records"));
    }

    @Test
    public void wizardRefusesAnEmptyMotiveAndFamilyMembersWithNoCallsLeft() throws Exception {
        // Edits the server record before the wizard loads the family, so that member has no calls
        // left.
        TestSupport.record("patients", "p2").addProperty("callsLeft", 0);
        PreCallWizardActivity wizard = wizardFor("Medicina general");
        // Next with an empty motive shows a toast and stays on the motive step.
        TestSupport.click(wizard.findViewById(R.id.wizard_next_button));
        assertEquals(wizard.getString(R.string.wizard_bad_data_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(wizard.findViewById(R.id.wizard_motive).isShown());

        chooseFamilyMember(wizard, "Carlos Fernández");
        assertEquals(wizard.getString(R.string.no_calls_content, 4), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // Choosing a member without calls keeps the logged-in patient selected.
        assertTrue(texts(wizard).contains("Laura Fernández"));
        ((EditText) wizard.findViewById(R.id.wizard_motive)).setText("Control");
        TestSupport.click(wizard.findViewById(R.id.wizard_next_button));
        TestSupport.click(wizard.findViewById(R.id.wizard_next_button));
        assertEquals("p1", shadowOf(wizard).getNextStartedActivity().<Patient>getParcelableExtra("patient").getId());

        // Now the logged-in patient herself has no calls left.
        TestSupport.record("patients", "p1").addProperty("callsLeft", 0);
        PreCallWizardActivity noCalls = wizardFor("Medicina general");
        ((EditText) noCalls.findViewById(R.id.wizard_motive)).setText("Control");
        TestSupport.click(noCalls.findViewById(R.id.wizard_next_button));
        assertEquals(noCalls.getString(R.string.no_calls_toast), ShadowToast.getTextOfLatestToast());
        // With no calls left, next shows a toast and starts no call.
        assertNull(shadowOf(noCalls).getNextStartedActivity());
    }

    /**
     * Reads the text_name view of each laid-out row; rows without one, such as the loading row,
     * are skipped, so names can be shorter than getItemCount.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.text_name);
            if (name != null) names.add(((TextView) name).getText().toString());
        }
        return names;
    }

    private static void chooseFamilyMember(PreCallWizardActivity wizard, String name) {
        TestSupport.click(wizard.findViewById(R.id.wizard_familiar_group));
        RecyclerView members = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The members load asynchronously into the dialog, so the tap waits for the name.
        TestSupport.await(() -> texts(members).contains(name));
        TestSupport.click(row(members, name));
    }

    private static void tapRecord(PreCallWizardActivity wizard, String name) {
        ExpandableListView records = wizard.findViewById(R.id.wizard_medical_history);
        View row = row(records, name);
        // The flat position comes from getPositionForView, so the click reaches the row that was
        // found, whether it is a group or a child.
        records.performItemClick(row, records.getPositionForView(row), 0);
        // Runs the click handlers and posted updates before the next tap looks up rows, since
        // expanding a group adds child rows.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
