package com.mivalio.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.device.Phone;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.ApiInterface;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.stubserver.OrderApi;
import com.mivalio.stubserver.Store;
import com.mivalio.utility.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import retrofit2.Call;

/** Steps the order tests share: a signed-in customer, orders booked on the stub server, the agent's side. */
final class OrderSteps {

    /** Delivery places near and far from every order's pickup (6.45, 3.39). */
    static final double[] NEAR = {6.455, 3.395}, FAR = {6.5, 3.45};

    private OrderSteps() {
    }

    /**
     * Starts the app (the configuration loads, with the given changes made on the server first)
     * and signs a new customer in.
     */
    static UserData signIn(String... config) throws Exception {
        Phone.connect();
        for (String c : config) {
            admin("config", c);
        }
        Activity splash = Phone.launch();
        until(() -> splash.findViewById(R.id.llActionsButton).getVisibility() == View.VISIBLE);
        String email = "c" + System.nanoTime() + "@example.com";
        Store store = Phone.server().store;
        synchronized (store) {
            store.setPassword(store.create(email), "secret12");
        }
        BaseModel m = call(api().login(Map.of("email", email, "password", "secret12")));
        UserData user = new UserData();
        user.setData(m.toResponseModel(Data.class));
        Utils.saveUserInfo(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    static String token() {
        return Dependencies.getAccessToken(RuntimeEnvironment.getApplication());
    }

    static ApiInterface api() {
        return RestClient.getApiInterface(RuntimeEnvironment.getApplication());
    }

    /** Runs an API call at once; it must succeed. */
    static BaseModel call(Call<BaseModel> call) throws Exception {
        BaseModel m = call.execute().body();
        assertEquals(m.getMessage(), 200, m.getStatus());
        return m;
    }

    private static JSONObject stop(String address, double[] at) throws Exception {
        return new JSONObject().put("address", address).put("latitude", at[0]).put("longitude", at[1])
                .put("template_data", new JSONArray().put(new JSONObject().put("label", "Gate code").put("data", "4321")));
    }

    /** Books an order to the delivery place, priced as the booking does; its order id. */
    static String book(double[] delivery) throws Exception {
        JSONArray pickups = new JSONArray().put(stop("1 Broad St", new double[]{6.45, 3.39}));
        JSONArray deliveries = new JSONArray().put(stop("2 Marina Rd", delivery));
        CommonParams.Builder params = new CommonParams.Builder().add("access_token", token()).add("pickups", pickups)
                .add("deliveries", deliveries).add("timezone", -Dependencies.getTimeZoneInMinutes());
        JSONObject price = new JSONObject(call(api().sendPaymentForTask(params.build().getMap())).data.toString());
        params.add("amount", price.getDouble("per_task_cost")).add("total_service_charge", price.getDouble("total_service_charge"))
                .add("payment_method", 8);
        return call(api().createTaskViaVendor(params.build().getMap())).data.getAsJsonObject().get("unique_order_id").getAsString();
    }

    /** The message of a call's answer. */
    static String refusal(Call<BaseModel> call) throws Exception {
        return call.execute().body().getMessage();
    }

    /** The stub server's account that booked the order. */
    static Store.Account account(String id) {
        return Phone.server().store.accounts.get(order(id).vendorId);
    }

    /** The stub server's order. */
    static OrderApi.Order order(String id) {
        return Phone.server().store.orders.orders.get(id);
    }

    /** Calls the stub server's {@code /admin/<path>?<query>}: the agent's side, the configuration. */
    static void admin(String path, String query) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + Phone.server().port() + "/admin/" + path + "?" + query).openStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(answer, answer.contains("\"status\":200"));
        }
    }

    /** The agent's side: each step ({@code assign}, {@code start}, {@code complete}) on the order. */
    static void agent(String id, String... steps) throws Exception {
        for (String step : steps) {
            admin(step, "order=" + id);
        }
    }

    /** Opens the order history as the side menu does. */
    static AllTasksActivity history(UserData user) {
        return (AllTasksActivity) Phone.start(new Intent(RuntimeEnvironment.getApplication(), AllTasksActivity.class)
                .putExtra(UserData.class.getName(), user));
    }

    /**
     * The newest order's details screen, asked for from the history but not yet created: the test
     * runs its lifecycle, ending it as the system does.
     */
    static ActivityController<TaskDetailsActivity> detailsScreen(UserData user) {
        tap(row(history(user), 1, 0));
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(TaskDetailsActivity.class, intent[0]);
    }

    /** The history's row {@code i}, once the list has at least {@code rows} rows. */
    static View row(Activity history, int rows, int i) {
        RecyclerView list = history.findViewById(R.id.rvAllTasks);
        until(() -> list.getAdapter().getItemCount() >= rows && list.getChildCount() > i);
        return list.getChildAt(i);
    }

    /** Taps a view, after the app's double-tap guard has passed. */
    static void tap(View view) {
        Phone.idle(1100);
        assertTrue(view.performClick());
    }

    /** Taps the action button once a dialog saying {@code text} shows. */
    static void answer(Activity on, String text) {
        until(() -> Phone.screenText(on).contains(text));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnAction));
    }

    /** The screen the app opens next. */
    static Activity next() {
        Activity[] next = new Activity[1];
        until(() -> (next[0] = Phone.next()) != null);
        return next[0];
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Lets the app run until {@code done} holds (20 s at most). */
    static void until(BooleanSupplier done) {
        assertTrue(Phone.waitFor(done, 20000));
    }
}
