/*
 * Attaches click listeners to the Google, Apple and Outlook buttons of a MailLoginFragment's view;
 * each listener calls the matching login method. findRequiredView throws if any of those ids is
 * missing. A single local view variable is reused for all three lookups.
 */
package com.zennora.fragments.patientLogin;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennora.dev.R;

public class MailLoginFragment_ViewBinding implements Unbinder
{
	@UiThread
	public MailLoginFragment_ViewBinding(MailLoginFragment target, View source)
	{
		View view;
		view = Utils.findRequiredView(source, R.id.mail_login_google,"method 'loginWithGoogle'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.loginWithGoogle(p0);
			}
		});

		view = Utils.findRequiredView(source, R.id.mail_login_apple,"method 'loginWithApple'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.loginWithApple(p0);
			}
		});

		view = Utils.findRequiredView(source, R.id.mail_login_outlook,"method 'loginWithOutlook'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.loginWithOutlook(p0);
			}
		});
	}

	@Override
	public void unbind()
	{

	}
}
