package com.mivalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import retrofit2.Call;

/** Steps the order tests share: a signed-in customer, orders booked on the stub server, the agent's side. */
final class OrderSteps {

    /** The pickup of every order, and delivery places near and far from it. */
    static final double[] PICKUP = {6.4500, 3.3900}, NEAR = {6.4550, 3.3950}, FAR = {6.5000, 3.4500};

    private OrderSteps() {
    }

    /**
     * Starts the app (its configuration loads) and signs a new customer in through the server's
     * sign-in call. The tap guard's last tap, kept from an earlier test's clock, is cleared.
     */
    static UserData signIn() throws Exception {
        Field lastTap = Utils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, Long.MIN_VALUE / 2);
        Phone.connect();
        Activity splash = Phone.launch();
        assertTrue(Phone.waitFor(() -> splash.findViewById(R.id.llActionsButton).getVisibility() == View.VISIBLE, 20000));
        String email = "c" + System.nanoTime() + "@example.com";
        Store store = Phone.server().store;
        synchronized (store) {
            Store.Account a = store.create(email);
            a.firstName = "Ada";
            a.lastName = "Obi";
            store.setPassword(a, "secret12");
        }
        BaseModel m = call(api().login(Map.of("email", email, "password", "secret12")));
        UserData user = new UserData();
        user.setData(m.toResponseModel(Data.class));
        Utils.saveUserInfo(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    static ApiInterface api() {
        return RestClient.getApiInterface(RuntimeEnvironment.getApplication());
    }

    /** Runs a call of the app's API at once; its answer must be a success. */
    static BaseModel call(Call<BaseModel> call) throws Exception {
        BaseModel m = call.execute().body();
        assertEquals(m.getMessage(), 200, m.getStatus());
        return m;
    }

    private static JSONObject stop(String address, double[] at) throws Exception {
        return new JSONObject().put("address", address).put("latitude", at[0]).put("longitude", at[1])
                .put("name", "Bola").put("phone", "+2348030000001").put("email", "bola@example.com").put("landmark", "")
                .put("template_data", new JSONArray().put(new JSONObject().put("label", "Gate code").put("data", "4321")));
    }

    /** Books an order from {@link #PICKUP} to a delivery, priced as the booking screens do; its unique order id. */
    static String book(double[] delivery) throws Exception {
        JSONArray pickups = new JSONArray().put(stop("1 Broad St", PICKUP));
        JSONArray deliveries = new JSONArray().put(stop("2 Marina Rd", delivery));
        CommonParams.Builder params = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(RuntimeEnvironment.getApplication()))
                .add("pickups", pickups).add("deliveries", deliveries).add("timezone", -Dependencies.getTimeZoneInMinutes());
        JSONObject price = new JSONObject(call(api().sendPaymentForTask(params.build().getMap())).data.toString());
        params.add("amount", price.getDouble("per_task_cost")).add("total_service_charge", price.getDouble("total_service_charge"))
                .add("payment_method", 8);
        return call(api().createTaskViaVendor(params.build().getMap())).data.getAsJsonObject().get("unique_order_id").getAsString();
    }

    /** The stub server's order. */
    static OrderApi.Order order(String id) {
        return Phone.server().store.orders.orders.get(id);
    }

    /** Calls an admin path ({@code /admin/<path>?<query>}) of the stub server: the agent's side, the configuration. */
    static void admin(String path, String query) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + Phone.server().port() + "/admin/" + path + "?" + query).openStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(answer, answer.contains("\"status\":200"));
        }
    }

    /** Opens the order history as the side menu does. */
    static AllTasksActivity history(UserData user) {
        return (AllTasksActivity) Phone.start(new Intent(RuntimeEnvironment.getApplication(), AllTasksActivity.class)
                .putExtra(UserData.class.getName(), user));
    }

    /** The history's row {@code i}, once the list has at least {@code rows} rows. */
    static View row(Activity history, int rows, int i) {
        RecyclerView list = history.findViewById(R.id.rvAllTasks);
        assertTrue(Phone.waitFor(() -> list.getAdapter().getItemCount() >= rows && list.getChildCount() > i, 10000));
        return list.getChildAt(i);
    }

    /** Taps a view, after the app's double-tap guard has passed. */
    static void tap(View view) {
        Phone.idle(1100);
        assertTrue(view.performClick());
    }

    /** Taps the dialog's button once a dialog saying {@code text} shows. */
    static void answer(Activity on, String text, int button) {
        assertTrue(Phone.waitFor(() -> Phone.screenText(on).contains(text), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(button));
    }

    /** The screen the app opens next, once it has asked for one. */
    static Activity next() {
        Activity[] next = new Activity[1];
        assertTrue(Phone.waitFor(() -> (next[0] = Phone.next()) != null, 10000));
        return next[0];
    }

    /** Hands a finished screen's result to the screen that opened it. */
    static void result(Activity child, Activity parent) {
        assertTrue(Phone.waitFor(child::isFinishing, 10000));
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
