package com.mivalio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The app's one blocking loader: a spinner over a dimmed screen while a request runs. Showing it
 * again while it is up does nothing; dismiss() takes it down.
 */
public final class ProgressDialog {

    private static Dialog dialog;

    private ProgressDialog() {
    }

    public static void show(Activity activity) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its screen is already gone
            }
            dialog = null;
        }
    }
}
