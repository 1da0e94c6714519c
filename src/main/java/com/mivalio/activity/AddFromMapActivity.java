/*
 * Turns typed text into a list of place suggestions, and a tapped suggestion into a located
 * address handed back to the caller. Each text change clears both the visible list and the
 * parallel id list. Then, for two or more letters, it asks the server for suggestions. Only the
 * answer whose query still matches the box fills both lists, so a row's position is also the index
 * of its place id. A tap sends that id for the place's details and finishes with the address and
 * its coordinates.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivalio.R;
import com.mivalio.models.BaseModel;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks an address by searching the map service's places. Opened by the sign-up screen for its
 * pickup or company address (request 513, empty extras); returns RESULT_OK with {@code address}
 * (String), {@code latitude} and {@code longitude} (double).
 */
public class AddFromMapActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

    private EditText etSearch;
    private ArrayAdapter<String> adapter;
    /** The place ids of the rows shown, in the adapter's order. */
    private final List<String> placeIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_from_map);
        mActivity = this;
        etSearch = findViewById(R.id.etSearch);
        // The activity itself is the text watcher. Only afterTextChanged acts; the other two
        // callbacks are empty.
        etSearch.addTextChangedListener(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView lvPlaces = findViewById(R.id.lvPlaces);
        lvPlaces.setAdapter(adapter);
        lvPlaces.setOnItemClickListener(this);
        findViewById(R.id.llBack).setOnClickListener(v -> Transition.exit(this));
    }

    /** Searches the places named like the text (two letters at least); an answer for older text is dropped. */
    @Override
    public void afterTextChanged(Editable s) {
        final String input = s.toString().trim();
        // Clearing comes before the length check, so the list empties as soon as the text drops
        // under two letters, for example from "ab" to "a".
        adapter.clear();
        placeIds.clear();
        if (input.length() < 2) return;
        CommonParams params = new CommonParams.Builder().add("input", input).build();
        RestClient.getApiInterface(this).getAutoCompletePlaces(params.getMap()).enqueue(new ResponseResolver<BaseModel>(this, false, false) {
            @Override
            protected void success(BaseModel model) {
                // The text may have changed while this call was in flight. An answer for "ab" that
                // arrives after the box reads "abc" fails this comparison and leaves the list
                // untouched.
                if (!input.equals(etSearch.getText().toString().trim())) return;
                // Each element of the data array gives a row's text from description and its id
                // from place_id. Both are added in the same order, which keeps the two lists
                // aligned by position.
                for (JsonElement e : model.data.getAsJsonArray()) {
                    adapter.add(e.getAsJsonObject().get("description").getAsString());
                    placeIds.add(e.getAsJsonObject().get("place_id").getAsString());
                }
            }

            @Override
            protected void failure(APIError error) {
            }
        });
    }

    /** Locates the tapped place and returns it. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's position picks its place id from the list filled alongside the adapter.
        CommonParams params = new CommonParams.Builder().add("place_id", placeIds.get(position)).build();
        RestClient.getApiInterface(this).getPlaceDetails(params.getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            protected void success(BaseModel model) {
                JsonObject place = model.data.getAsJsonObject();
                JsonObject location = place.getAsJsonObject("geometry").getAsJsonObject("location");
                // The caller reads these three extras. The coordinates come from geometry.location
                // in the details answer, and the address text from formatted_address rather than
                // the tapped row.
                setResult(RESULT_OK, new Intent().putExtra("address", place.get("formatted_address").getAsString())
                        .putExtra("latitude", location.get("lat").getAsDouble())
                        .putExtra("longitude", location.get("lng").getAsDouble()));
                // The exit comes after setResult, so the caller sees RESULT_OK. The back arrow
                // exits without setting a result, so the caller then gets RESULT_CANCELED.
                Transition.exit(mActivity);
            }

            @Override
            protected void failure(APIError error) {
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
