/*
 * Holds server and map endpoint paths as named string constants, so request code can refer to each
 * route by one shared name. Every field declared in an interface is implicitly public, static and
 * final, and each value here is a string literal, so each is a compile-time constant that can also
 * be used where Java demands constants, such as annotation values. There is no state and no
 * required order of calls.
 */
package com.mivalio.retrofit2;

/**
 * File containing all APIs name which have structure defined to call
 */
public interface ApiInventory {
    //--------------------urls---------------------
    String GOOGLE_PLACE_DETAILS_API = "/maps/api/place/details/json";
    /**
     * This path and the place-details path above are Google Maps Places web service paths, unlike
     * the app routes that follow.
     */
    String GOOGLE_AUTOCOMPLETE_API = "/maps/api/place/autocomplete/json";
    String VENDOR_SIGNUP = "/vendor_signup";
    /**
     * Paths in this list differ in form: some begin with a slash and some, like this one, do not.
     * When a path is resolved against a base URL by standard URL resolution, a leading slash
     * replaces the base's whole path, while a bare name is resolved relative to it, so adding or
     * removing the slash changes which address is called.
     */
    String CALCULATE_INSURANCE_AMT = "calculate_insurance_amount";
    String GET_INSURANCE_DETAILS = "get_insurance_list";
    String CANCELLATION_REASON = "/customer/getCancellationReasons";
    String CANCEL_BOOKING = "/cancel_booking";
    String GET_COUNTRY_CODE = "/requestCountryCodeGeoIP2";
    String VENDOR_LOGIN = "/vendor_login";
    String RATE_TASK = "/rate_task";
    String ADD_AMOUNT_WALLET = "/addAmountToWallet";
    String SEND_PAYMENT_FOR_TASK = "/send_payment_for_task";
    String SOCIAL_LOGIN = "/social_login";
    String UPLOAD_REFERENCE_IMAGES = "/upload_reference_images";
    String GET_FAV_LOCATIONS = "/get_fav_location";
    String ADD_FAV_LOCATION = "/add_fav_location";
    String DELETE_FAV_LOCATIONS = "/delete_fav_location";
    String TRACK_AGENT = "/track_agent";
    String VENDOR_FORGOT_PASSWORD = "/vendor_forgot_password";
    String VENDOR_CHANGE_PASSWORD = "/change_vendor_password";
    String EDIT_FAV_LOCATION = "/edit_fav_location";
    String FETCH_MERCHANT_CARDS = "/fetch_merchant_cards";
    String ADD_MERCHANT_CARD = "add_merchant_card";
    String CHANGE_DELIVERY_ADDRESSES = "change_delivery_addresses";
    String DELETE_MERCHANT_CARDS = "/delete_merchant_card";
    String ADD_CARDS_VIEW = "add_cards_view";
    String MAKE_PENDING_PAYMENT = "/make_pending_payment";
    String FARE_ESTIMATE = "/fare_estimate";
    /**
     * Some routes use camelCase rather than underscores; each string must match the server route
     * exactly, so keep the spelling as it stands.
     */
    String GET_LOADER_LIST = "getLoaderList";
    String GET_VEHICLES = "getVehicle";
    String BILL_BREAKDOWN = "/get_bill_breakdown";
    String FETCH_CONFIG_IMAGES = "fetchConfigurationImages";
    String VENDOR_LOGIN_VIA_ACCESS_TOKEN = "/vendor_login_via_access_token";
    String GET_SUPER_CATEGORIES = "get_super_categories";
    String GET_PRODUCTS_FOR_CATEGORY = "get_products_for_category";
    String GET_APP_CATALOGUE = "get_app_catalogue";
    String VENDOR_TASK_HISTORY = "/get_order_history";
    String FORGOT_PASSWORD_VIA_PHONE = "forgot_password_by_phone";
    String TAXI_ETA = "/taxi_eta";
    String GET_CONTACT_DETAILS = "get_contact_us_info";
    String GET_CUSTOMER_PROMOS = "/get_customer_promos";
    String CLEAR_VENDOR_NOTIFICATIONS = "clear_vendor_notifications";
    String GET_VENDOR_APP_NOTIFICATIONS = "get_vendor_app_notifications";
    String RESEND_OTP = "/resend_otp";
    String SEND_VERIFICATION_EMAIL = "send_verification_email";
    String VENDOR_LOGOUT = "/vendor_logout";
    String SEND_PUSH_BATCH = "/batch_transactional_send";
    String VENDOR_UPDATE_PROFILE = "/edit_vendor_profile";
    String FETCH_APP_CONFIGURATION = "/fetch_app_configuration";
    String CHANGE_NUMBER = "/change_phone_number";
    String VERIFY_PHONE = "/verify_phone_number_via_otp";
    String VERIFY_OTP = "/verify_otp";
    String USER_EXIST = "/check_email_exists";
    String REFERRAL = "/apply_referral";
    String APPLY_PROMO = "/assign_coupon";
    String CREATE_BOOKING = "/create_booking";
    String CREATE_TASK_VIA_VENDOR = "/create_task_via_vendor";
    String GET_SERVICE_PROVIDERS = "/get_service_providers";
    String GET_WALLET_HISTORY = "/getWalletHistory";
    String SOS_API_DETAILS = "/send_email_to_admin";
    String RESCHEDULE_TASK = "reschedule_task";
    /**
     * This is the only path here that carries a version segment, "v2/", which is part of the route
     * itself.
     */
    String GENERATE_CUSTOMER_KEY = "v2/generateCustomerApiKey";
    String SUBMIT_VENDER_SIGNUP_TEMPLATE = "/submit_vendor_signup_template";
    String CUSTOMER_CALL_MASKING = "customer_call_masking";
    String CANCELLATION_CHARGES = "/calculateCancellationCharges";
    String SET_FRESHCHAT_RESTORE_ID = "add_freshchat_restore_id";
    /**
     * To add a route, add one more constant here; the interface declares no methods, so nothing
     * else in it needs to change.
     */
    String SET_DEFAULT_PAYMENT_GATEWAY = "set_default_payment_gateway";
}
