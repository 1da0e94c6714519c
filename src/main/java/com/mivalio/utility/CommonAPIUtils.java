package com.mivalio.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.superCategories.Datum;
import com.mivalio.models.superCategories.SuperCategoriesData;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Calls shared by several screens: fetching the signed-in user's super categories, which the
 * home screen and the cancel rules of the task details need.
 */
public final class CommonAPIUtils {

    /** Extra of the home screen: true when the account was just made (sign-up, guest, OTP). */
    public static final String EXTRA_NEW_ACCOUNT = "is_new_account";

    private CommonAPIUtils() {
    }

    /**
     * Fetches the super categories into {@link BaseActivity#superCategoriesData}, then opens the
     * home screen ({@link Transition#launchHomeActivity()}) as the only screen of the task, with
     * the extras, the UserData and {@link #EXTRA_NEW_ACCOUNT}. A failure leaves the user where
     * they are, its message shown in an alert.
     *
     * @param isNewAccount the account was just made
     * @param showLoader   show the progress dialog meanwhile (the splash has its own loader)
     */
    public static void getSuperCategories(final UserData userData, final Activity activity, final boolean isNewAccount,
                                          boolean showLoader, final Bundle extras) {
        fetch(userData, activity, showLoader, true, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, Transition.launchHomeActivity());
                intent.putExtras(extras);
                intent.putExtra(UserData.class.getName(), userData);
                intent.putExtra(EXTRA_NEW_ACCOUNT, isNewAccount);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                activity.finish();
            }
        });
    }

    /**
     * Fetches the super categories into {@link BaseActivity#superCategoriesData} only, for a
     * screen opened straight from a notification, so that its later way home finds them.
     */
    public static void getSuperCategoriesInNotificationCase(UserData userData, Activity activity, boolean showLoader, boolean showError) {
        fetch(userData, activity, showLoader, showError, null);
    }

    private static void fetch(UserData userData, Activity activity, boolean showLoader, boolean showError, final Runnable onSuccess) {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("device_token", Dependencies.getDeviceToken(activity))
                .add("app_version", Dependencies.getAppVersionCode(activity))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("app_access_token", userData.getData().getAppAccessToken())
                .build();
        RestClient.getApiInterface(activity).getSuperCategories(params.getMap())
                .enqueue(new ResponseResolver<BaseModel>(activity, showLoader, showError) {
                    @Override
                    protected void success(BaseModel model) {
                        UIManager.isGetSuperCategoriesInProgress = false;
                        SuperCategoriesData data = new SuperCategoriesData();
                        Datum[] categories = model.toResponseModel(Datum[].class);
                        data.setData(new ArrayList<>(categories == null ? new ArrayList<Datum>() : Arrays.asList(categories)));
                        BaseActivity.superCategoriesData = data;
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }

                    @Override
                    protected void failure(APIError error) {
                        UIManager.isGetSuperCategoriesInProgress = false;
                    }
                });
    }
}
