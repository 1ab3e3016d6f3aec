/*
 * Lists doctors for a patient to call, searched by the typed text and, when a doctor is passed in
 * the extras, limited to that doctor's main specialty. Each text change cancels the request in
 * flight and rebuilds the adapter and pagination from offset zero. The Paginate callbacks then
 * call loadItems, which requests page_size doctors at the current offset. Replies for an outdated
 * term are dropped; with no term, only callable doctors are kept, and pages that filter down to
 * nothing are skipped. Picking a doctor passes the launch extras on to the call screen or the
 * pre-call wizard and closes this screen.
 */
package com.zennora.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennora.adapters.SearchDoctorAdapter;
import com.zennora.decorators.SimpleLineDividerDecoration;
import com.zennora.dev.R;
import com.zennora.endpoints.DoctorsService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.Doctor;
import com.zennora.models.Patient;
import com.zennora.models.UserType;
import com.zennora.session.SessionHelper;
import com.zennora.util.ErrorsHelper;
import com.paginate.Paginate;
import com.paginate.recycler.LoadingListItemCreator;
import com.paginate.recycler.RecyclerPaginate;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchDoctorActivity extends LADToolbarActivity {

    private DoctorsService doctorsService;
    private RecyclerView recyclerView;
    private SearchDoctorAdapter adapter;

    private Paginate paginate;
    /**
     * True while a page request is in flight; Paginate checks isLoading before calling onLoadMore
     * again.
     */
    private boolean loading = false;
    /**
     * The offset sent to the server: the count of doctors received so far, including those
     * filtered out locally.
     */
    private int skipping = 0;
    private int page_size = 20;
    /**
     * Paginate asks for the next page when the list is scrolled within this many rows of its end.
     */
    private int threshold = 4;
    private boolean addLoadingRow = true;
    /**
     * False passes a null creator below, which leaves the loading row to the library's default.
     */
    private boolean showCustomLoadingListItem = false;
    private boolean hasLoadedAllItems = false;

    /**
     * The current query text; responses for any other term are dropped.
     */
    private String searchTerm = "";
    /**
     * Taken from the main specialty of a "doctor" parcelable in the extras; null is passed to the
     * search call as is.
     */
    private String specialtyId = null;

    /**
     * Kept so that a new query or onDestroy can cancel the request in flight.
     */
    private Call<ArrayList<Doctor>> currentCall;

    public static void start(Activity activity) {
        start(activity, null);
    }

    public static void start(Activity activity, Bundle parentExtras) {
        Intent intent = newIntent(activity, parentExtras);
        activity.startActivity(intent);
    }

    private static Intent newIntent(Activity activity, Bundle parentExtras) {
        Intent intent = new Intent(activity, SearchDoctorActivity.class);
        if (parentExtras != null) {
            intent.putExtras(parentExtras);
        }
        return intent;
    }

    /**
     * Runs before super.onCreate, using the saved state on recreation and the launch extras
     * otherwise; a missing bundle or doctor leaves specialtyId null.
     */
    private void init(Bundle extras) {
        if (extras != null) {
            Doctor doctor = extras.getParcelable("doctor");
            if (doctor != null) {
                this.specialtyId = doctor.getMainSpecialty().getId();
            }
        }
    }

    /**
     * Saves only the intent's "doctor" extra, which is the key init reads back on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) outState.putParcelable("doctor", extras.getParcelable("doctor"));
        super.onSaveInstanceState(outState);
    }

    /**
     * Called on create and on each query change. It unbinds the old Paginate's hooks and starts
     * again from offset 0 with a fresh adapter and reset counters, which the new Paginate reads
     * through the callbacks.
     */
    protected void setupPagination() {
        if (this.paginate != null) {
            this.paginate.unbind();
        }
        this.adapter = null;

        this.adapter = new SearchDoctorAdapter(getBaseContext(), new ArrayList<Doctor>());
        this.adapter.setCallback(new SearchDoctorAdapter.ActionCallback() {
            @Override
            public void onItemClick(Doctor doctor) {
                Bundle extras;
                if (getIntent().getExtras() != null) {
                    extras = getIntent().getExtras();
                } else {
                    extras = new Bundle();
                }

                // With goToCallActivity set, the call starts directly, using the patient, motive
                // and records from the extras. Otherwise the chosen doctor is added to the extras
                // and the pre-call wizard receives them. Both branches finish this screen.
                boolean goToCallActivity = extras.getBoolean("goToCallActivity", false);
                if (goToCallActivity) {
                    CallActivity.start(SearchDoctorActivity.this, UserType.PATIENT, doctor, (Patient) extras.getParcelable("patient"), extras.getString("motive"), extras.getStringArray("records"));
                } else {
                    extras.putParcelable("doctor", doctor);
                    getIntent().putExtras(new Bundle());
                    PreCallWizardActivity.start(SearchDoctorActivity.this, extras);
                }
                finish();
            }

          @Override
          public void onInfoClick(Doctor doctor) {
              DoctorProfileForPatientActivity.start(SearchDoctorActivity.this,doctor.getId());
          }
      });

        this.adapter.setSearchTerm(searchTerm);

        this.loading = false;
        this.skipping = 0;
        this.hasLoadedAllItems = false;

        this.recyclerView.setAdapter(this.adapter);

        // Built last, so the callbacks see the reset counters and the new adapter.
        RecyclerPaginate.Builder builder = Paginate.with(recyclerView, getPaginateCallbacks());
        builder.setLoadingTriggerThreshold(threshold);
        builder.addLoadingListItem(this.addLoadingRow);
        builder.setLoadingListItemCreator(this.showCustomLoadingListItem ? new CustomLoadingListItemCreator() : null);
        this.paginate = builder.build();
    }

    /**
     * Connects Paginate to this activity: it triggers loadItems and reads the loading and
     * end-of-data flags.
     */
    public Paginate.Callbacks getPaginateCallbacks() {
        return new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                loadItems();
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return hasLoadedAllItems;
            }
        };
    }

    public void loadItems() {
        searchDoctors(this.searchTerm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.init(savedInstanceState);
        } else {
            this.init(getIntent().getExtras());
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_doctor_screen);

        recyclerView = findGenericViewById(R.id.list);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new SimpleLineDividerDecoration(this));

        // Created once per activity with the session credentials; every page request goes through
        // it.
        doctorsService = ServiceGenerator.createService(DoctorsService.class, SessionHelper.getInstance().getCredentials(this), this);

        SearchView searchView = findGenericViewById(R.id.search);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the default SearchView handling; the search
                // already runs on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.equals(searchTerm)) return true; // restored or unchanged text: the running search stands
                searchTerm = newText;
                // A cancelled call reaches onFailure, which ignores it, so the old term shows no
                // error.
                if (currentCall != null) currentCall.cancel();
                setupPagination();
                return true;
            }
        });

        setupPagination();
    }

    /**
     * Requests one page at the current offset. Example: with an empty term and skipping 0, a page
     * of 20 that has 5 callable doctors adds 5 rows and moves skipping to 20. A page of 20 with
     * none callable requests offset 20 at once. An empty page ends pagination.
     */
    private void searchDoctors(final String search) {
        loading = true;

        // An empty term is sent as null rather than as an empty string.
        String query = TextUtils.isEmpty(search) ? null : search;

        this.currentCall = doctorsService.searchDoctors(query, specialtyId, page_size, skipping);

        this.currentCall.enqueue(new Callback<ArrayList<Doctor>>() {
            @Override
            public void onResponse(Call<ArrayList<Doctor>> call, Response<ArrayList<Doctor>> response) {
                // The term captured at request time is compared with the current one. A late reply
                // for an old term is dropped, because the new term's setupPagination has already
                // reset the flags.
                if (!search.equals(searchTerm)) {
                    Log.e("Search", "Descartamos resultados de: " + search + " esperando los de " + searchTerm);
                    return;
                }
                if (response.isSuccessful()) {
                    // Only when the list was empty before this page is it scrolled back to the
                    // top.
                    final boolean fixScroll = adapter.getItemCount() == 0;

                    ArrayList<Doctor> filteredList = new ArrayList<>();
                    ArrayList<Doctor> doctors = response.body();
                    // Advanced by the raw page size before filtering, so filtered-out doctors are
                    // not requested again.
                    skipping += doctors.size();

                    // Browsing with no term shows only doctors that are available, can be called
                    // and have a device; with a term, all results are shown.
                    if (searchTerm.isEmpty()) {
                        for (Doctor doctor : doctors) {
                            if (doctor.getAvailable() && doctor.getCanCall() && doctor.hasDevice()) {
                                filteredList.add(doctor);
                            }
                        }
                    } else {
                        filteredList = doctors;
                    }

                    if (filteredList.size() != 0) {
                        adapter.add(filteredList);
                        if (fixScroll) {
                            recyclerView.getLayoutManager().scrollToPosition(0);
                        }
                    } else if (doctors.size() != 0) {
                        // a page with nobody to call: the next one may have some
                        loadItems();
                        // loading stays true, because the follow-up request is now in flight.
                        return;
                    } else {
                        // Only an empty page sets the end flags; a page shorter than page_size
                        // does not.
                        hasLoadedAllItems = true;
                        paginate.setHasMoreDataToLoad(false);
                    }
                } else {
                    // An error response leaves skipping and the end flag unchanged, so clearing
                    // loading lets a later scroll request the same offset again.
                    Toast.makeText(SearchDoctorActivity.this, R.string.error_try_again, Toast.LENGTH_SHORT).show();
                    Log.d("SearchDoctorActivity", "request error: " + response.message());
                }
                loading = false;
            }

            @Override
            public void onFailure(Call<ArrayList<Doctor>> call, Throwable t) {
                // Cancellations caused by a new query or by onDestroy end here with no dialog.
                if (call.isCanceled()) return;
                ErrorsHelper.showConnectionErrorDialog(SearchDoctorActivity.this, call, this, new ErrorsHelper.ConnectionErrorDismiss() {
                    @Override
                    public void onDismiss() {
                        // Giving up stops further pages until a query change makes setupPagination
                        // build a new Paginate.
                        loading = false;
                        paginate.setHasMoreDataToLoad(false);
                    }

                    @Override
                    public void onRetry() {
                    }
                });
                Log.d("SearchDoctorActivity", t.getMessage(), t);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending page, so its callback sees a cancelled call and does nothing once
        // the screen is gone.
        if (currentCall != null) currentCall.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_button, menu);
        // The profile item uses an action view, so its click is set on that view instead of going
        // through onOptionsItemSelected.
        View profileMenuButton = menu.findItem(R.id.action_show_profile).getActionView();
        profileMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientProfileActivity.load(SearchDoctorActivity.this);
            }
        });
        return true;
    }

    /**
     * Holder for the custom loading row; it keeps no view references.
     */
    static class VH extends RecyclerView.ViewHolder {

        public VH(View itemView) {
            super(itemView);

            TextView textView = itemView.findViewById(R.id.tv_loading_text);
        }

    }

    /**
     * Used only when showCustomLoadingListItem is true; the row is static, so binding does
     * nothing.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_loading_list_item, parent, false);

            return new VH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

  /**
   * Marks this screen as a patient screen for the FAQs button.
   */
  @Override
  UserFAQS getActivityUserType() {
    return UserFAQS.PATIENT;
  }
}
