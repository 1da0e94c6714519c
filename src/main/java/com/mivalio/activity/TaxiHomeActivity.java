package com.mivalio.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.adapters.CategoryListAdapter;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.SendPaymentTask.Data;
import com.mivalio.models.SendPaymentTask.SendPaymentForTask;
import com.mivalio.models.userdata.Category;
import com.mivalio.models.userdata.Datum;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.SideMenuTransition;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Home screen of the taxi set-up: the pickup at the current location, the ride categories of the
 * user data (in {@link CategoryListAdapter}) with the chosen one's fares, and the way on to the
 * payment screen (request 509) for a ride now or at a later time. Opened after sign-in with
 * UserData under {@code UserData.class.getName()}; the side menu sits in a drawer as on the
 * catalogue home.
 */
public class TaxiHomeActivity extends BaseActivity implements View.OnClickListener {

    private UserData userData;
    private DrawerLayout drawerLayout;
    private List<Category> categories;
    private Category category;
    private Location pickup;
    private String pickupAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_home);
        mActivity = this;
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        drawerLayout = findViewById(R.id.drawerLayout);
        Utils.setOnClickListener(this, findViewById(R.id.tvMenu), findViewById(R.id.tvRideNow), findViewById(R.id.tvRideLater));
        SideMenuTransition.setMenuListener(this, this);
        SideMenuTransition.setSliderUI(this, userData);

        pickup = LocationUtils.getLastLocation(this);
        pickupAddress = String.format(Locale.US, "%.5f, %.5f", pickup.getLatitude(), pickup.getLongitude());
        ((TextView) findViewById(R.id.tvPickup)).setText(getString(R.string.taxi_pickup, pickupAddress));
        categories = userData.getData().getCategories();
        RecyclerView rvCategories = findViewById(R.id.rvCategories);
        rvCategories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvCategories.setAdapter(new CategoryListAdapter(this, categories));
        if (!categories.isEmpty()) {
            onCategorySelected(0, false);
        }
    }

    /**
     * Called by the category carousel when the category at position was tapped; byUser is true
     * for a tap. The category's fares are shown and the next booking is in it.
     */
    public void onCategorySelected(int position, boolean byUser) {
        category = categories.get(position);
        String currency = Utils.getCurrencyCode();
        ((TextView) findViewById(R.id.tvFare)).setText(getString(R.string.taxi_fare_line, currency,
                Utils.showIntegerValue(category.getBaseFare()), Utils.showIntegerValue(category.getPerKilometerCharges()),
                Utils.showIntegerValue(category.getPerMinuteCharges())));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvMenu) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else if (v.getId() == R.id.tvRideNow) {
            if (Utils.preventMultipleClicks()) estimate(null);
        } else if (v.getId() == R.id.tvRideLater) {
            pickTime();
        } else {
            drawerLayout.closeDrawer(GravityCompat.START);
            SideMenuTransition.sideMenuClick(v, this, userData, Utils.getValuePayment(userData));
        }
    }

    /**
     * Asks for a later pickup time today (a time already past today means tomorrow); the payment
     * screen checks it against the form's schedule offset when booking.
     */
    private void pickTime() {
        final Calendar now = Calendar.getInstance();
        new TimePickerDialog(this, (view, hour, minute) -> {
            Calendar at = (Calendar) now.clone();
            at.set(Calendar.HOUR_OF_DAY, hour);
            at.set(Calendar.MINUTE, minute);
            at.set(Calendar.SECOND, 0);
            if (at.before(now)) at.add(Calendar.DATE, 1);
            estimate(DateUtils.getInstance().getFormattedDate(at.getTime(), "yyyy-MM-dd HH:mm:ss"));
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }

    private Datum form() {
        return userData.getData().getFormSettings().get(0);
    }

    /**
     * Estimates the fare of a ride in the chosen category from the pickup, then opens the payment
     * screen with the estimate and the maps it goes on with: the fare map and the booking map
     * (the latter with the scheduled pickup time, when there is one).
     */
    private void estimate(final String scheduledTime) {
        final HashMap<String, String> fareMap = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("app_access_token", userData.getData().getAppAccessToken())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("form_id", form().getFormId())
                .add("vertical", AppConfig.getVertical(this))
                .add("category_id", category.getCategoryId())
                .add("address", pickupAddress)
                .add("latitude", pickup.getLatitude())
                .add("longitude", pickup.getLongitude())
                .add("timezone", -Dependencies.getTimeZoneInMinutes())
                .add("pickup_meta_data", "[]")
                .build().getMap();
        RestClient.getApiInterface(this).fareEstimate(fareMap).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel body) {
                SendPaymentForTask estimate = new SendPaymentForTask();
                estimate.setData(body.toResponseModel(Data.class));
                HashMap<String, String> bookingMap = new HashMap<>(fareMap);
                if (scheduledTime != null) bookingMap.put("job_pickup_datetime", scheduledTime);
                Bundle bundle = new Bundle();
                bundle.putSerializable(UserData.class.getName(), userData);
                bundle.putInt("VALUE_PAYMENT", Utils.getValuePayment(userData));
                bundle.putSerializable("categoryDetail", category);
                bundle.putSerializable("fare_estimate_builder", fareMap);
                bundle.putSerializable("create_task_builder", bookingMap);
                bundle.putParcelable("send_payment", estimate);
                bundle.putBoolean("is_scheduled_booking", scheduledTime != null);
                Transition.transitForResult(mActivity, MakePaymentActivity.class, 509, bundle);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * The payment screen (509) hands back a ride no driver took ({@code failure_message}, shown);
     * the profile (512) and payment methods (519) screens hand back the user data as they left it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UserData returned = SideMenuTransition.onMenuScreenResult(this, requestCode, resultCode, data);
        if (returned != null) {
            userData = returned;
        } else if (resultCode == RESULT_OK && requestCode == 509 && data != null && data.getStringExtra("failure_message") != null) {
            new AlertDialog.Builder(this).message(data.getStringExtra("failure_message")).build().show();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
