package com.mivalio.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mivalio.R;
import com.mivalio.activity.AllTasksActivity;
import com.mivalio.activity.NLevelWorkFlowActivity;
import com.mivalio.activity.TaxiHomeActivity;

/**
 * Screen changes with the app's slide animations: forward moves slide in from the right, exits
 * slide back to the left.
 */
public final class Transition {

    private Transition() {
    }

    /** The home screen of this build: the taxi home for taxi apps, else the catalogue workflow. */
    public static Class<?> launchHomeActivity() {
        return Utils.isTaxiApp() ? TaxiHomeActivity.class : NLevelWorkFlowActivity.class;
    }

    public static void startActivity(Activity activity, Class<?> target) {
        startActivity(activity, target, null, false);
    }

    /**
     * Opens target with the extras (may be null); with finishCurrent the calling screen closes.
     */
    public static void startActivity(Activity activity, Class<?> target, Bundle extras, boolean finishCurrent) {
        activity.startActivity(intent(activity, target, extras));
        forward(activity);
        if (finishCurrent) {
            activity.finish();
        }
    }

    /** Opens target with the extras on top of the calling screen. */
    public static void transit(Activity activity, Class<?> target, Bundle extras) {
        startActivity(activity, target, extras, false);
    }

    public static void transitForResult(Activity activity, Class<?> target, int requestCode, Bundle extras) {
        transitForResult(activity, target, requestCode, extras, false);
    }

    /**
     * Opens target for a result; with finishCurrent the calling screen closes, and the result is
     * then delivered to no one.
     */
    public static void transitForResult(Activity activity, Class<?> target, int requestCode, Bundle extras, boolean finishCurrent) {
        activity.startActivityForResult(intent(activity, target, extras), requestCode);
        forward(activity);
        if (finishCurrent) {
            activity.finish();
        }
    }

    /**
     * After an order was booked: the order history opens alone in the task, carrying the
     * "success_message" and UserData of the extras; its back leads to the home screen.
     */
    public static void transitBookingSuccess(Activity activity, Bundle extras) {
        Intent intent = intent(activity, AllTasksActivity.class, extras);
        intent.putExtra("fromOrder", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        forward(activity);
        activity.finish();
    }

    /** Closes the screen, sliding back. */
    public static void exit(Activity activity) {
        activity.finish();
        backward(activity);
    }

    /** Closes the screen and goes back to a fresh target (closing what lies above it) with the extras. */
    public static void exit(Activity activity, Class<?> target, Bundle extras) {
        Intent intent = intent(activity, target, extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        backward(activity);
    }

    private static Intent intent(Activity activity, Class<?> target, Bundle extras) {
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    private static void forward(Activity activity) {
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private static void backward(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
