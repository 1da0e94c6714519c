package com.mivalio.structure;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fugu.FuguConfig;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.superCategories.SuperCategoriesData;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {
    /** Launch-extra key that marks a support-chat notification. */
    public static final String KEY_CHAT_CHANNEL = "channel_id";

    protected final String TAG = getClass().getSimpleName();
    /** The screen itself; each subclass sets it in onCreate. */
    protected Activity mActivity;
    /** The signed-in user's super categories, once fetched; null before. */
    public static SuperCategoriesData superCategoriesData;

    /**
     * Opens the support chat once, when the app was launched from a chat notification and a
     * session is open.
     */
    public void fuguNotificationHandle() {
        Bundle launchExtras = Dependencies.getFuguBundle();
        if (launchExtras != null && launchExtras.containsKey(KEY_CHAT_CHANNEL) && !Dependencies.getAccessToken(this).isEmpty()) {
            Dependencies.setFuguBundle(null);
            FuguConfig.getInstance().showConversations(this, getString(R.string.support));
        }
    }
}
