/*
 * Shows a modal dialog from layout dialog_cashback with three texts and one action button: message
 * and message2 are rendered from HTML, and message1 is plain text whose tail is coloured with
 * colorAccent. The nested Builder fills a wrapped CashbackDialog. build() passes all four texts
 * through Utils.assign and then calls init(), which creates the Dialog, builds the coloured span
 * and wires the button. Pressing the button closes the dialog and reports purpose and backpack to
 * the Listener. show() and dismiss() act on the Dialog that init() made, and dismiss() clears it.
 */
package com.mivalio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivalio.R;
import com.mivalio.utility.Utils;

public class CashbackDialog {
    private static final String TAG = "CashbackDialog";
    private Activity activity;
    private Dialog alertDialog;
    private String message, message1, message2, actionButton;
    private int purpose;
    private Listener listener;
    private Bundle backpack;

    /**
     * Creates the Dialog and fills its four text views from the Builder's fields. Any exception,
     * including a null message1 reaching length(), is printed and swallowed, and this is returned
     * anyway, so the Dialog may be missing or half-built.
     */
    private CashbackDialog init() {
        try {
            alertDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            alertDialog.setContentView(R.layout.dialog_cashback);
            Window window = alertDialog.getWindow();
            window.getAttributes().dimAmount = .8f;
            window.getAttributes().windowAnimations = R.style.CustomDialog;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Back presses and outside touches never close it; only the action button or dismiss()
            // do.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            final TextView tvMessage = alertDialog.findViewById(R.id.tvMessage);
            final TextView tvMessage1 = alertDialog.findViewById(R.id.tvMessage1);
            final TextView tvMessage2 = alertDialog.findViewById(R.id.tvMessage2);
            final TextView tvAction = alertDialog.findViewById(R.id.btnOk);
            tvMessage.setText(Html.fromHtml(message));
            // message1 is wrapped in a SpannableString instead of being parsed as HTML, so any
            // tags in it appear literally.
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            // the accent colour starts at a fixed offset into message1, or at its end when it
            // is shorter
            int spanStart = Math.min(31, message1.length());
            // With a 20-character message1, spanStart is 20, so the span runs from 20 to 20 and
            // nothing is coloured; the min() keeps setSpan from receiving a start past the text's
            // end.
            SpannableString coloredMessage1 = new SpannableString(message1);
            // for a 40-character message1, characters 31 to 39, nine in all, take colorAccent
            coloredMessage1.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorAccent)), spanStart, message1.length(), 0);
            spannable.append(coloredMessage1);
            tvMessage1.setText(spannable);
            tvMessage2.setText(Html.fromHtml(message2));
            tvAction.setText(actionButton);
            // Same close-then-notify order as the other dialogs: the Dialog is dismissed directly,
            // so the alertDialog field stays set.
            tvAction.setOnClickListener(view -> {
                alertDialog.dismiss();
                if (listener != null) {
                    listener.performPostAlertAction(purpose, backpack);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Does nothing when init() failed to create the Dialog or after dismiss() cleared it.
     */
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
     * Dismisses only a showing dialog and then drops the reference, so show() is a no-op until a
     * new build().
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

    public static class Builder extends CashbackDialog {
        private CashbackDialog alertDialog;

        /**
         * An activity that implements Listener is adopted as the listener; listener(...) can
         * replace it.
         */
        public Builder(Activity activity) {
            alertDialog = new CashbackDialog();
            alertDialog.activity = activity;
            if (activity instanceof Listener) {
                alertDialog.listener = (Listener) activity;
            }
        }

        public Builder(Fragment fragment) {
            alertDialog = new CashbackDialog();
            // The fragment's activity is captured when the Builder is created and serves every
            // later resource lookup.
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

        public Builder message(int messageResId) {
            return message(alertDialog.activity.getString(messageResId));
        }

        public Builder message(String message) {
            alertDialog.message = message;
            return this;
        }

        /**
         * init() colours this text from character offset 31 onward, so only the part after that
         * point stands out.
         */
        public Builder message1(int messageResId) {
            return message1(alertDialog.activity.getString(messageResId));
        }

        public Builder message1(String message) {
            alertDialog.message1 = message;
            return this;
        }

        public Builder message2(int messageResId) {
            return message2(alertDialog.activity.getString(messageResId));
        }

        public Builder message2(String message) {
            alertDialog.message2 = message;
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
         * Runs every text through Utils.assign before init() hands message and message2 to
         * Html.fromHtml and message1 to SpannableString.
         */
        public CashbackDialog build() {
            alertDialog.message = Utils.assign(alertDialog.message, getString(R.string.message));
            // all three texts share the same string resource as the Utils.assign alternative
            alertDialog.message1 = Utils.assign(alertDialog.message1, getString(R.string.message));
            alertDialog.message2 = Utils.assign(alertDialog.message2, getString(R.string.message));
            alertDialog.actionButton = Utils.assign(alertDialog.actionButton, getString(R.string.ok_text));
            return alertDialog.init();
        }

        private String getString(int resId) {
            return alertDialog.activity.getString(resId);
        }
    }
}
