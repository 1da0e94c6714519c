// Stands in for the map service's place search (the GOOGLE_* paths): finds places by name and
// locates them, from the places data file.
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivalio.retrofit2.ApiInventory;

import java.util.Locale;

/**
 * Place search from {@code places.json}. Autocomplete ({@code input}) answers up to five
 * {@code {"description", "place_id"}}; details ({@code place_id}) answer
 * {@code {"formatted_address", "geometry": {"location": {"lat", "lng"}}}}.
 */
public final class PlacesApi implements Module {

    private final JsonArray places = Store.resource("places.json").getAsJsonObject().getAsJsonArray("places");

    @Override
    public void register(StubServer s) {
        s.route(ApiInventory.GOOGLE_AUTOCOMPLETE_API, r -> {
            String input = r.get("input", "").trim().toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonElement e : places) {
                JsonObject p = e.getAsJsonObject();
                if (!input.isEmpty() && found.size() < 5
                        && p.get("description").getAsString().toLowerCase(Locale.ROOT).contains(input)) {
                    JsonObject row = new JsonObject();
                    row.add("description", p.get("description"));
                    row.add("place_id", p.get("place_id"));
                    found.add(row);
                }
            }
            return Reply.ok(found);
        });
        s.route(ApiInventory.GOOGLE_PLACE_DETAILS_API, r -> {
            for (JsonElement e : places) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("place_id").getAsString().equals(r.get("place_id"))) {
                    JsonObject location = new JsonObject();
                    location.add("lat", p.get("lat"));
                    location.add("lng", p.get("lng"));
                    JsonObject geometry = new JsonObject();
                    geometry.add("location", location);
                    JsonObject place = new JsonObject();
                    place.add("formatted_address", p.get("description"));
                    place.add("geometry", geometry);
                    return Reply.ok(place);
                }
            }
            return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "No such place.");
        });
    }
}
