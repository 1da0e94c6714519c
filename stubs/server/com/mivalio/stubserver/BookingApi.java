// Stands in for the back-end's calls before a booking: the form's catalogue (get_app_catalogue,
// get_products_for_category), the agents near a pickup (get_service_providers) and the payment of an
// account's pending amount (make_pending_payment).
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivalio.retrofit2.ApiInventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The catalogue is the tree of each super category in {@code catalogue.json}: categories hold
 * {@code children}, products have a price. A level is answered in the app's
 * {@code ProductCatalogueData.Datum} shape. Agents are those of {@code orders.json} within the
 * configuration's {@code service_radius_km} of the pickup that serve every tag asked for.
 */
public final class BookingApi implements Module {

    /** Button types of a row (the app's {@code Constants.NLevelButtonType}). */
    private static final int QUANTITY = 1, NEXT = 3;
    private final JsonObject orders = Store.resource("orders.json").getAsJsonObject();

    @Override
    public void register(StubServer s) {
        s.route(ApiInventory.GET_APP_CATALOGUE, r -> {
            r.account();
            return Reply.ok(level(r.store, form(r.store, r.getInt("form_id", 1)), new ArrayList<>()));
        });
        s.route(ApiInventory.GET_PRODUCTS_FOR_CATEGORY, r -> {
            r.account();
            List<Integer> path = new ArrayList<>();
            JsonObject category = entry(form(r.store, r.getInt("form_id", 1)), r.getInt("parent_id", 0), path);
            if (category == null || !category.has("children")) {
                return Reply.fail(Reply.FAILURE, "No data found");
            }
            path.add(r.getInt("parent_id", 0));
            return Reply.ok(level(r.store, category, path));
        });
        s.route(ApiInventory.GET_SERVICE_PROVIDERS, this::agents);
        s.route(ApiInventory.MAKE_PENDING_PAYMENT, r -> {
            Store.Account a = r.account();
            if (a.pendingAmount <= 0) {
                return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "Nothing is pending on your account.");
            }
            PaymentApi.card(a, r.get("card_id"));
            a.pendingAmount = 0;
            return Reply.ok("Your pending amount has been paid.", null);
        });
    }

    /** The products' total: {@code items} are {@code {catalogue_id, quantity}} of any form's catalogue. */
    static double productsTotal(Store s, JsonArray items) {
        double total = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            for (JsonElement root : s.catalogue.getAsJsonArray("super_categories")) {
                JsonObject p = entry(root.getAsJsonObject(), item.get("catalogue_id").getAsInt(), new ArrayList<>());
                if (p != null && p.has("price")) {
                    total += p.get("price").getAsDouble() * item.get("quantity").getAsInt();
                    break;
                }
            }
        }
        return total;
    }

    /** The super category of the form (the first one when none has it). */
    private static JsonObject form(Store s, int formId) {
        JsonArray all = s.catalogue.getAsJsonArray("super_categories");
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("form_id").getAsInt() == formId) {
                return e.getAsJsonObject();
            }
        }
        return all.get(0).getAsJsonObject();
    }

    /** The entry {@code id} under {@code node}, or null; {@code path} gets the ids of the categories above it. */
    private static JsonObject entry(JsonObject node, int id, List<Integer> path) {
        if (!node.has("children")) {
            return null;
        }
        for (JsonElement e : node.getAsJsonArray("children")) {
            JsonObject child = e.getAsJsonObject();
            if (child.get("catalogue_id").getAsInt() == id) {
                return child;
            }
            path.add(child.get("catalogue_id").getAsInt());
            JsonObject found = entry(child, id, path);
            if (found != null) {
                return found;
            }
            path.remove(path.size() - 1);
        }
        return null;
    }

    /** The children of {@code parent} as catalogue rows at {@code path}, in the parent's layout. */
    private static JsonArray level(Store s, JsonObject parent, List<Integer> path) {
        String symbol = s.catalogue.getAsJsonArray("form_settings").get(0).getAsJsonObject().get("currency_symbol").getAsString();
        JsonArray out = new JsonArray();
        for (JsonElement e : parent.getAsJsonArray("children")) {
            JsonObject c = e.getAsJsonObject(), row = new JsonObject(), layout = new JsonObject(), button = new JsonObject();
            boolean category = c.has("children");
            double price = category ? 0 : c.get("price").getAsDouble();
            row.add("catalogue_id", c.get("catalogue_id"));
            row.add("parent_id", StubServer.GSON.toJsonTree(path));
            row.add("layout_type", parent.get("layout_type"));
            JsonArray lines = new JsonArray();
            for (String text : category ? Arrays.asList(text(c, "name"), text(c, "description"))
                    : Arrays.asList(text(c, "name"), String.format(Locale.US, "%s%.2f", symbol, price), text(c, "description"))) {
                JsonObject line = new JsonObject();
                line.addProperty("data", text);
                line.addProperty("style", lines.size() == 0 ? 1 : 0);
                lines.add(line);
            }
            button.addProperty("type", category ? NEXT : c.has("button") ? c.get("button").getAsInt() : QUANTITY);
            JsonArray buttons = new JsonArray();
            buttons.add(button);
            layout.add("images", new JsonArray());
            layout.add("lines", lines);
            layout.add("buttons", buttons);
            row.add("layout_data", layout);
            row.addProperty("inventory_enabled", c.has("stock"));
            row.addProperty("available_quantity", c.has("stock") ? c.get("stock").getAsInt() : 0);
            row.addProperty("price", price);
            row.addProperty("tag", text(c, "tag"));
            out.add(row);
        }
        return out;
    }

    /**
     * The agents near {@code latitude, longitude} serving each of the comma-separated {@code tags},
     * nearest first: ETA at the agents' speed, rating the mean of their rated orders (0 when none).
     */
    private Reply agents(Request r) {
        r.account();
        double[] pickup = {r.getDouble("latitude", 0), r.getDouble("longitude", 0)};
        double radius = r.store.config.get("service_radius_km").getAsDouble();
        List<String> wanted = tags(r.get("tags", ""));
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement e : orders.getAsJsonArray("agents")) {
            JsonObject a = e.getAsJsonObject(), fleet = new JsonObject();
            double km = OrderApi.km(pickup, new double[]{a.get("latitude").getAsDouble(), a.get("longitude").getAsDouble()});
            if (km > radius || !tags(text(a, "tags")).containsAll(wanted)) {
                continue;
            }
            int id = a.get("fleet_id").getAsInt();
            fleet.addProperty("fleet_id", id);
            fleet.add("username", a.get("name"));
            fleet.addProperty("fleet_image", "");
            fleet.addProperty("fleet_thumb_image", "");
            fleet.add("tags", a.get("tags"));
            fleet.addProperty("eta", km / orders.get("agent_speed_kmh").getAsDouble() * 60);
            fleet.addProperty("ratings", String.valueOf(r.store.orders.orders.values().stream()
                    .filter(o -> o.agent != null && o.agent.get("fleet_id").getAsInt() == id && o.rating > 0)
                    .mapToInt(o -> o.rating).average().orElse(0)));
            near.add(fleet);
        }
        near.sort(Comparator.comparingDouble(f -> f.get("eta").getAsDouble()));
        JsonArray out = new JsonArray();
        if (!near.isEmpty()) {
            JsonObject provider = new JsonObject();
            provider.add("fleets", StubServer.GSON.toJsonTree(near));
            out.add(provider);
        }
        return Reply.ok(out);
    }

    private static List<String> tags(String text) {
        List<String> out = new ArrayList<>();
        for (String t : text.split(",")) {
            if (!t.isBlank()) {
                out.add(t.trim());
            }
        }
        return out;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }
}
