package com.mivalio.appdata;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivalio.MivalioApplication;
import com.mivalio.activity.SplashActivity;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Prefs;
import com.mivalio.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Session-wide duties: remembering the sign-in e-mail, asking for permissions and ending the
 * session.
 */
public class AppManager {
    private static final String KEY_SAVED_EMAIL = "saved_email";
    private static final AppManager INSTANCE = new AppManager();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /** Whether an e-mail was saved by an earlier sign-in. */
    public boolean isCredentialsSaved() {
        return !Prefs.with(MivalioApplication.getInstance()).getString(KEY_SAVED_EMAIL, "").isEmpty();
    }

    /** Fills the field with the saved sign-in e-mail, if any. */
    public void loadCredentials(Activity activity, EditText emailField) {
        String email = Prefs.with(activity).getString(KEY_SAVED_EMAIL, "");
        if (!email.isEmpty()) {
            emailField.setText(email);
            emailField.setSelection(email.length());
        }
    }

    public void saveCredentials(Activity activity, String email) {
        Prefs.with(activity).save(KEY_SAVED_EMAIL, email);
    }

    /**
     * Returns true when every permission is granted. Otherwise asks for them (after showing the
     * rationale if the user already refused once) with the request code and returns false.
     */
    public boolean askUserToGrantPermission(final Activity activity, final String[] permissions, String rationale, final int requestCode) {
        boolean granted = true, refusedBefore = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                refusedBefore |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (granted) return true;
        if (refusedBefore) {
            new AlertDialog.Builder(activity).message(rationale)
                    .listener((purpose, backpack) -> ActivityCompat.requestPermissions(activity, permissions, requestCode))
                    .build().show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return false;
    }

    /**
     * Ends the session and reopens the app at the launch screen. When the user signs out (the
     * session is not already expired) the server is told to drop the access token.
     */
    public void invalidateSession(Activity activity, boolean expired) {
        if (!expired) {
            CommonParams params = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("app_device_type", Dependencies.getDeviceType())
                    .build();
            RestClient.getApiInterface(activity).logout(params.getMap()).enqueue(new Callback<BaseModel>() {
                @Override
                public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                }

                @Override
                public void onFailure(Call<BaseModel> call, Throwable t) {
                }
            });
        }
        Dependencies.saveAccessToken(activity, "");
        Dependencies.setGuestLogin(activity, false);
        Utils.saveUserInfo(activity, null);
        Dependencies.clearCart();
        BaseActivity.superCategoriesData = null;
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
