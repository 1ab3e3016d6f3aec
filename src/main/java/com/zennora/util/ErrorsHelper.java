/*
 * Shows error feedback as toasts or as non-cancelable Material dialogs, and reports the user's
 * choice back through small callback interfaces. Every toast and the generic dialog pass their
 * text through getMessage, which appends a shared suffix string; the patient-call dialogs show
 * their resource text without it. Overloads that take a string resource id resolve it with the
 * context and delegate to the String overload. The connection-error dialog can resend a failed
 * Retrofit request by cloning it and enqueuing the same callback.
 */
package com.zennora.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zennora.dev.R;

import retrofit2.Call;
import retrofit2.Callback;

public class ErrorsHelper {

    public static void show(Context context, int message) {
        String completeMessage = context.getString(message);
        show(context, completeMessage);
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, getMessage(context, message), Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, int message) {
        String completeMessage = context.getString(message);
        showShort(context, completeMessage);
    }

    public static void showShort(Context context, String message) {
        Toast.makeText(context, getMessage(context, message), Toast.LENGTH_SHORT).show();
    }

    public static void showDialog(Context context, int message, final DismissDialog callback) {
        String completeMessage = context.getString(message);
        showDialog(context, completeMessage, callback);
    }

    /**
     * The dismiss listener fires whenever the dialog closes, which with cancelable(false) means
     * through the OK button; the callback may be null.
     */
    public static void showDialog(Context context, String message, final DismissDialog callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.dialog_generic_title);
        builder.content(getMessage(context, message));
        builder.positiveText(R.string.dialog_ok);
        builder.cancelable(false);
        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) callback.onDismiss();
            }
        });
        builder.show();
    }

    /**
     * Precondition: context must be an Activity, because it is cast for the focus check. The OK
     * button only notifies onDismiss, while the retry button notifies onRetry and then resends the
     * request.
     */
    public static void showConnectionErrorDialog(
            Context context,
            final Call messageCall, final Callback messageCallback, final ConnectionErrorDismiss onDismiss) {

        // no mostrar error si la actividad ya no está en primer plano:
        if (!((Activity)context).hasWindowFocus()) return;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.dialog_generic_title);
        builder.content(getMessage(context, R.string.connection_error_message));
        builder.positiveText(R.string.dialog_ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if(onDismiss != null) onDismiss.onDismiss();
            }
        });
        builder.negativeText(R.string.dialog_retry);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if(onDismiss != null) onDismiss.onRetry();
                // A Retrofit Call can be executed only once, so a fresh clone is enqueued with the
                // original callback, and that callback receives the retried result.
                messageCall.clone().enqueue(messageCallback);
            }
        });
        // Without cancelable(false), back or an outside tap could close the dialog without either
        // button's callback running.
        builder.cancelable(false);
        builder.show();
    }

    public static void showPatientCallErrorDialog(Context context, final DismissDialog callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.dialog_generic_title);
        // Uses the resource id directly, so unlike the getMessage-based dialogs no error suffix is
        // appended.
        builder.content(R.string.patient_call_error_message);
        builder.positiveText(R.string.dialog_ok);
        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) callback.onDismiss();
            }
        });
        builder.cancelable(false);
        builder.show();
    }

    /**
     * Offers two outcomes: the positive button calls onContinue and the negative button calls
     * onDismiss; either callback may be null.
     */
    public static void showPatientCallErrorDialogWithContinue(Context context, final ContinueDialog continueCallback, final DismissDialog dismissCallback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.dialog_generic_title);
        builder.content(R.string.patient_call_error_message);
        builder.positiveText(R.string.call_another);
        builder.negativeText(R.string.call_cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialogInterface, @NonNull DialogAction dialogAction) {
                if (continueCallback != null) continueCallback.onContinue();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialogInterface, @NonNull DialogAction dialogAction) {
                if (dismissCallback != null) dismissCallback.onDismiss();
            }
        });
        builder.cancelable(false);
        builder.show();
    }

    /**
     * Here the OK (positive) button triggers onRetry and Cancel triggers onDismiss, the opposite
     * placement to showConnectionErrorDialog, where retry is the negative button.
     */
    public static void showPatientCallErrorWithRetryDialog(Context context, final ConnectionErrorDismiss callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.dialog_generic_title);
        builder.content(R.string.patient_call_retry_message);
        builder.positiveText(R.string.dialog_ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (callback != null) callback.onRetry();
            }
        });
        builder.negativeText(R.string.dialog_cancel);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialogInterface, @NonNull DialogAction dialogAction) {
                if (callback != null) callback.onDismiss();
            }
        });
        builder.cancelable(false);
        builder.show();
    }

    private static String getMessage(Context context, int message) {
        String completeMessage = context.getString(message);
        return getMessage(context, completeMessage);
    }

    /**
     * Concatenates with no separator, so any spacing or punctuation between message and suffix
     * must live in the suffix resource itself.
     */
    private static String getMessage(Context context, String message) {
        return message + context.getString(R.string.append_error_message);
    }


    public interface DismissDialog {
        void onDismiss();
    }

    public interface ContinueDialog {
        void onContinue();
    }

    /**
     * Callbacks for dialogs that have both a retry and a dismiss outcome, shared by the
     * connection-error and retry dialogs.
     */
    public interface ConnectionErrorDismiss {
        void onDismiss();
        void onRetry();
    }
}
