/*
 * Shows the saved locations as rows and returns one of them, or a newly picked and saved one, to
 * the caller as an address with coordinates. The list is rebuilt from the server on start and
 * after each edit or delete. New and edited places both pass through the address picker and then a
 * name dialog. The picker's request code decides whether that dialog adds or edits, and editing
 * holds the place while the picker is open. Choosing a row and saving a new place are the two
 * paths that finish with a result.
 */
package com.mivalio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.FavLocation;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.ApiInterface;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Utils;

import retrofit2.Call;

/**
 * Chooses an address among the customer's saved locations (GET_FAV_LOCATIONS) or a new one.
 * Opened for request 513 with UserData under {@code UserData.class.getName()} by the payment screen
 * (taxi drop-off) and the change-address screen; returns RESULT_OK with {@code address} (String),
 * {@code latitude} and {@code longitude} (double).
 * <p>
 * A new place, or a saved place's new address, is picked with {@link AddFromMapActivity} and named;
 * a new place is saved (ADD_FAV_LOCATION) and chosen, an edited one saved (EDIT_FAV_LOCATION).
 * A saved place can be deleted (DELETE_FAV_LOCATIONS).
 */
public class FavLocationActivity extends BaseActivity implements View.OnClickListener {

    /** Requests to the address picker: a new place, or a new address for {@link #editing}. */
    private static final int PICK_NEW = 514, PICK_EDIT = 515;
    private LinearLayout llPlaces;
    private TextView tvNoPlaces;
    /**
     * Set when a row's Edit is tapped, and read back when the PICK_EDIT result arrives.
     */
    private FavLocation editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_location);
        mActivity = this;
        ((TextView) findViewById(R.id.tvHeading)).setText(R.string.fav_saved_places);
        llPlaces = findViewById(R.id.llPlaces);
        tvNoPlaces = findViewById(R.id.tvNoPlaces);
        Utils.setOnClickListener(this, findViewById(R.id.llBack), findViewById(R.id.tvAddPlace));
        getPlaces();
    }

    @Override
    public void onClick(View v) {
        // Both buttons pass the click guard first. Any view other than the back arrow counts as
        // the add-place button.
        if (!Utils.preventMultipleClicks())
            return;
        if (v.getId() == R.id.llBack) {
            onBackPressed();
        } else {
            pickAddress(PICK_NEW);
        }
    }

    /**
     * Every server call here starts from these two parameters, and callers add their own before
     * build.
     */
    private CommonParams.Builder params() {
        return new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType());
    }

    /** Lists the saved places: a tap chooses one, Edit and Delete change it. */
    private void getPlaces() {
        RestClient.getApiInterface(this).getFavLocations(params().build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                    @Override
                    public void success(BaseModel baseModel) {
                        FavLocation[] places = baseModel.toResponseModel(FavLocation[].class);
                        // Old rows are removed first, so each reload replaces the list instead of
                        // appending to it.
                        llPlaces.removeAllViews();
                        for (final FavLocation place : places) {
                            View row = getLayoutInflater().inflate(R.layout.item_fav_location, llPlaces, false);
                            ((TextView) row.findViewById(R.id.tvName)).setText(place.getName());
                            ((TextView) row.findViewById(R.id.tvAddress)).setText(place.getAddress());
                            // Tapping a saved row returns it at once, without a server call.
                            row.setOnClickListener(v -> choose(place.getAddress(), place.getLatitude(), place.getLongitude()));
                            row.findViewById(R.id.tvEdit).setOnClickListener(v -> {
                                editing = place;
                                pickAddress(PICK_EDIT);
                            });
                            row.findViewById(R.id.tvDelete).setOnClickListener(v -> delete(place));
                            llPlaces.addView(row);
                        }
                        // The empty-state text shows only when the server returns no places.
                        tvNoPlaces.setVisibility(places.length == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    private void pickAddress(int requestCode) {
        startActivityForResult(new Intent(this, AddFromMapActivity.class), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick does nothing. For PICK_EDIT the place comes from editing; for PICK_NEW,
        // null selects the add path.
        if (resultCode == RESULT_OK && (requestCode == PICK_NEW || requestCode == PICK_EDIT)) {
            askName(requestCode == PICK_EDIT ? editing : null, data.getStringExtra("address"),
                    data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
        }
    }

    /** Asks for the place's name (the saved one when editing), then saves it. */
    private void askName(final FavLocation place, final String address, final double latitude, final double longitude) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_generic_input);
        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(R.string.fav_name_place);
        final EditText etInput = dialog.findViewById(R.id.etInput);
        // Editing pre-fills the saved name and a new place starts empty. The name is sent trimmed,
        // as typed.
        etInput.setText(place == null ? "" : place.getName());
        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.btnAction).setOnClickListener(v -> {
            // The dialog closes before the call is made, and the call's outcome alone decides what
            // follows.
            dialog.dismiss();
            CommonParams.Builder params = params().add("name", etInput.getText().toString().trim())
                    .add("address", address).add("latitude", latitude).add("longitude", longitude);
            ApiInterface api = RestClient.getApiInterface(this);
            // A null place is added. Otherwise the same parameters plus fav_id edit that place, so
            // its new address replaces the old one.
            Call<BaseModel> call = place == null ? api.addFavLocation(params.build().getMap())
                    : api.editFavLocation(params.add("fav_id", place.getFavId()).build().getMap());
            call.enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                @Override
                public void success(BaseModel baseModel) {
                    // A new place is chosen right away and the screen finishes. An edit stays on
                    // this screen and reloads the list to show the change.
                    if (place == null) {
                        choose(address, latitude, longitude);
                    } else {
                        getPlaces();
                    }
                }

                @Override
                public void failure(APIError error) {
                }
            });
        });
        dialog.show();
    }

    private void delete(final FavLocation place) {
        // Deleting asks first. Only the positive button calls the server, and a successful delete
        // reloads the list.
        new OptionsDialog.Builder(this).message(R.string.fav_delete_confirmation).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int purpose, Bundle backpack) {
                RestClient.getApiInterface(mActivity).deleteFavLocation(params().add("fav_id", place.getFavId()).build().getMap())
                        .enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                            @Override
                            public void success(BaseModel baseModel) {
                                getPlaces();
                            }

                            @Override
                            public void failure(APIError error) {
                            }
                        });
            }

            @Override
            public void performNegativeAction(int purpose, Bundle backpack) {
            }
        }).build().show();
    }

    /** Hands the chosen address back to the caller. */
    private void choose(String address, double latitude, double longitude) {
        // The result is set before finish, so the caller receives it through onActivityResult.
        setResult(RESULT_OK, new Intent().putExtra("address", address)
                .putExtra("latitude", latitude).putExtra("longitude", longitude));
        finish();
    }
}
