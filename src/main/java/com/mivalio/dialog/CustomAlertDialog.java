/*
 * Builds a single-button alert dialog that cannot be cancelled, and shows it over a dimmed
 * background. Pressing the button dismisses the dialog and then reports back through a Listener
 * with an integer purpose and a Bundle. The nested Builder fills the fields of a separate instance
 * it holds. build() then supplies a default message and button text, and init() inflates the
 * layout, styles the views and wires the click handler. show() and dismiss() act only while an
 * activity and an inflated dialog exist. dismiss() drops the dialog reference, so a later show()
 * does nothing and returns null.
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

public class CustomAlertDialog {
    private static final String TAG = CustomAlertDialog.class.getSimpleName();
    private String title;
    private String message;
    private String actionButton;
    private Dialog alertDialog;
    private Activity activity;
    private int purpose;
    /**
     * The purpose and backpack are handed back unchanged to the listener when the action button is
     * pressed.
     */
    private Bundle backpack;
    private Listener listener;

    /**
     * Any exception during setup is printed and swallowed, and the same instance is still
     * returned, so callers always get an object back.
     */
    private CustomAlertDialog init() {
        try {
            alertDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            alertDialog.setContentView(R.layout.layout_custom_alert_dialog);
            Window dialogWindow = alertDialog.getWindow();
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            // The dim amount only takes effect because FLAG_DIM_BEHIND is added below.
            layoutParams.dimAmount = 0.8f;
            dialogWindow.getAttributes().windowAnimations = R.style.CustomDialog;
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Neither Back nor an outside touch closes the dialog, so the action button is the
            // only way a user can close it and trigger the listener.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            TextView tvTitle = alertDialog.findViewById(R.id.tvTitle);
            TextView tvMessage = alertDialog.findViewById(R.id.tvMessage);
            Button btnAction = alertDialog.findViewById(R.id.btnAction);
            // When no title was set, the title view keeps the visibility it has in the layout.
            if (title != null) {
                tvTitle.setText(title);
                tvTitle.setTypeface(Font.getBold(activity));
                tvTitle.setVisibility(View.VISIBLE);
            }
            // The message is parsed as HTML, so markup in string resources renders as formatting.
            tvMessage.setText(Html.fromHtml(message));
            tvMessage.setTypeface(Font.getRegular(activity));
            btnAction.setText(actionButton);
            btnAction.setTypeface(Font.getRegular(activity));
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the callback runs, so the listener sees it already
                    // gone.
                    alertDialog.dismiss();
                    if (listener != null) {
                        listener.performPostAlertAction(purpose, backpack);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public Dialog show() {
        if (activity != null && alertDialog != null) {
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return alertDialog;
    }

    public boolean isShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }

    public void dismiss() {
        // The isShowing check makes repeated calls no-ops once the dialog is closed and the
        // reference cleared.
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
        void performPostAlertAction(int purpose, Bundle backpack);
    }
    public interface OnActionPerformed
    {
        abstract public void positive();
    }

    public static class Builder extends CustomAlertDialog {
        /**
         * Every setter writes into this held instance, and build() returns it rather than the
         * Builder itself.
         */
        private CustomAlertDialog alertDialog = new CustomAlertDialog();

        /**
         * A host activity that implements Listener is registered automatically, and a later
         * listener(...) call replaces it.
         */
        public Builder(Activity activity) {
            alertDialog.activity = activity;
            if (activity instanceof Listener) {
                alertDialog.listener = (Listener) activity;
            }
        }

        public Builder(Fragment fragment) {
            // The fragment must be attached, because every string lookup in this builder goes
            // through the activity stored here.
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

        public Builder title(int stringId) {
            return title(alertDialog.activity.getString(stringId));
        }

        Builder title(String title) {
            alertDialog.title = title;
            return this;
        }

        public Builder message(int stringId) {
            return message(alertDialog.activity.getString(stringId));
        }

        public Builder message(String message) {
            // A null message is replaced with the unexpected-error text instead of being left
            // empty.
            if (message == null) {
                message = alertDialog.activity.getString(R.string.unexpected_error_occurred);
            }
            alertDialog.message = message;
            return this;
        }

        public Builder button(int stringId) {
            return button(alertDialog.activity.getString(stringId));
        }

        public Builder button(String actionButton) {
            alertDialog.actionButton = actionButton;
            return this;
        }

        public CustomAlertDialog build() {
            // Message and button text go through Utils.assign with the default message and OK
            // strings before init() inflates the dialog.
            alertDialog.message = Utils.assign(alertDialog.message, getString(R.string.message));
            alertDialog.actionButton = Utils.assign(alertDialog.actionButton, getString(R.string.ok_text));
            return alertDialog.init();
        }

        private String getString(int stringId) {
            return alertDialog.activity.getString(stringId);
        }
    }
}
