package com.mivalio.retrofit2;

import android.app.Activity;
import android.content.Context;

import com.mivalio.MivalioApplication;
import com.mivalio.R;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Codes;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.ProgressDialog;
import com.mivalio.models.BaseModel;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback of every API call. A reply whose status is {@link Codes.StatusCode#ACTION_COMPLETE}
 * goes to {@link #success}; any other status, an HTTP error or a request that got no answer
 * (status {@link Codes.StatusCode#NO_RESPONSE}) goes to {@link #failure}, after the message is
 * shown when asked. An invalid access token ends the session instead.
 *
 * @param <T> the reply's type, {@link BaseModel} for the app's calls
 */
public abstract class ResponseResolver<T> implements Callback<T> {
    private final Activity activity;
    private final boolean showLoader;
    private final boolean showError;

    /**
     * @param showLoader show the progress dialog until the reply comes
     * @param showError  show a failure's message in an alert
     */
    public ResponseResolver(Activity activity, boolean showLoader, boolean showError) {
        this.activity = activity;
        this.showLoader = showLoader;
        this.showError = showError;
        if (showLoader && activity != null) {
            ProgressDialog.show(activity);
        }
    }

    protected abstract void success(T t);

    protected abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        hideLoader();
        T body = response.body();
        if (!response.isSuccessful() || body == null) {
            fail(new APIError(response.code(), getContext().getString(R.string.unexpected_error_occurred)));
            return;
        }
        if (!(body instanceof BaseModel)) {
            success(body);
            return;
        }
        BaseModel model = (BaseModel) body;
        if (model.getStatus() == Codes.StatusCode.ACTION_COMPLETE.getStatusCode()) {
            success(body);
        } else if (model.getStatus() == Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode() && isActive()) {
            new AlertDialog.Builder(activity).message(model.getMessage())
                    .listener((purpose, backpack) -> AppManager.getInstance().invalidateSession(activity, true))
                    .build().show();
        } else {
            fail(new APIError(model.getStatus(), model.getMessage()));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        hideLoader();
        int message = t instanceof SocketTimeoutException ? R.string.socket_timeout_connection
                : t instanceof IOException ? R.string.no_internet_try_again : R.string.unexpected_error_occurred;
        fail(new APIError(Codes.StatusCode.NO_RESPONSE.getStatusCode(), getContext().getString(message)));
    }

    private void fail(APIError error) {
        if (showError && isActive()) {
            new AlertDialog.Builder(activity).message(error.getMessage()).build().show();
        }
        failure(error);
    }

    private void hideLoader() {
        if (showLoader) {
            ProgressDialog.dismiss();
        }
    }

    private boolean isActive() {
        return activity != null && !activity.isFinishing();
    }

    private Context getContext() {
        return activity != null ? activity : MivalioApplication.getInstance();
    }
}
