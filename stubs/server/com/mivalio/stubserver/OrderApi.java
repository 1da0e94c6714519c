// Stands in for the back-end's order calls: booking (create_task_via_vendor), the fare and the bill,
// order history and details, cancel, rate, masked calls, live tracking, reschedule, change of
// delivery address, favourite places and travel times; and, on admin paths, the agent's side.
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mivalio.appdata.Codes;
import com.mivalio.appdata.Constants.TaskStatus;
import com.mivalio.retrofit2.ApiInterface;
import com.mivalio.retrofit2.ApiInventory;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiConsumer;

/**
 * The orders of each account. An order is a pickup task followed by its delivery tasks (and a
 * return task after a delivery that asks for one), each with its own job id, kept in the app's
 * {@code alltaskdata.Data} shape. Its cost is the fare of its route ({@code orders.json}) billed by
 * {@link #bill}, the computation the booking and edit screens share.
 * <p>
 * Admin paths for the agent's side (parameter {@code order}: the unique order id):
 * {@code /admin/assign} (optional {@code fleet_id}), {@code /admin/start},
 * {@code /admin/move?path=lat,lng;lat,lng…} (optional {@code every_ms}, default 0: all at once;
 * each position is published to the order's tracking topic) and {@code /admin/complete}.
 */
public final class OrderApi implements Module {

    /** Task statuses (the app's {@code Constants.TaskStatus} values). */
    static final int ASSIGNED = 0, STARTED = 1, SUCCESSFUL = 2, UNASSIGNED = 6, ACCEPTED = 7, CANCELED = 9;
    /** Statuses that end a task. */
    static final Set<Integer> ENDED = Set.of(SUCCESSFUL, TaskStatus.FAILED.value, TaskStatus.DECLINED.value, CANCELED,
            TaskStatus.DELETED.value, TaskStatus.IGNORED.value, TaskStatus.INCIDENT.value);
    /** Payment method codes: cash, card, wallet credits. */
    static final int CASH = 8, CARD = 32, CREDITS = 2097152;
    static final DateTimeFormatter SERVER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Time texts the app sends: the server's own, and the reschedule screen's. */
    private static final DateTimeFormatter[] TIMES = {SERVER_TIME,
            DateTimeFormatter.ofPattern("dd MMM, yyyy, hh:mm a", Locale.ENGLISH),
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")};

    /** Fares, service charge, agents … ({@code orders.json}). */
    final JsonObject settings = Store.resource("orders.json").getAsJsonObject();
    private StubServer server;

    /** One order. Its tasks are the app's task objects, changed in place. */
    public static final class Order {
        /** The unique order id, e.g. "ORD-1001", and its number. */
        public final String id;
        public final int number;
        /** The account that booked it. */
        public final int vendorId;
        /** Pickup first, then each delivery (a return task right after its delivery). */
        public final List<JsonObject> tasks = new ArrayList<>();
        /** The app's {@code taskdetails.TaskHistory} entries, oldest first. */
        public final JsonArray history = new JsonArray();
        /** The agent's positions since the start ({@code {lat, lng}}). */
        public final JsonArray path = new JsonArray();
        /** The agent (an entry of {@code orders.json}'s agents, with its position), or null. */
        public JsonObject agent;
        /** What the order costs: the bill's total before credits, and its parts kept for edits. */
        public double total, insurance, serviceCharge, discount, tip;
        public int tasksBooked = 1, paymentMethod = CASH;
        /** The customer's time zone as the app sends it (minutes, negated offset). */
        public int timezone;
        public String vehicleId = "1", instruction = "", cancellationReason = "", comment = "";
        public int rating;
        public double cancellationCharge;
        /** When the agent started (epoch ms), and the time taken once completed ("" before). */
        long startedAt;
        String timeTaken = "";

        Order(int number, int vendorId) {
            this.number = number;
            this.id = "ORD-" + number;
            this.vendorId = vendorId;
        }

        public JsonObject pickup() {
            return tasks.get(0);
        }

        /** The pickup's status, which the order's rules go by. */
        public int status() {
            return pickup().get("job_status").getAsInt();
        }

        /** The MQTT topic the agent's positions are published on. */
        public String topic() {
            return "track/" + id;
        }
    }

    /** The orders module's state in the {@link Store}. */
    public static final class State {
        /** Orders by unique order id, oldest first. */
        public final Map<String, Order> orders = new LinkedHashMap<>();
        /** Favourite places per account id: {@code {fav_id, name, address, latitude, longitude}}. */
        public final Map<Integer, JsonArray> favourites = new HashMap<>();
        /**
         * Told of every change of an order, after it is made: the order and what happened
         * ("created", "assigned", "started", "completed", "cancelled", "rescheduled",
         * "address_changed", "rated"). Notifications hook in here.
         */
        public final List<BiConsumer<Order, String>> listeners = new ArrayList<>();
        int nextJobId = 101, nextOrder = 1001, nextFavId = 1;
    }

    @Override
    public void register(StubServer s) {
        server = s;
        s.route(ApiInventory.CREATE_TASK_VIA_VENDOR, this::createTask);
        s.route(ApiInventory.SEND_PAYMENT_FOR_TASK, this::sendPayment);
        s.route(ApiInventory.BILL_BREAKDOWN, r -> Reply.ok(bill(r, r.account())));
        s.route(ApiInventory.VENDOR_TASK_HISTORY, this::history);
        s.route(ApiInterface.GET_JOB_DETAILS, r -> {
            Store.Account a = r.account();
            Order o = orderOfJob(r.store, a, r.getInt("job_id", 0));
            JsonArray out = new JsonArray();
            out.add(details(r.store, o, task(o, r.getInt("job_id", 0))));
            return Reply.ok(out);
        });
        s.route(ApiInventory.CANCELLATION_REASON, this::cancellationReasons);
        s.route(ApiInventory.CANCELLATION_CHARGES, r -> Reply.ok(Map.of("cancellation_charge",
                cancellationCharge(r.store, orderOfJobs(r)))));
        s.route(ApiInventory.CANCEL_BOOKING, this::cancel);
        s.route(ApiInventory.RATE_TASK, this::rate);
        s.route(ApiInventory.CUSTOMER_CALL_MASKING, r -> {
            Store.Account a = r.store.byToken(r.get("app_access_token"));
            if (a == null) {
                throw new Reply.Failure(Reply.INVALID_ACCESS_TOKEN, "Your session has expired. Please sign in again.");
            }
            Order o = orderOfJob(r.store, a, r.getInt("job_id", 0));
            JsonObject agent = agentOf(o);
            return Reply.ok("You will get a call from " + agent.get("name").getAsString()
                    + " through a masked number shortly.", null);
        });
        s.route(ApiInventory.TRACK_AGENT, r -> {
            Order o = orderOfJob(r.store, r.account(), r.getInt("job_id", 0));
            agentOf(o);
            return Reply.ok(Map.of("session_id", o.topic()));
        });
        s.route(ApiInventory.RESCHEDULE_TASK, this::reschedule);
        s.route(ApiInventory.CHANGE_DELIVERY_ADDRESSES, this::changeAddresses);
        s.route(ApiInventory.GET_FAV_LOCATIONS, r -> Reply.ok(favourites(r)));
        s.route(ApiInventory.ADD_FAV_LOCATION, r -> saveFavourite(r, null));
        s.route(ApiInventory.EDIT_FAV_LOCATION, r -> saveFavourite(r, favourite(r)));
        s.route(ApiInventory.DELETE_FAV_LOCATIONS, r -> {
            favourites(r).remove(favourite(r));
            return Reply.ok("The place has been deleted.", null);
        });
        s.route("/maps/api/distancematrix/json", this::distanceMatrix);
        s.route("/admin/assign", r -> {
            Order o = adminOrder(r);
            JsonObject agent = agent(r.getInt("fleet_id", 0));
            if (agent == null) {
                return Reply.fail(Reply.FAILURE, "No agent " + r.get("fleet_id"));
            }
            assign(r.store, o, agent);
            return Reply.ok(o.id);
        });
        s.route("/admin/start", r -> {
            Order o = adminOrder(r);
            agentOf(o);
            o.startedAt = System.currentTimeMillis();
            o.path.add(point(o.agent.get("latitude").getAsDouble(), o.agent.get("longitude").getAsDouble()));
            setStatus(r.store, o, STARTED, "Started", "started");
            return Reply.ok(o.id);
        });
        s.route("/admin/move", this::move);
        s.route("/admin/complete", r -> {
            Order o = adminOrder(r);
            agentOf(o);
            o.timeTaken = Math.max(1, (System.currentTimeMillis() - o.startedAt) / 60000) + " min";
            setStatus(r.store, o, SUCCESSFUL, "Completed", "completed");
            server.publish(o.topic(), "Session Closed");
            return Reply.ok(o.id);
        });
    }

    // ------------------------------------------------------------------ booking and prices

    /**
     * Books an order from the payment screen's task map: {@code pickups} and {@code deliveries}
     * (JSON arrays of stops: address, latitude, longitude, time, name, phone, email, landmark,
     * template_data; a delivery may have {@code has_return_task}), the bill's parameters (see
     * {@link #bill}; here {@code amount} is that of all the tasks, and the promotion is named by
     * {@code access_id} or {@code promo_id}), {@code payment_method}, {@code timezone},
     * {@code vehicle_id}, and optionally
     * {@code fleet_id} (the chosen agent: the order is assigned to them at once when
     * {@code orders.json} knows them). The bill's credits and pending charges are settled.
     * Without {@code amount} (no payment screen) the order is priced as {@link #sendPayment} prices
     * it. A pickup {@code time} within the form's schedule offset from now is refused (410), a
     * {@code card_id} must be a saved card, and the configuration's {@code order_cashback} is
     * credited to the account.
     */
    private Reply createTask(Request r) {
        Store.Account a = r.account();
        JsonArray pickups = stops(r, "pickups"), deliveries = stops(r, "deliveries");
        if (pickups.size() == 0 || deliveries.size() == 0) {
            return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "Please add a pickup and a delivery address.");
        }
        LocalDateTime at = parse(str(pickups.get(0).getAsJsonObject(), "time"));
        int offset = r.store.catalogue.getAsJsonArray("form_settings").get(0).getAsJsonObject().get("schedule_offset_time").getAsInt();
        if (at != null && at.isBefore(LocalDateTime.now(ZoneOffset.UTC).minusMinutes(r.getInt("timezone", 0)).plusMinutes(offset))) {
            return Reply.fail(Codes.StatusCode.TIME_EXPIRED_ERROR.getStatusCode(),
                    "The time chosen is no longer open: please choose one at least " + offset + " minutes from now.");
        }
        if (r.get("card_id") != null) {
            PaymentApi.card(a, r.get("card_id"));
        }
        if (r.get("amount") == null) {
            JsonObject price = (JsonObject) sendPayment(r).data;
            for (String key : new String[]{"total_no_of_tasks", "insurance_amount", "total_service_charge"}) {
                r.params.put(key, price.get(key).getAsString());
            }
            r.params.put("amount", String.valueOf(price.get("per_task_cost").getAsDouble() * price.get("total_no_of_tasks").getAsInt()));
        }
        // The payment screen sends the amount of all the tasks booked and names its promotion:
        // the bill is worked out again as that screen's was.
        r.params.put("amount", String.valueOf(r.getDouble("amount", 0) / Math.max(1, r.getInt("total_no_of_tasks", 1))));
        String key = r.get("access_id") != null ? "access_id" : "promo_id";
        JsonArray promos = a.coupons.deepCopy();
        promos.addAll(r.store.promos);
        for (JsonElement e : promos) {
            if (r.get(key) != null && str(e.getAsJsonObject(), key).equals(r.get(key))) {
                r.params.put("benefit_type", str(e.getAsJsonObject(), "benefit_type"));
                r.params.put("promo_value", str(e.getAsJsonObject(), "promo_value"));
            }
        }
        r.params.putIfAbsent("tip_type", r.store.config.get("tip_type").getAsString());
        State st = r.store.orders;
        JsonObject bill = bill(r, a);
        Order o = new Order(st.nextOrder++, a.vendorId);
        o.timezone = r.getInt("timezone", 0);
        o.vehicleId = r.get("vehicle_id", "1").replace(".0", "");
        o.instruction = r.get("delivery_instruction", "");
        o.paymentMethod = r.getInt("payment_method", CASH);
        o.tasksBooked = Math.max(1, r.getInt("total_no_of_tasks", 1));
        o.insurance = r.getDouble("insurance_amount", 0);
        o.serviceCharge = r.getDouble("total_service_charge", 0);
        o.discount = bill.get("DISCOUNT").getAsDouble();
        o.tip = bill.get("TIP").getAsDouble();
        o.total = bill.get("CURRENT_JOB_AMOUNT").getAsDouble();
        a.credits = round(a.credits - bill.get("CREDITS_USED").getAsDouble());
        a.pendingAmount = round(a.pendingAmount - bill.get("PENDING_CANCELLATION_CHARGE").getAsDouble());
        String now = now(o.timezone);
        JsonObject pickup = pickups.get(0).getAsJsonObject();
        String pickupTime = time(pickup, now);
        for (JsonElement p : pickups) {
            o.tasks.add(task(r, st, o, 0, p.getAsJsonObject(), pickup, pickupTime, now, 0));
        }
        for (JsonElement d : deliveries) {
            o.tasks.add(task(r, st, o, 1, d.getAsJsonObject(), pickup, pickupTime, now, 0));
            if (flag(d.getAsJsonObject(), "has_return_task")) {
                o.tasks.add(task(r, st, o, 1, pickup, pickup, pickupTime, now, 1));
            }
        }
        o.history.add(entry("state_changed", "Created", now));
        st.orders.put(o.id, o);
        changed(r.store, o, "created");
        JsonObject chosen = r.getInt("fleet_id", 0) == 0 ? null : agent(r.getInt("fleet_id", 0));
        if (chosen != null) {
            assign(r.store, o, chosen);
        }
        double cashback = r.store.config.get("order_cashback").getAsDouble();
        if (cashback > 0) {
            PaymentApi.record(a, cashback, "CREDIT", o.id, "Cashback for order " + o.id);
        }
        JsonObject data = new JsonObject();
        data.addProperty("cashback", cashback);
        data.addProperty("cashback_message", cashback > 0 ? "You got " + cashback + " credits back." : "");
        data.addProperty("unique_order_id", o.id);
        data.addProperty("job_id", o.pickup().get("job_id").getAsInt());
        return Reply.ok("Your order " + o.id + " has been booked.", data);
    }

    /** A new task of the order in the app's {@code alltaskdata.Data} shape, at the stop. */
    static JsonObject task(Request r, State st, Order o, int type, JsonObject stop, JsonObject pickup,
                            String pickupTime, String now, int isReturn) {
        JsonObject t = new JsonObject();
        t.addProperty("job_id", st.nextJobId++);
        t.addProperty("job_type", type);
        t.addProperty("job_status", UNASSIGNED);
        t.addProperty("vertical", r.getInt("vertical", 0));
        t.addProperty("form_id", r.getInt("form_id", 1));
        t.addProperty("unique_order_id", o.id);
        t.add("customer_id", null);
        t.addProperty("job_name", str(stop, "name"));
        t.addProperty("job_phone", str(stop, "phone"));
        t.addProperty("job_email", str(stop, "email"));
        t.addProperty("job_pickup_address", str(pickup, "address"));
        t.addProperty("job_address", str(stop, "address"));
        t.addProperty("job_latitude", num(stop, "latitude"));
        t.addProperty("job_longitude", num(stop, "longitude"));
        t.addProperty("landmark", str(stop, "landmark"));
        String time = type == 0 ? pickupTime : time(stop, pickupTime);
        t.addProperty("job_pickup_datetime", pickupTime);
        t.addProperty("job_delivery_datetime", time);
        t.addProperty("creation_datetime", now);
        t.addProperty("time", time);
        t.addProperty("customer_task_otp", ThreadLocalRandom.current().nextInt(1000, 10000));
        t.addProperty("is_job_edited", 0);
        t.addProperty("is_return_task", isReturn);
        t.addProperty("recurring_id", 0);
        t.addProperty("vehicle_id", o.vehicleId);
        t.addProperty("is_customer_rated", 0);
        t.add("template_data", stop.has("template_data") ? stop.get("template_data") : new JsonArray());
        return t;
    }

    /**
     * The price of a route before it is booked ({@code SendPaymentTask.Data}): the fare of
     * pickups → deliveries (and back to the pickup after a delivery with {@code has_return_task})
     * and the {@code products} ({@code [{catalogue_id, quantity}]}) as {@code per_task_cost}, the
     * tasks a {@link #recurrences recurring} booking makes, the service charge, the insurance of insured packages, the form's
     * currency, and the stops echoed back.
     */
    private Reply sendPayment(Request r) {
        r.account();
        JsonArray pickups = stops(r, "pickups"), deliveries = stops(r, "deliveries");
        if (pickups.size() == 0 || deliveries.size() == 0) {
            return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "Please add a pickup and a delivery address.");
        }
        JsonObject pickup = pickups.get(0).getAsJsonObject();
        List<double[]> route = new ArrayList<>();
        route.add(latLng(pickup, "latitude", "longitude"));
        double insurance = 0;
        for (JsonElement e : deliveries) {
            JsonObject d = e.getAsJsonObject();
            route.add(latLng(d, "latitude", "longitude"));
            if (flag(d, "has_return_task")) {
                route.add(route.get(0));
            }
            if (flag(d, "is_package_insured")) {
                insurance += num(d, "insurance_amount");
            }
        }
        double fare = round(fare(route) + BookingApi.productsTotal(r.store, stops(r, "products")));
        JsonObject form = r.store.catalogue.getAsJsonArray("form_settings").get(0).getAsJsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("per_task_cost", fare);
        data.addProperty("total_no_of_tasks", recurrences(r, pickup));
        data.addProperty("insurance_amount", round(insurance));
        data.addProperty("total_service_charge", settings.get("service_charge").getAsDouble());
        JsonObject currency = new JsonObject();
        currency.add("currency_id", form.get("currency_id"));
        currency.add("symbol", form.get("currency_symbol"));
        data.add("currency", currency);
        data.addProperty("fare_lower_limit", round(fare * 0.9));
        data.addProperty("fare_upper_limit", round(fare * 1.1));
        data.addProperty("discount", "0");
        data.addProperty("sarea_id", 1);
        data.addProperty("is_cod_job", r.getInt("is_cod_job", 0));
        data.add("pickups", echo(pickups, false));
        data.add("deliveries", echo(deliveries, true));
        return Reply.ok(data);
    }

    /**
     * The tasks a booking makes: 1, or with {@code recurring_days} ({@code {"0".."6": 1|0}}, Sunday
     * first) and {@code recurring_end_date}, one for each chosen weekday from the pickup's day (today
     * when it has no time) to that date.
     */
    private static int recurrences(Request r, JsonObject pickup) {
        JsonElement days = r.json("recurring_days");
        LocalDateTime end = parse(r.get("recurring_end_date", ""));
        if (days == null || end == null) {
            return 1;
        }
        LocalDateTime start = parse(str(pickup, "time"));
        int n = 0;
        for (LocalDate day = (start != null ? start : parse(now(r.getInt("timezone", 0)))).toLocalDate();
             !day.isAfter(end.toLocalDate()); day = day.plusDays(1)) {
            n += days.getAsJsonObject().get(String.valueOf(day.getDayOfWeek().getValue() % 7)).getAsInt();
        }
        return Math.max(1, n);
    }

    /** The stops as the app's {@code SendPaymentTask.Pickup} / {@code Delivery} models read them. */
    private static JsonArray echo(JsonArray stops, boolean deliveries) {
        JsonArray out = new JsonArray();
        for (JsonElement e : stops) {
            JsonObject stop = e.getAsJsonObject(), o = new JsonObject();
            for (String key : new String[]{"address", "time", "phone", "name", "email", "landmark", "template_name"}) {
                o.addProperty(key, str(stop, key));
            }
            o.addProperty("latitude", num(stop, "latitude"));
            o.addProperty("longitude", num(stop, "longitude"));
            o.add("template_data", stop.has("template_data") && stop.get("template_data").isJsonArray()
                    ? stop.get("template_data") : new JsonArray());
            if (deliveries) {
                for (String key : new String[]{"had_fixed_payment", "had_variable_payment", "has_return_task",
                        "is_return_task", "is_package_insured"}) {
                    o.addProperty(key, flag(stop, key) ? 1 : 0);
                }
                o.addProperty("upto_limit", num(stop, "upto_limit"));
                o.addProperty("insurance_amount", num(stop, "insurance_amount"));
            }
            out.add(o);
        }
        return out;
    }

    /** The fare of a route of {lat, lng} points: the base fare and a price per km. */
    double fare(List<double[]> route) {
        double km = 0;
        for (int i = 1; i < route.size(); i++) {
            km += km(route.get(i - 1), route.get(i));
        }
        return round(settings.get("base_fare").getAsDouble() + settings.get("per_km").getAsDouble() * km);
    }

    /** The fare of an order's route, its tasks' places replaced by the stops of {@code changes} (by job id). */
    private double fare(Order o, Map<Integer, JsonObject> changes) {
        List<double[]> route = new ArrayList<>();
        for (JsonObject t : o.tasks) {
            JsonObject stop = changes.get(t.get("job_id").getAsInt());
            route.add(stop == null ? latLng(t, "job_latitude", "job_longitude") : latLng(stop, "latitude", "longitude"));
        }
        return fare(route);
    }

    /**
     * The bill ({@code billbreakdown.Data}). Parameters: {@code amount} (per task) ×
     * {@code total_no_of_tasks}, {@code insurance_amount}, {@code total_service_charge},
     * {@code loaders_amount}: the subtotal; a promo ({@code benefit_type} 1: {@code promo_value}
     * percent of the subtotal, else an amount off); the configuration's service tax and VAT on
     * the rest; a tip ({@code tip_amount}, a percentage when {@code tip_type} is 1); for a booking
     * (with {@code total_no_of_tasks}) the account's pending charges, while a payment of those alone
     * (no tasks) bills just its {@code amount}. Wallet credits (when the configuration enables them) pay what
     * they can. A cash-on-delivery order ({@code is_cod_job} 1, {@code parcel_amount}) has a
     * cash-handling charge on the parcel; the merchant's proceeds pay the delivery when
     * {@code delivery_charge_by_buyer} is 1 (the payment screen's "merchant pays" switch is on),
     * else the receiver pays it too.
     * <p>
     * With {@code is_order_edited} 1 the bill is for a change of the order {@code unique_order_id}:
     * its number of tasks, insurance, service charge, discount and tip stay, and what is due is the
     * new total less the old one (negative: a refund to credits).
     */
    JsonObject bill(Request r, Store.Account a) {
        JsonObject cfg = r.store.config;
        Order edited = r.getInt("is_order_edited", 0) == 1 ? order(r.store, a, r.get("unique_order_id")) : null;
        int tasks = edited != null ? edited.tasksBooked : Math.max(1, r.getInt("total_no_of_tasks", 1));
        double amount = r.getDouble("amount", 0) * tasks;
        double loaders = r.getDouble("loaders_amount", 0);
        double insurance = edited != null ? edited.insurance : r.getDouble("insurance_amount", 0);
        double service = edited != null ? edited.serviceCharge : r.getDouble("total_service_charge", 0);
        double subtotal = round(amount + insurance + service + loaders);
        double promo = r.getDouble("promo_value", 0);
        double discount = edited != null ? edited.discount
                : round(Math.min(subtotal, r.getInt("benefit_type", 0) == 1 ? subtotal * promo / 100 : promo));
        double taxed = subtotal - discount;
        // A payment of the pending charges alone (total_no_of_tasks 0) is billed as it is.
        double taxRate = edited == null && r.getInt("total_no_of_tasks", 1) == 0 ? 0 : 1;
        double serviceTax = round(taxed * taxRate * cfg.get("service_tax").getAsDouble() / 100);
        double vat = round(taxed * taxRate * cfg.get("vat").getAsDouble() / 100);
        double tip = edited != null ? edited.tip : r.getDouble("tip_amount", 0);
        if (edited == null && r.getInt("tip_type", 0) == 1) {
            tip = round(taxed * tip / 100);
        }
        double pending = edited == null && r.getInt("total_no_of_tasks", 0) > 0 ? a.pendingAmount : 0;
        double total = round(taxed + serviceTax + vat + tip);
        double previous = edited == null ? 0 : edited.total;
        double due = round(total + pending - previous);
        boolean wallet = !cfg.has("is_credit_enabled") || cfg.get("is_credit_enabled").getAsBoolean();
        double credits = wallet ? round(Math.max(0, Math.min(a.credits, due))) : 0;
        double net = round(due - credits);
        boolean cod = r.getInt("is_cod_job", 0) == 1;
        double parcel = cod ? r.getDouble("parcel_amount", 0) : 0;
        double percentage = cod ? settings.get("cash_handling_percentage").getAsDouble() : 0;
        double handling = round(parcel * percentage / 100);
        boolean buyerPays = r.getInt("delivery_charge_by_buyer", 0) != 1;

        JsonObject b = new JsonObject();
        b.addProperty("ACTUAL_AMOUNT", String.format(Locale.US, "%.2f", amount));
        b.addProperty("PAYABLE_AMOUNT", subtotal);
        b.addProperty("NET_PAYABLE_AMOUNT", net);
        b.addProperty("NET_CREDITS_PAYABLE_AMOUNT", wallet && a.credits >= due ? Math.max(0, due) : -1);
        b.addProperty("DISCOUNT", discount);
        b.addProperty("DISCOUNTED_AMOUNT", round(taxed));
        b.addProperty("VAT", vat);
        b.addProperty("SERVICE_TAX", serviceTax);
        b.addProperty("TIP", tip);
        b.addProperty("AMOUNT_PER_TASK", round(net / tasks));
        b.addProperty("INSURANCE_AMOUNT", insurance);
        b.addProperty("TOTAL_SERVICE_CHARGE", service);
        b.addProperty("LOADER_CHARGES", loaders);
        b.addProperty("CREDITS_USED", credits);
        b.addProperty("VENDOR_CREDITS", a.credits);
        b.addProperty("CREDITS_TO_ADD", due < 0 ? -due : 0);
        b.addProperty("CASH_HANDLING_CHARGE", handling);
        b.addProperty("CASH_HANDLING_PERCENTAGE", percentage);
        b.addProperty("KWISTER_CASH_HANDLING_CHARGE", handling);
        b.addProperty("PARCEL_AMOUNT", parcel);
        b.addProperty("COLLECT_ON_DELIVERY", cod ? round(parcel + (buyerPays ? net : 0)) : 0);
        b.addProperty("NET_CASH_PROCEEDS", cod ? round(parcel - handling - (buyerPays ? 0 : net)) : 0);
        b.addProperty("IS_COD_JOB", cod ? 1 : 0);
        b.addProperty("delivery_charge_by_buyer", r.getInt("delivery_charge_by_buyer", 0));
        b.addProperty("PENDING_CANCELLATION_CHARGE", pending);
        b.addProperty("PENDING_WAITING_CHARGES", 0.0);
        b.addProperty("CURRENT_JOB_AMOUNT", total);
        b.addProperty("PREVIOUS_JOB_AMOUNT", previous);
        b.addProperty("SURGE_TYPE", 0.0);
        b.addProperty("SURGE_PRICING", 0.0);
        b.add("BENEFIT_TYPE", r.get("benefit_type", null) == null ? null : new JsonPrimitive(r.getInt("benefit_type", 0)));
        b.addProperty("WALLET_ENABLE", wallet ? 1 : 0);
        return b;
    }

    /**
     * Settles a change of the order's fare: its new total (same service charge, insurance,
     * discount and tip) against the old. Credits pay what they can of a rise and the rest needs
     * a {@code payment_method}; a fall goes back to the account's credits.
     */
    private void settle(Request r, Store.Account a, Order o, double fare) {
        double subtotal = fare * o.tasksBooked + o.insurance + o.serviceCharge;
        double taxed = subtotal - o.discount;
        JsonObject cfg = r.store.config;
        double total = round(taxed * (1 + (cfg.get("service_tax").getAsDouble() + cfg.get("vat").getAsDouble()) / 100) + o.tip);
        double due = round(total - o.total);
        double credits = due > 0 ? Math.min(a.credits, due) : due;
        if (due - credits > 0.005 && r.get("payment_method", null) == null) {
            throw new Reply.Failure(Reply.SHOW_ERROR_MESSAGE, "Please choose a payment method.");
        }
        a.credits = round(a.credits - credits);
        o.total = total;
    }

    // ------------------------------------------------------------------ history and details

    /**
     * The account's orders, newest first, ten from the offset {@code limit}: each an array of its
     * tasks from the last to the pickup, every task carrying the account's number of tasks.
     */
    private Reply history(Request r) {
        Store.Account a = r.account();
        List<Order> mine = mine(r.store, a);
        int count = mine.stream().mapToInt(o -> o.tasks.size()).sum();
        JsonArray out = new JsonArray();
        for (int i = r.getInt("limit", 0); i < Math.min(mine.size(), r.getInt("limit", 0) + 10); i++) {
            JsonArray group = new JsonArray();
            List<JsonObject> tasks = mine.get(mine.size() - 1 - i).tasks;
            for (int j = tasks.size() - 1; j >= 0; j--) {
                JsonObject t = tasks.get(j).deepCopy();
                t.addProperty("task_count", count);
                group.add(t);
            }
            out.add(group);
        }
        return Reply.ok(out);
    }

    /** The task as the details screen reads it ({@code taskdetails.TaskData}). */
    private JsonObject details(Store s, Order o, JsonObject task) {
        JsonObject d = task.deepCopy();
        JsonObject agent = o.agent;
        d.addProperty("payment_type", o.paymentMethod == CARD ? "Card" : o.paymentMethod == CREDITS ? "Credits" : "Cash");
        d.addProperty("customer_username", str(task, "job_name"));
        d.addProperty("customer_email", str(task, "job_email"));
        d.addProperty("customer_phone", str(task, "job_phone"));
        d.add("fleet_id", agent == null ? null : agent.get("fleet_id"));
        d.add("fleet_name", agent == null ? null : agent.get("name"));
        d.addProperty("fleet_image", "");
        d.addProperty("fleet_notes", agent == null ? "" : str(agent, "notes"));
        d.addProperty("fleet_phone", agent == null ? "" : str(agent, "phone"));
        d.addProperty("fleet_latitude", agent == null ? null : agent.get("latitude").getAsString());
        d.addProperty("fleet_longitude", agent == null ? null : agent.get("longitude").getAsString());
        d.add("fleet_movement", o.path.deepCopy());
        double km = 0;
        for (int i = 1; i < o.path.size(); i++) {
            km += km(latLng(o.path.get(i - 1).getAsJsonObject(), "lat", "lng"), latLng(o.path.get(i).getAsJsonObject(), "lat", "lng"));
        }
        d.addProperty("total_distance_travelled", String.format(Locale.US, "%.1f km", km));
        d.addProperty("total_time_taken", o.timeTaken);
        JsonArray fields = new JsonArray();
        for (JsonElement e : task.getAsJsonArray("template_data")) {
            fields.add(field(str(e.getAsJsonObject(), "label"), str(e.getAsJsonObject(), "data"), !str(e.getAsJsonObject(), "show").equals("false")));
        }
        fields.add(field("totalFare", String.format(Locale.US, "%.2f", o.total), false));
        fields.add(field("currencySymbol", s.catalogue.getAsJsonArray("form_settings").get(0).getAsJsonObject()
                .get("currency_symbol").getAsString(), false));
        JsonObject custom = new JsonObject();
        custom.add("custom_field", fields);
        d.add("fields", custom);
        d.add("task_history", o.history.deepCopy());
        JsonArray all = new JsonArray();
        o.tasks.forEach(t -> all.add(t.deepCopy()));
        d.add("all_tasks", all);
        d.addProperty("order_id", String.valueOf(o.number));
        JsonObject vehicles = settings.getAsJsonObject("vehicles");
        d.addProperty("vehicle_name", vehicles.has(o.vehicleId) ? vehicles.get(o.vehicleId).getAsString() : null);
        d.addProperty("delivery_instruction", o.instruction);
        d.addProperty("loaders_amount", 0.0);
        d.add("delivery_images", null);
        d.addProperty("has_delivery", o.tasks.size() > 1);
        d.addProperty("is_call_btn_enabled", agent != null);
        d.addProperty("is_sos_visible", agent != null && str(task, "vertical").equals("1"));
        d.addProperty("is_driver_detail_shown_on_map", agent != null);
        return d;
    }

    private static JsonObject field(String label, String data, boolean show) {
        JsonObject f = new JsonObject();
        f.addProperty("label", label);
        f.addProperty("data", data);
        f.addProperty("data_type", "Text");
        f.addProperty("show", show);
        return f;
    }

    // ------------------------------------------------------------------ cancel and rate

    /** The configuration's reasons, and the charge {@link #cancellationCharge} would take. */
    private Reply cancellationReasons(Request r) {
        Order o = orderOfJobs(r);
        JsonArray reasons = new JsonArray();
        for (JsonElement e : r.store.config.getAsJsonArray("cancellation_reasons")) {
            JsonObject reason = new JsonObject();
            reason.add("reason", e);
            reasons.add(reason);
        }
        JsonObject data = new JsonObject();
        data.add("is_cancellation_reason_enabled", r.store.config.get("is_cancellation_reason_enabled"));
        data.add("cancellation_data", reasons);
        data.addProperty("cancellation_charge", cancellationCharge(r.store, o));
        return Reply.ok(data);
    }

    /** The configuration's cancellation charge once an agent holds the order, else nothing. */
    private static double cancellationCharge(Store s, Order o) {
        return o.status() == ASSIGNED || o.status() == ACCEPTED ? s.config.get("cancellation_charge").getAsDouble() : 0;
    }

    /**
     * Cancels every task of the order when the configuration's {@code cancel_config} allows its
     * status; the charge is added to the account's pending amount (paid with the next booking).
     */
    private Reply cancel(Request r) {
        Order o = orderOfJobs(r);
        int allowed = 0;
        for (JsonElement e : r.store.config.getAsJsonArray("cancel_config")) {
            if (e.getAsJsonObject().get("job_status").getAsInt() == o.status()) {
                allowed = e.getAsJsonObject().get("is_cancel").getAsInt();
            }
        }
        if (allowed != 1) {
            return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "This order can no longer be cancelled.");
        }
        o.cancellationCharge = cancellationCharge(r.store, o);
        o.cancellationReason = r.get("cancellation_reason", "");
        r.store.accounts.get(o.vendorId).pendingAmount += o.cancellationCharge;
        setStatus(r.store, o, CANCELED, o.cancellationReason.isEmpty() ? "Cancelled by the customer"
                : "Cancelled by the customer: " + o.cancellationReason, "cancelled");
        return Reply.ok("Your order " + o.id + " has been cancelled.", null);
    }

    /** Rates a completed order: {@code rating} 1 to 5 and a {@code comment}. */
    private Reply rate(Request r) {
        Order o = orderOfJob(r.store, r.account(), r.getInt("job_id", 0));
        int rating = r.getInt("rating", 0);
        if (o.status() != SUCCESSFUL) {
            return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "Only a completed order can be rated.");
        }
        if (rating < 1 || rating > 5) {
            return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "Please choose a rating from 1 to 5.");
        }
        o.rating = rating;
        o.comment = r.get("comment", "");
        o.tasks.forEach(t -> t.addProperty("is_customer_rated", 1));
        changed(r.store, o, "rated");
        return Reply.ok("Thank you for rating your order.", null);
    }

    // ------------------------------------------------------------------ reschedule and change of address

    /**
     * Moves an unassigned order to a later time: {@code pickups} and {@code deliveries} are
     * {@code [{job_id, time, timezone}]}; the price difference, if any, is settled.
     */
    private Reply reschedule(Request r) {
        Store.Account a = r.account();
        Order o = order(r.store, a, r.get("unique_order_id"));
        if (o.status() != UNASSIGNED) {
            return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "Only an order no agent has taken yet can be rescheduled.");
        }
        Map<JsonObject, String> times = new HashMap<>();
        for (String kind : new String[]{"pickups", "deliveries"}) {
            for (JsonElement e : stops(r, kind)) {
                JsonObject stop = e.getAsJsonObject();
                LocalDateTime time = parse(str(stop, "time"));
                if (time == null || !time.isAfter(LocalDateTime.now(ZoneOffset.UTC).minusMinutes(stop.has("timezone")
                        ? stop.get("timezone").getAsInt() : o.timezone))) {
                    return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "Please choose a time later than now.");
                }
                times.put(task(o, stop.get("job_id").getAsInt()), time.format(SERVER_TIME));
            }
        }
        settle(r, a, o, fare(o, Map.of()));
        times.forEach((t, time) -> {
            t.addProperty("time", time);
            t.addProperty(t.get("job_type").getAsInt() == 0 ? "job_pickup_datetime" : "job_delivery_datetime", time);
            if (t.get("job_type").getAsInt() == 0) {
                o.tasks.forEach(other -> other.addProperty("job_pickup_datetime", time));
            }
        });
        o.history.add(entry("state_changed", "Rescheduled to " + o.pickup().get("time").getAsString(), now(o.timezone)));
        changed(r.store, o, "rescheduled");
        return Reply.ok("Your order " + o.id + " has been rescheduled.", null);
    }

    /**
     * Changes the delivery addresses of an order (once, and only before its pickup ends):
     * {@code deliveries} are {@code [{job_id, address, latitude, longitude, landmark}]}; the
     * price difference of the new route is settled.
     */
    private Reply changeAddresses(Request r) {
        Store.Account a = r.account();
        Order o = order(r.store, a, r.get("unique_order_id"));
        if (ENDED.contains(o.status()) || o.pickup().get("is_job_edited").getAsInt() == 1) {
            return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "The delivery address of this order can no longer be changed.");
        }
        Map<Integer, JsonObject> changes = new HashMap<>();
        for (JsonElement e : stops(r, "deliveries")) {
            JsonObject stop = e.getAsJsonObject();
            task(o, stop.get("job_id").getAsInt());
            changes.put(stop.get("job_id").getAsInt(), stop);
        }
        settle(r, a, o, fare(o, changes));
        changes.forEach((id, stop) -> {
            JsonObject t = task(o, id);
            t.addProperty("job_address", str(stop, "address"));
            t.addProperty("job_latitude", num(stop, "latitude"));
            t.addProperty("job_longitude", num(stop, "longitude"));
            t.addProperty("landmark", str(stop, "landmark"));
        });
        o.tasks.forEach(t -> t.addProperty("is_job_edited", 1));
        o.history.add(entry("state_changed", "Delivery address changed", now(o.timezone)));
        changed(r.store, o, "address_changed");
        return Reply.ok("The delivery address has been changed.", null);
    }

    // ------------------------------------------------------------------ favourite places

    /** The caller's favourite places (a live list). */
    private static JsonArray favourites(Request r) {
        return r.store.orders.favourites.computeIfAbsent(r.account().vendorId, id -> new JsonArray());
    }

    /** The caller's favourite place {@code fav_id}. */
    private static JsonObject favourite(Request r) {
        for (JsonElement e : favourites(r)) {
            if (e.getAsJsonObject().get("fav_id").getAsInt() == r.getInt("fav_id", 0)) {
                return e.getAsJsonObject();
            }
        }
        throw new Reply.Failure(Reply.SHOW_ERROR_MESSAGE, "This place is not among your saved places.");
    }

    /** Adds a place ({@code name, address, latitude, longitude}), or changes {@code place}. */
    private static Reply saveFavourite(Request r, JsonObject place) {
        if (r.get("address", "").isBlank()) {
            return Reply.fail(Reply.SHOW_ERROR_MESSAGE, "Please choose an address.");
        }
        if (place == null) {
            place = new JsonObject();
            place.addProperty("fav_id", r.store.orders.nextFavId++);
            favourites(r).add(place);
        }
        place.addProperty("name", r.get("name", r.get("address")));
        place.addProperty("address", r.get("address"));
        place.addProperty("latitude", r.getDouble("latitude", 0));
        place.addProperty("longitude", r.getDouble("longitude", 0));
        return Reply.ok("The place has been saved.", place);
    }

    // ------------------------------------------------------------------ the agent's side

    /** The agent {@code fleetId} of {@code orders.json} (0: the first), a copy; null when unknown. */
    private JsonObject agent(int fleetId) {
        for (JsonElement e : settings.getAsJsonArray("agents")) {
            if (fleetId == 0 || e.getAsJsonObject().get("fleet_id").getAsInt() == fleetId) {
                return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /** Assigns the agent to an order no agent holds. */
    static void assign(Store s, Order o, JsonObject agent) {
        if (o.status() != UNASSIGNED) {
            throw new Reply.Failure(Reply.FAILURE, "The order " + o.id + " is not waiting for an agent.");
        }
        o.agent = agent;
        o.tasks.forEach(t -> t.addProperty("job_status", ASSIGNED));
        o.history.add(entry("task_assignment", "Assigned to " + o.agent.get("name").getAsString(), now(o.timezone)));
        changed(s, o, "assigned");
    }

    /**
     * Moves the agent along {@code path} ("lat,lng;lat,lng…"): each position is added to the
     * order's path and published to its topic, one every {@code every_ms} (0: all at once).
     */
    private Reply move(Request r) {
        Order o = adminOrder(r);
        agentOf(o);
        long every = r.getInt("every_ms", 0);
        String[] points = r.get("path", "").split(";");
        Store store = r.store;
        Runnable walk = () -> {
            for (String p : points) {
                String[] ll = p.split(",");
                double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
                synchronized (store) {
                    o.agent.addProperty("latitude", lat);
                    o.agent.addProperty("longitude", lng);
                    o.path.add(point(lat, lng));
                }
                JsonArray location = new JsonArray();
                location.add(point(lat, lng));
                JsonObject message = new JsonObject();
                message.addProperty("location", location.toString());
                JsonArray payload = new JsonArray();
                payload.add(message);
                server.publish(o.topic(), payload.toString());
                try {
                    Thread.sleep(every);
                } catch (InterruptedException e) {
                    return;
                }
            }
        };
        if (every == 0) {
            walk.run();
        } else {
            new Thread(walk, "agent-" + o.id).start();
        }
        return Reply.ok(o.topic());
    }

    /** The travel time between {@code origins} and {@code destinations} at the agents' speed. */
    private Reply distanceMatrix(Request r) {
        double km = km(latLng(r.get("origins", "0,0")), latLng(r.get("destinations", "0,0")));
        long minutes = Math.max(1, Math.round(km / settings.get("agent_speed_kmh").getAsDouble() * 60));
        JsonObject element = new JsonObject();
        element.add("distance", StubServer.GSON.toJsonTree(Map.of("text", String.format(Locale.US, "%.1f km", km),
                "value", Math.round(km * 1000))));
        element.add("duration", StubServer.GSON.toJsonTree(Map.of("text", minutes + (minutes == 1 ? " min" : " mins"),
                "value", minutes * 60)));
        element.addProperty("status", "OK");
        JsonArray elements = new JsonArray();
        elements.add(element);
        JsonObject row = new JsonObject();
        row.add("elements", elements);
        JsonArray rows = new JsonArray();
        rows.add(row);
        return Reply.ok(null).with("rows", rows);
    }

    // ------------------------------------------------------------------ helpers

    /** Sets every task's status, records it in the history and tells the listeners. */
    static void setStatus(Store s, Order o, int status, String description, String event) {
        o.tasks.forEach(t -> t.addProperty("job_status", status));
        o.history.add(entry("state_changed", description, now(o.timezone)));
        changed(s, o, event);
    }

    private static void changed(Store s, Order o, String event) {
        s.orders.listeners.forEach(l -> l.accept(o, event));
    }

    static JsonObject entry(String type, String description, String time) {
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        e.addProperty("description", description);
        e.addProperty("creation_datetime", time);
        return e;
    }

    private static JsonObject agentOf(Order o) {
        if (o.agent == null) {
            throw new Reply.Failure(Reply.SHOW_ERROR_MESSAGE, "No agent has taken the order " + o.id + " yet.");
        }
        return o.agent;
    }

    /** The account's orders, oldest first. */
    private static List<Order> mine(Store s, Store.Account a) {
        List<Order> out = new ArrayList<>();
        s.orders.orders.values().forEach(o -> {
            if (o.vendorId == a.vendorId) {
                out.add(o);
            }
        });
        return out;
    }

    private static Order order(Store s, Store.Account a, String id) {
        Order o = s.orders.orders.get(id);
        if (o == null || o.vendorId != a.vendorId) {
            throw new Reply.Failure(Reply.SHOW_ERROR_MESSAGE, "No such order.");
        }
        return o;
    }

    private static Order orderOfJob(Store s, Store.Account a, int jobId) {
        for (Order o : mine(s, a)) {
            for (JsonObject t : o.tasks) {
                if (t.get("job_id").getAsInt() == jobId) {
                    return o;
                }
            }
        }
        throw new Reply.Failure(Reply.SHOW_ERROR_MESSAGE, "No such task.");
    }

    /** The order of the first of the comma-separated {@code job_id}s. */
    private static Order orderOfJobs(Request r) {
        return orderOfJob(r.store, r.account(), Integer.parseInt(r.get("job_id", "0").split(",")[0].trim()));
    }

    private static JsonObject task(Order o, int jobId) {
        return o.tasks.stream().filter(t -> t.get("job_id").getAsInt() == jobId).findFirst()
                .orElseThrow(() -> new Reply.Failure(Reply.SHOW_ERROR_MESSAGE, "No such task."));
    }

    private static Order adminOrder(Request r) {
        Order o = r.store.orders.orders.get(r.get("order", ""));
        if (o == null) {
            throw new Reply.Failure(Reply.FAILURE, "No such order: " + r.get("order"));
        }
        return o;
    }

    /** A JSON-array parameter (stringified by the app), or an empty array. */
    private static JsonArray stops(Request r, String name) {
        JsonElement e = r.json(name);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && !o.get(key).getAsString().isEmpty() ? o.get(key).getAsDouble() : 0;
    }

    private static boolean flag(JsonObject o, String key) {
        String v = str(o, key);
        return v.equals("1") || v.equalsIgnoreCase("true");
    }

    private static JsonObject point(double lat, double lng) {
        JsonObject p = new JsonObject();
        p.addProperty("lat", lat);
        p.addProperty("lng", lng);
        return p;
    }

    private static double[] latLng(JsonObject o, String lat, String lng) {
        return new double[]{num(o, lat), num(o, lng)};
    }

    private static double[] latLng(String text) {
        String[] p = text.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    /** Great-circle distance in km. */
    static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** The customer's local time now, given their time zone as the app sends it. */
    static String now(int timezone) {
        return LocalDateTime.now(ZoneOffset.UTC).minusMinutes(timezone).format(SERVER_TIME);
    }

    /** A stop's time in the server's format, or {@code fallback} when it has none. */
    private static String time(JsonObject stop, String fallback) {
        LocalDateTime t = parse(str(stop, "time"));
        return t == null ? fallback : t.format(SERVER_TIME);
    }

    static LocalDateTime parse(String text) {
        for (DateTimeFormatter f : TIMES) {
            try {
                return LocalDateTime.parse(text.trim(), f);
            } catch (RuntimeException e) {
                // next format
            }
        }
        return null;
    }
}
