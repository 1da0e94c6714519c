// Stands in for the back-end's taxi calls: the ride categories and their taxis near the customer
// (in the user data), the fare estimate, booking a ride, the driver's answer and the SOS alert.
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivalio.appdata.Constants.TaskStatus;
import com.mivalio.retrofit2.ApiInventory;

import java.util.HashMap;
import java.util.Map;

/**
 * The taxi set-up ({@code taxis.json}), served while the configuration's {@code vertical} is 1. A
 * ride is an order of {@link OrderApi}'s kind (a pickup task and a drop-off task of vertical 1),
 * so the history, details, cancel and tracking serve it; its driver is a taxi of its category.
 * <p>
 * Admin paths ({@code order}: the ride's order id): {@code /admin/accept} (the category's taxi
 * nearest the pickup takes the ride), {@code /admin/decline} (no driver takes it) and
 * {@code /admin/sos?fail=N} (the next N SOS alerts fail).
 */
public final class TaxiApi implements Module {

    static final JsonObject DATA = Store.resource("taxis.json").getAsJsonObject();
    /** The category of each ride, by order id. */
    private final Map<String, JsonObject> rides = new HashMap<>();
    private int sosFailures;

    @Override
    public void register(StubServer s) {
        s.route(ApiInventory.FARE_ESTIMATE, r -> {
            r.account();
            return Reply.ok(estimate(r));
        });
        s.route(ApiInventory.CREATE_BOOKING, this::book);
        s.route(ApiInventory.SOS_API_DETAILS, this::sos);
        s.route("/admin/accept", r -> {
            OrderApi.Order o = ride(r);
            JsonObject driver = null;
            double best = Double.MAX_VALUE;
            for (JsonElement t : rides.get(o.id).getAsJsonArray("taxis")) {
                double km = OrderApi.km(latLng(o.pickup(), "job_latitude", "job_longitude"), latLng(t.getAsJsonObject(), "latitude", "longitude"));
                if (km < best) {
                    best = km;
                    driver = t.getAsJsonObject().deepCopy();
                }
            }
            OrderApi.assign(r.store, o, driver);
            return Reply.ok(o.id);
        });
        s.route("/admin/decline", r -> {
            OrderApi.Order o = ride(r);
            OrderApi.setStatus(r.store, o, TaskStatus.DECLINED.value, "No driver took the ride", "declined");
            return Reply.ok(o.id);
        });
        s.route("/admin/sos", r -> Reply.ok(sosFailures = r.getInt("fail", 0)));
    }

    /**
     * In the taxi set-up the user data carries the taxi form, the ride's option fields and the
     * categories, each with the ETA (minutes) of its taxis within reach of the account's last
     * place (sent at sign-in).
     */
    static void userData(Store store, Store.Account a, JsonObject d) {
        if (store.config.get("vertical").getAsInt() != 1) {
            return;
        }
        JsonObject form = d.getAsJsonArray("form_settings").get(0).getAsJsonObject().deepCopy();
        DATA.getAsJsonObject("form").entrySet().forEach(e -> form.add(e.getKey(), e.getValue()));
        JsonArray forms = new JsonArray();
        forms.add(form);
        d.add("form_settings", forms);
        d.add("user_options", DATA.get("user_options"));
        JsonArray categories = new JsonArray();
        for (JsonElement e : DATA.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonArray taxis = new JsonArray();
            for (JsonElement t : c.getAsJsonArray("taxis")) {
                double km = OrderApi.km(new double[]{a.latitude, a.longitude}, latLng(t.getAsJsonObject(), "latitude", "longitude"));
                if (km <= DATA.get("reach_km").getAsDouble()) {
                    JsonObject taxi = new JsonObject();
                    taxi.addProperty("eta", OrderApi.round(minutes(km)));
                    taxis.add(taxi);
                }
            }
            c.add("taxis", taxis);
            categories.add(c);
        }
        d.add("categories", categories);
    }

    /**
     * The fare of a ride ({@code SendPaymentTask.Data}) in the category {@code category_id} from the
     * pickup ({@code latitude, longitude}) to the destination of {@code pickup_meta_data} (none:
     * the pickup): the base fare, the price per km and per minute at the taxis' speed as the lower
     * limit (and {@code per_task_cost}); the upper limit allows twice the minutes. A promo
     * ({@code benefit_type} 1: {@code promo_value} percent, 2: an amount) comes off both.
     */
    private static JsonObject estimate(Request r) {
        JsonObject c = category(r);
        double[] from = {r.getDouble("latitude", 0), r.getDouble("longitude", 0)};
        double km = OrderApi.km(from, destination(r, from));
        double fare = c.get("base_fare").getAsDouble() + c.get("per_kilometer_charges").getAsDouble() * km
                + c.get("per_minute_charges").getAsDouble() * minutes(km);
        double upper = fare + c.get("per_minute_charges").getAsDouble() * minutes(km);
        JsonObject form = r.store.catalogue.getAsJsonArray("form_settings").get(0).getAsJsonObject();
        JsonObject currency = new JsonObject();
        currency.add("currency_id", form.get("currency_id"));
        currency.add("symbol", form.get("currency_symbol"));
        JsonObject data = new JsonObject();
        data.addProperty("per_task_cost", OrderApi.round(fare));
        data.addProperty("total_no_of_tasks", 1);
        data.addProperty("insurance_amount", 0.0);
        data.addProperty("total_service_charge", 0.0);
        data.add("currency", currency);
        data.addProperty("fare_lower_limit", OrderApi.round(fare - discount(r, fare)));
        data.addProperty("fare_upper_limit", OrderApi.round(upper - discount(r, upper)));
        data.addProperty("discount", String.valueOf(OrderApi.round(discount(r, fare))));
        data.addProperty("sarea_id", 1);
        data.addProperty("is_cod_job", 0);
        data.add("pickups", new JsonArray());
        data.add("deliveries", new JsonArray());
        return data;
    }

    /**
     * Books a ride from the payment screen's map: the estimate's parameters, the promotion named
     * by {@code access_id} or {@code promo_id}, {@code payment_method}, a tip ({@code tip_amount},
     * a percentage of the fare when {@code tip_type} is 1), {@code job_pickup_datetime} (a later
     * time schedules it) and {@code address}. The ride waits for a driver.
     */
    private Reply book(Request r) {
        Store.Account a = r.account();
        r.params.put("vertical", "1");
        String key = r.get("access_id") != null ? "access_id" : "promo_id";
        JsonArray promos = a.coupons.deepCopy();
        promos.addAll(r.store.promos);
        for (JsonElement e : promos) {
            JsonObject p = e.getAsJsonObject();
            if (r.get(key) != null && p.has(key) && !p.get(key).isJsonNull() && p.get(key).getAsString().equals(r.get(key))) {
                r.params.put("benefit_type", p.get("benefit_type").getAsString());
                r.params.put("promo_value", p.get("promo_value").getAsString());
            }
        }
        JsonObject fare = estimate(r);
        OrderApi.State st = r.store.orders;
        OrderApi.Order o = new OrderApi.Order(st.nextOrder++, a.vendorId);
        o.timezone = r.getInt("timezone", 0);
        o.paymentMethod = r.getInt("payment_method", OrderApi.CASH);
        o.discount = fare.get("discount").getAsDouble();
        double cost = fare.get("per_task_cost").getAsDouble() - o.discount;
        o.tip = OrderApi.round(r.getDouble("tip_amount", 0) * (r.getInt("tip_type", 0) == 1 ? cost / 100 : 1));
        o.total = OrderApi.round(cost + o.tip);
        String now = OrderApi.now(o.timezone), time = r.get("job_pickup_datetime", now).replace('T', ' ');
        time = time.substring(0, Math.min(19, time.length()));
        JsonArray meta = r.json("pickup_meta_data") == null ? new JsonArray() : r.json("pickup_meta_data").getAsJsonArray();
        meta.forEach(m -> m.getAsJsonObject().addProperty("show", m.getAsJsonObject().get("label").getAsString().equals("destinationAddress")));
        double[] from = {r.getDouble("latitude", 0), r.getDouble("longitude", 0)}, to = destination(r, from);
        JsonObject pickup = stop(r.get("address", ""), from), drop = stop(to == from ? r.get("address", "") : meta(meta, "destinationAddress").getAsString(), to);
        pickup.add("template_data", meta);
        o.tasks.add(OrderApi.task(r, st, o, 0, pickup, pickup, time, now, 0));
        o.tasks.add(OrderApi.task(r, st, o, 1, drop, pickup, time, now, 0));
        st.orders.put(o.id, o);
        rides.put(o.id, category(r));
        OrderApi.setStatus(r.store, o, OrderApi.UNASSIGNED, "Created", "created");
        JsonObject data = new JsonObject();
        data.addProperty("job_id", o.pickup().get("job_id").getAsInt());
        return Reply.ok("Your ride " + o.id + " has been booked.", data);
    }

    /** Sends the ride's SOS alert to the admin (recorded in its history), unless it is set to fail. */
    private Reply sos(Request r) {
        r.account();
        if (sosFailures > 0) {
            sosFailures--;
            return Reply.fail(Reply.FAILURE, "The alert could not be sent.");
        }
        for (OrderApi.Order o : r.store.orders.orders.values()) {
            if (o.tasks.stream().anyMatch(t -> t.get("job_id").getAsInt() == r.getInt("job_id", 0))) {
                o.history.add(OrderApi.entry("state_changed", "SOS alert sent to the admin", OrderApi.now(o.timezone)));
                return Reply.ok("The admin has been alerted.", null);
            }
        }
        return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "No such ride.");
    }

    private OrderApi.Order ride(Request r) {
        OrderApi.Order o = r.store.orders.orders.get(r.get("order", ""));
        if (o == null || !rides.containsKey(o.id)) {
            throw new Reply.Failure(Reply.FAILURE, "No such ride: " + r.get("order"));
        }
        return o;
    }

    private static JsonObject category(Request r) {
        for (JsonElement e : DATA.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("category_id").getAsInt() == r.getInt("category_id", 0)) {
                return e.getAsJsonObject();
            }
        }
        throw new Reply.Failure(Reply.SHOW_ERROR_MESSAGE, "Please choose a ride category.");
    }

    /** The meta data's destination, or {@code from} when it names none. */
    private static double[] destination(Request r, double[] from) {
        JsonArray meta = r.json("pickup_meta_data") == null ? new JsonArray() : r.json("pickup_meta_data").getAsJsonArray();
        JsonElement lat = meta(meta, "destinationLatitude"), lng = meta(meta, "destinationLongitude");
        try {
            return new double[]{lat.getAsDouble(), lng.getAsDouble()};
        } catch (RuntimeException none) {
            return from;
        }
    }

    /** The data of the meta data's entry with this label, or null. */
    private static JsonElement meta(JsonArray meta, String label) {
        for (JsonElement e : meta) {
            if (e.getAsJsonObject().get("label").getAsString().equals(label)) {
                return e.getAsJsonObject().get("data");
            }
        }
        return null;
    }

    /** The promo's discount on an amount; 0 without a promo (the app sends "null" then). */
    private static double discount(Request r, double amount) {
        try {
            double value = Double.parseDouble(r.get("promo_value", "0"));
            return Math.min(amount, r.getInt("benefit_type", 0) == 1 ? amount * value / 100 : value);
        } catch (NumberFormatException none) {
            return 0;
        }
    }

    private static double minutes(double km) {
        return km / DATA.get("speed_kmh").getAsDouble() * 60;
    }

    private static JsonObject stop(String address, double[] at) {
        JsonObject s = new JsonObject();
        s.addProperty("address", address);
        s.addProperty("latitude", at[0]);
        s.addProperty("longitude", at[1]);
        return s;
    }

    private static double[] latLng(JsonObject o, String lat, String lng) {
        return new double[]{o.get(lat).getAsDouble(), o.get(lng).getAsDouble()};
    }
}
