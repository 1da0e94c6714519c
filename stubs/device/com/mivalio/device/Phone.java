// Stands in for the phone: boots the app under Robolectric as a phone would (the launcher activity
// from the manifest, with the app's own Application class), against the stub server, and reads the
// screen back (its visible text and a screenshot). Tests drive the app through it too.
package com.mivalio.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivalio.appdata.Config;
import com.mivalio.dialog.ProgressDialog;
import com.mivalio.location.LocationUtils;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.stubserver.Store;
import com.mivalio.stubserver.StubServer;
import com.mivalio.utility.Prefs;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

/**
 * The phone's stand-in. {@link #boot()} is the app's start (see the README): it starts the stub
 * server and its broker, points the app's server setting at it, opens the launcher activity,
 * waits until the first screen is built from the server's answers, prints its visible text and
 * writes its screenshot to {@code target/screens/}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    /** MQTT port the app derives from the server setting. */
    public static final int BROKER_PORT = 1883;

    private static StubServer server;
    private static Activity current;

    /** The stub server of this process, started on first use (port: system property stub.port, default a free one). */
    public static synchronized StubServer server() {
        for (int tries = 0; server == null; tries++) {
            try {
                server = new StubServer().start(Integer.getInteger("stub.port", 0), BROKER_PORT);
            } catch (Exception e) {
                // Another process may hold the broker's port for a while: wait for it, up to two minutes.
                if (tries == 60) throw new IllegalStateException(e);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException stop) {
                    throw new IllegalStateException(stop);
                }
            }
        }
        return server;
    }

    /**
     * Points the app's server setting at the stub server, as the splash screen's debug dialog
     * would, and lets the app bind the MQTT service as Android would. The server's configuration
     * goes back to its data file, since a test may have changed it.
     */
    public static Application connect() {
        Application app = RuntimeEnvironment.getApplication();
        freshProcess();
        synchronized (server().store) {
            Store.resource("app_configuration.json").getAsJsonObject().entrySet()
                    .forEach(e -> server().store.config.add(e.getKey(), e.getValue()));
        }
        current = null;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { current = a; }
            public void onActivityCreated(Activity a, android.os.Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) { }
            public void onActivityDestroyed(Activity a) { if (a == current) current = null; }
        });
        Prefs.with(app).save(Config.KEY_MANUAL_URL, "http://127.0.0.1:" + server().port() + "/");
        Config.setAppMode(app, Config.AppMode.MANUAL.name());
        MqttService mqtt = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), mqtt.onBind(new Intent()));
        return app;
    }

    /**
     * Each test boots the app afresh, but the app's classes (and their static state) are loaded once
     * per JVM while the app's clock starts again: what a new process would not have is cleared (the
     * last tap of the filter of close taps, a loader, the user and the catalogue kept in memory,
     * the last location, the broadcast managers and their receivers, and the answers of the last
     * run's requests still on their way to the main thread).
     */
    private static void freshProcess() {
        endRequests();
        reset(Utils.class, "lastClickTime", Long.MIN_VALUE / 2);
        reset(ProgressDialog.class, "dialog", null);
        reset(Utils.class, "userData", null);
        reset(BaseActivity.class, "superCategoriesData", null);
        reset(UIManager.class, "isGetSuperCategoriesInProgress", false);
        reset(LocationUtils.class, "LATITUDE", 0.0);
        reset(LocationUtils.class, "LONGITUDE", 0.0);
        reset(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        reset(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * Cancels the requests the app's API client still has open, waits for them to end, and drops
     * the answers they posted for the main thread, so none of them reaches this run's screens.
     */
    private static void endRequests() {
        try {
            Object api = field(RestClient.class, "apiInterface").get(null);
            if (api == null) return;
            Object calls = Proxy.getInvocationHandler(api);
            Retrofit retrofit = (Retrofit) field(calls.getClass(), "this$0").get(calls);
            Dispatcher dispatcher = ((OkHttpClient) retrofit.callFactory()).dispatcher();
            dispatcher.cancelAll();
            for (int i = 0; i < 500 && dispatcher.runningCallsCount() > 0; i++) Thread.sleep(10);
            Executor toMain = retrofit.callbackExecutor();
            for (Field f : toMain.getClass().getDeclaredFields()) {
                if (f.getType() == Handler.class) {
                    f.setAccessible(true);
                    ((Handler) f.get(toMain)).removeCallbacksAndMessages(null);
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reset(Class<?> type, String field, Object value) {
        try {
            field(type, field).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Opens the launcher activity named in the manifest, as the home screen's icon does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        Intent launch = app.getPackageManager().queryIntentActivities(intent, 0).stream()
                .map(r -> new Intent(intent).setClassName(app, r.activityInfo.name))
                .findFirst().orElseThrow();
        return start(launch);
    }

    /** Creates, starts and resumes the activity that {@code intent} names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the screen that the app asked for last (startActivity), or null when none was asked for. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /**
     * Lets the app run (main looper tasks, the clock, the server's answers) until {@code done}
     * holds or {@code millis} of real time pass. Returns whether it holds.
     */
    public static boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (current != null) draw(current);
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets the app run for {@code millis} of its own clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The visible text of the activity's window and of the dialogs showing over it, one line per view. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /**
     * Draws a frame of the activity's window at the screen's size, as the display would. The view
     * animations waiting for their first frame run to their end in it (the time between frames here
     * is longer than they last).
     */
    public static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, m.widthPixels, m.heightPixels);
        endAnimations(root);
        Bitmap bitmap = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void endAnimations(View view) {
        Animation a = view.getAnimation();
        if (a != null) a.setStartTime(view.getDrawingTime() - a.getStartOffset() - a.getDuration() - 1);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) endAnimations(group.getChildAt(i));
        }
    }

    /** Writes the activity's window, once its animations have run, to target/screens/{@code name}.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        draw(activity);
        idle(1000);
        Bitmap bitmap = draw(activity);
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }

    /** The app's start: boots it against the stub server and shows its first screen. */
    @Test
    public void boot() throws IOException {
        System.setProperty("stub.port", System.getProperty("stub.port", "8089"));
        connect();
        Activity splash = launch();
        boolean ready = waitFor(() -> splash.findViewById(com.mivalio.R.id.llActionsButton).getVisibility() == View.VISIBLE
                || ShadowDialog.getLatestDialog() != null, 20000);
        idle(2000);
        File shot = screenshot(splash, "launch");
        System.out.println("=== " + splash.getClass().getSimpleName() + (ready ? "" : " (still loading)") + " ===");
        System.out.print(screenText(splash));
        System.out.println("=== screenshot: " + shot.getAbsolutePath() + " ===");
    }
}
