/*
 * Shows a modal dialog from layout dialog_alert_sign_up, with an optional bold title, an
 * HTML-formatted message and one action button styled with Font typefaces. The nested Builder
 * fills a wrapped AlertDialogSignUp. build() runs the message and button text through Utils.assign
 * and then calls init(), which creates the Dialog and wires the button. A button press closes the
 * dialog and passes purpose and backpack to the Listener. show() and dismiss() act on the Dialog
 * that init() created, and dismiss() also drops it.
 */
package com.mivalio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivalio.R;
import com.mivalio.utility.Font;
import com.mivalio.utility.Utils;

public class AlertDialogSignUp {
    private static final String TAG = "AlertDialogSignUp";
    private Activity activity;
    private Dialog alertDialog;
    private String title, message, actionButton;
    private int purpose;
    private Listener listener;
    private Bundle backpack;

    /**
     * Builds the Dialog from the Builder's fields. Any exception is printed and swallowed and this
     * is returned regardless, so alertDialog may be null or partly configured.
     */
    private AlertDialogSignUp init() {
        try {
            alertDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            alertDialog.setContentView(R.layout.dialog_alert_sign_up);
            Window window = alertDialog.getWindow();
            window.getAttributes().dimAmount = .8f;
            window.getAttributes().windowAnimations = R.style.CustomDialog;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Back presses and outside touches never close it; the action button and dismiss() do.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            final TextView txTitle = alertDialog.findViewById(R.id.tvTitle);
            final TextView tvMessage = alertDialog.findViewById(R.id.tvMessage);
            final Button btnAction = alertDialog.findViewById(R.id.btnAction);
            // Only a non-null title fills the title view and makes it VISIBLE; otherwise the view
            // keeps the visibility set in the layout.
            if (title != null) {
                txTitle.setText(title);
                txTitle.setTypeface(Font.getBold(activity));
                txTitle.setVisibility(View.VISIBLE);
            }
            // The message is parsed with Html.fromHtml, so inline markup shows as styling.
            tvMessage.setText(Html.fromHtml(message));
            tvMessage.setTypeface(Font.getRegular(activity));
            btnAction.setText(actionButton);
            btnAction.setTypeface(Font.getRegular(activity));
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the Dialog directly leaves the alertDialog field set, so the same
                    // Dialog can be shown again.
                    alertDialog.dismiss();
                    if (listener != null) {
                        // purpose is passed as requestCode so one listener can tell this dialog
                        // apart from others; backpack is the Builder's Bundle or null.
                        listener.performPostAlertAction(purpose, backpack);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public void show() {
        if (activity != null && alertDialog != null) {
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works only while the dialog is showing; clearing the reference makes later show() calls
     * no-ops until a new build().
     */
    public void dismiss() {
        if (activity != null && alertDialog != null && alertDialog.isShowing()) {
            try {
                alertDialog.dismiss();
                alertDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface Listener {
        void performPostAlertAction(int requestCode, Bundle backpack);
    }

    public interface OnActionPerformed {
        void positive();
    }

    public static class Builder extends AlertDialogSignUp {
        private AlertDialogSignUp alertDialog;

        /**
         * An activity that implements Listener is picked up as the listener; listener(...)
         * overrides it.
         */
        public Builder(Activity activity) {
            alertDialog = new AlertDialogSignUp();
            alertDialog.activity = activity;
            if (activity instanceof Listener) {
                alertDialog.listener = (Listener) activity;
            }
        }

        public Builder(Fragment fragment) {
            alertDialog = new AlertDialogSignUp();
            // The fragment's activity is captured at construction, and every later getString call
            // uses it.
            alertDialog.activity = fragment.getActivity();
            if (fragment instanceof Listener) {
                alertDialog.listener = (Listener) fragment;
            }
        }

        public Builder purpose(int purpose) {
            alertDialog.purpose = purpose;
            return this;
        }

        public Builder listener(Listener listener) {
            alertDialog.listener = listener;
            return this;
        }

        public Builder backpack(Bundle backpack) {
            alertDialog.backpack = backpack;
            return this;
        }

        public Builder title(int titleResId) {
            return title(alertDialog.activity.getString(titleResId));
        }

        public Builder title(String title) {
            alertDialog.title = title;
            return this;
        }

        public Builder message(int messageResId) {
            return message(alertDialog.activity.getString(messageResId));
        }

        /**
         * Stores the text as given, null included; build() then hands it to Utils.assign.
         */
        public Builder message(String message) {
            alertDialog.message = message;
            return this;
        }

        public Builder button(int actionResId) {
            return button(alertDialog.activity.getString(actionResId));
        }

        /**
         * Package-private, so outside this package the button text can be set only by resource id.
         */
        Builder button(String actionButton) {
            alertDialog.actionButton = actionButton;
            return this;
        }

        /**
         * The message and button text go through Utils.assign with string resources before init()
         * creates the Dialog; the title gets no default.
         */
        public AlertDialogSignUp build() {
            alertDialog.message = Utils.assign(alertDialog.message, getString(R.string.message));
            alertDialog.actionButton = Utils.assign(alertDialog.actionButton, getString(R.string.ok_text));
            return alertDialog.init();
        }

        private String getString(int resId) {
            return alertDialog.activity.getString(resId);
        }
    }
}
