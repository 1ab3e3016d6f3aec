/*
 * Shows the providers a patient can log in through and passes the choice up to the hosting
 * activity. When its view is created, it binds the views, attaches a three-column grid adapter and
 * the search view, then asks ProviderServiceController for the list. A successful result fills
 * both the search view and the grid, and a failure reveals a retry panel. The host is cast to
 * Listener on attach and cleared on detach; it shows and hides the spinner and receives the
 * selection, split by whether the provider logs in with a token. Loading and callback results are
 * skipped while no host is attached.
 */
package com.zennora.fragments.patientLogin;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennora.adapters.ProviderLoginInfoAdapter;
import com.zennora.dataControllers.DataControllerCallback;
import com.zennora.dataControllers.ProviderServiceController;
import com.zennora.dev.R;
import com.zennora.models.FirstTimeLoginDataHolder;
import com.zennora.models.ProviderLoginInfo;
import com.zennora.util.SpinnerInterface;
import com.zennora.views.SearchWithScroll;

import java.util.List;

public class SelectProviderFragment extends Fragment implements ProviderLoginInfoAdapter.Listener {
  public static SelectProviderFragment build() {
    return new SelectProviderFragment();
  }

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.activity_select_provider, container, false);
  }

  @BindView(R.id.select_provider_recycler_view)
  RecyclerView recyclerView;

  @BindView(R.id.select_provider_retry_layout)
  FrameLayout retryLayout;

  @BindView(R.id.select_provider_search_with_scroll)
  SearchWithScroll searchWithScroll;

  @BindView(R.id.select_provider_root_layout)
  RelativeLayout rootLayout;

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding must come first because the annotated fields stay null until it runs.
    ButterKnife.bind(this, view);

    adapter = new ProviderLoginInfoAdapter(getContext());
    adapter.setListener(this);

    // Three columns per row, so seven providers fill rows of 3, 3 and 1.
    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
    recyclerView.setAdapter(adapter);

    // The search view also gets this fragment as its listener, plus the root layout to work
    // against.
    searchWithScroll.setListener(this);
    searchWithScroll.setRootLayout(rootLayout);

    if (listener != null )
      listener.setWindowSoftInputMode();

    // onAttach runs before this, so the listener is normally set here; without one, nothing loads
    // and no spinner shows.
    getProviderList();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Throws ClassCastException if the host does not implement Listener.
    listener = (Listener) context;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @OnClick(R.id.select_provider_is_not_in_the_list) public void dontHaveAnyProvider(View view) {
    listener.onProviderIsNotInTheList();
  }

  @Nullable private Listener listener;
  private ProviderLoginInfoAdapter adapter;


  @OnClick(R.id.select_provider_retry_button) public void retryButtonPress(View view) {
    // The panel is hidden before reloading, and a new failure shows it again.
    retryLayout.setVisibility(View.GONE);
    getProviderList();
  }

  private void getProviderList() {
    if (listener == null)
      return;

    listener.showSpinner();

    ProviderServiceController.getInstance(getContext()).getProviderList(new DataControllerCallback<List<ProviderLoginInfo>>() {
      @Override
      public void onSuccess(List<ProviderLoginInfo> providerLoginInfoList) {
        // The answer may arrive after onDetach has cleared the host; returning then leaves the
        // views untouched.
        if (listener == null)
          return;

        listener.hideSpinner();

        // The search view and the grid both receive the same list.
        searchWithScroll.setProviderLoginInfoList(providerLoginInfoList);
        adapter.setProviderLoginInfoList(providerLoginInfoList);
      }

      @Override
      public void onFailure(String failureMessage) {
        Log.e("selectProviderFragment", failureMessage);

        if (listener == null)
          return;

        listener.hideSpinner();

        retryLayout.setVisibility(View.VISIBLE);
      }
    });
  }


  @Override
  public void onSelectedProvider(ProviderLoginInfo providerLoginInfo) {
    FirstTimeLoginDataHolder firstTimeLoginDataHolder = new FirstTimeLoginDataHolder();
    firstTimeLoginDataHolder.setProviderLoginInfo(providerLoginInfo);
    // useToken decides which host callback gets the holder, which carries only the chosen
    // provider.
    if (!providerLoginInfo.useToken())
      listener.onSelectedProvider(firstTimeLoginDataHolder);
    else
      listener.onSelectedTokenProvider(firstTimeLoginDataHolder);
  }

  public interface Listener extends SpinnerInterface {
    void onSelectedTokenProvider(FirstTimeLoginDataHolder firstTimeLoginDataHolder);

    void onProviderIsNotInTheList();

    void onSelectedProvider(FirstTimeLoginDataHolder firstTimeLoginDataHolder);

    void setWindowSoftInputMode();
  }
}
