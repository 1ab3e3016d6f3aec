/*
 * Assigns the three button fields of a CallAnotherDoctorDialog from the given view. It sets no
 * click listeners, because the dialog attaches its own in onCreateView.
 */
package com.zennora.dialogs;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennora.dev.R;

public class CallAnotherDoctorDialog_ViewBinding implements Unbinder {
    @UiThread
    public CallAnotherDoctorDialog_ViewBinding(CallAnotherDoctorDialog target, View source) {
        // Each lookup throws if its id is missing from the layout or the view found is not a
        // Button.
        target.callAnother = Utils.findRequiredViewAsType(source, R.id.call_another, "field 'callAnother'", Button.class);
        target.callSame = Utils.findRequiredViewAsType(source, R.id.call_same, "field 'callSame'", Button.class);
        target.callCancel = Utils.findRequiredViewAsType(source, R.id.call_cancel, "field 'callCancel'", Button.class);
    }

    @Override
    public void unbind() {
    }
}
