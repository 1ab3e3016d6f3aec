/*
 * Shows a provider whose patients log in with a token and sends the user to that provider's app or
 * web page. build packs the FirstTimeLoginDataHolder into the fragment arguments under the key
 * "firstTimeLogin". onViewCreated reads the chosen provider from the inherited holder to set the
 * header text and the button label. A button tap picks the destination from the provider's package
 * name or, if that is empty, its web URL.
 */
package com.zennora.fragments.patientLogin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennora.dev.R;
import com.zennora.models.FirstTimeLoginDataHolder;
import com.zennora.models.ProviderLoginInfo;

public class TokenLoginFragment extends BaseDataHolderFragment {
  public static TokenLoginFragment build(FirstTimeLoginDataHolder firstTimeLoginDataHolder) {
    TokenLoginFragment tokenLoginFragment = new TokenLoginFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("firstTimeLogin", firstTimeLoginDataHolder);
    tokenLoginFragment.setArguments(bundle);
    return tokenLoginFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_token_login, container, false);
  }

  @BindView(R.id.token_login_button)
  Button tokenButton;
  @BindView(R.id.token_login_text)
  TextView tokenText;

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding must come before the text and button are set, since both fields are null until then.
    ButterKnife.bind(this, view);
    final ProviderLoginInfo provider = firstTimeLoginDataHolder.getProviderLoginInfo();

    tokenText.setText(provider.getLoginValidatorTextHeader());
    // The string resource is a format pattern that is filled with the provider's name.
    tokenButton.setText(String.format(getString(R.string.go_to_provider_token), provider.getName()));
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast makes attaching fail with ClassCastException when the host does not implement
    // Listener.
    Listener listener = (Listener) context;
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  // Opens the provider's app, its store page if it isn't installed, or else its web page.
  @OnClick(R.id.token_login_button) public void loginButtonPressed(View view) {
    ProviderLoginInfo providerLoginInfo = firstTimeLoginDataHolder.getProviderLoginInfo();

    // A non-empty package name takes precedence even when a web URL is also set.
    if (providerLoginInfo.getAndroidPackageName() != null && !providerLoginInfo.getAndroidPackageName().isEmpty()) {
      String packageName = providerLoginInfo.getAndroidPackageName();
      // Returns null when the app is not installed or has no launchable activity.
      Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);

      if (intent == null) {
        try {
          // Opens the app's listing in an installed store app.
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) { // no store app: the store page on the web
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
      } else {
        startActivity(intent);
      }
    } else {
      // With neither a package name nor a web URL, the tap does nothing.
      if (providerLoginInfo.getWebURL() == null || providerLoginInfo.getWebURL().isEmpty())
        return;

      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(providerLoginInfo.getWebURL())));
    }
  }

  public interface Listener {

  }
}
