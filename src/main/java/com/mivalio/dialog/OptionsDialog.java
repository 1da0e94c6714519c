/*
 * Shows a confirmation dialog. Builder collects the title, message and button texts into a new
 * instance, build() fills in the default texts and calls init() to create and wire the Dialog, and
 * show() then displays it. The instance keeps the Dialog it created, so show() can be called on it
 * again. A button press dismisses the dialog before calling the listener, so the listener never
 * runs while the dialog is still on screen.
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

import com.mivalio.R;
import com.mivalio.utility.Font;
import com.mivalio.utility.Utils;

/**
 * Two-button question with an optional title, built only through Builder.build(); the positive or
 * negative press closes it and is reported to Listener (purpose 0, no backpack).
 */
public class OptionsDialog {
    private Activity activity;
    private Dialog dialog;
    private String title, message, positiveButton, negativeButton;
    private Listener listener;

    private OptionsDialog init() {
        // A translucent theme with no title bar lets the layout draw its own card, while the
        // window dim set below darkens the screen behind it to 80%.
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_options);
        Window window = dialog.getWindow();
        window.getAttributes().dimAmount = .8f;
        window.getAttributes().windowAnimations = R.style.CustomDialog;
        // dimAmount only takes effect when this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // only the two buttons close it
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        Button btnPositive = dialog.findViewById(R.id.btnAction);
        Button btnNegative = dialog.findViewById(R.id.btnCancel);
        // With no title, the view keeps the visibility its layout gives it. The title is bold and
        // the message regular.
        if (title != null) {
            tvTitle.setText(title);
            tvTitle.setTypeface(Font.getBold(activity));
            tvTitle.setVisibility(View.VISIBLE);
        }
        // The message is read as HTML, so tags such as bold are rendered; build() has already
        // replaced an unset message with the default.
        tvMessage.setText(Html.fromHtml(message));
        tvMessage.setTypeface(Font.getRegular(activity));
        btnPositive.setText(positiveButton);
        btnNegative.setText(negativeButton);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed first, so the dialog is already gone when the listener runs, for
                // example when the listener opens another dialog or screen.
                dialog.dismiss();
                if (listener != null) {
                    listener.performPositiveAction(0, null);
                }
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.performNegativeAction(0, null);
                }
            }
        });
        return this;
    }

    /** Returns the underlying Dialog. */
    public Dialog show() {
        // A finishing activity cannot attach a new window, so nothing is shown in that case, but
        // the Dialog is still returned.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public interface Listener {
        void performPositiveAction(int purpose, Bundle backpack);

        void performNegativeAction(int purpose, Bundle backpack);
    }

    /**
     * Fills a separate OptionsDialog; texts left unset become the message resource, "Yes" and
     * "No".
     */
    public static class Builder {
        private final OptionsDialog optionsDialog = new OptionsDialog();

        public Builder(Activity activity) {
            optionsDialog.activity = activity;
        }

        public Builder listener(Listener listener) {
            optionsDialog.listener = listener;
            return this;
        }

        public Builder title(String title) {
            optionsDialog.title = title;
            return this;
        }

        /**
         * The resource is resolved right away through the builder's activity.
         */
        public Builder message(int messageResId) {
            return message(getString(messageResId));
        }

        public Builder message(String message) {
            optionsDialog.message = message;
            return this;
        }

        public Builder positiveButton(int textResId) {
            optionsDialog.positiveButton = getString(textResId);
            return this;
        }

        public Builder negativeButton(int textResId) {
            optionsDialog.negativeButton = getString(textResId);
            return this;
        }

        public OptionsDialog build() {
            // Defaults are applied only here, and init() reads the fields once, so texts set on
            // the builder after build() do not change the built dialog.
            optionsDialog.message = Utils.assign(optionsDialog.message, getString(R.string.message));
            optionsDialog.positiveButton = Utils.assign(optionsDialog.positiveButton, getString(R.string.yes_text));
            optionsDialog.negativeButton = Utils.assign(optionsDialog.negativeButton, getString(R.string.no_text));
            return optionsDialog.init();
        }

        private String getString(int resId) {
            return optionsDialog.activity.getString(resId);
        }
    }
}
