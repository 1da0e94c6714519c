/*
 * Declares the back end's endpoints for Retrofit, which builds an implementation that turns each
 * method into an HTTP request. Each request's path comes from an ApiInventory constant or
 * GET_JOB_DETAILS. Form methods send their map entries as url-encoded fields, the two place
 * lookups send theirs as query parameters, and addMerchantCard has its object serialised as the
 * body by the configured converter. Each method returns an unstarted Call, which sends nothing
 * until it is executed or enqueued.
 */
package com.mivalio.retrofit2;

import com.mivalio.models.BaseModel;
import com.mivalio.models.paystackPayment.PaystackData;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The back end's calls. Each answers the JSON envelope read into {@link BaseModel}; parameters go
 * as a form (built with {@link CommonParams}) unless noted.
 */
public interface ApiInterface {

    /** Path of the job-details call, which {@link ApiInventory} does not list. */
    String GET_JOB_DETAILS = "/get_job_details";

    /**
     * Each map entry becomes one url-encoded field. A null key or value makes Retrofit throw when
     * the request is built, so callers must leave absent fields out rather than map them to null.
     */
    @FormUrlEncoded
    @POST(ApiInventory.FETCH_APP_CONFIGURATION)
    Call<BaseModel> fetchAppConfig(@FieldMap Map<String, String> map);

    /** Geo-IP lookup of the caller's country and continent codes. */
    @GET(ApiInventory.GET_COUNTRY_CODE)
    Call<BaseModel> getCountryCode();

    /**
     * Only the request is described here; building the map and choosing execute or enqueue is up
     * to the caller, and on Android an enqueued call reports back on the main thread.
     */
    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_LOGIN_VIA_ACCESS_TOKEN)
    Call<BaseModel> loginViaAccessToken(@FieldMap Map<String, String> map);

    /**
     * A non-2xx answer still arrives through onResponse, with a null body and the content in
     * errorBody, so callers must check isSuccessful before reading BaseModel.
     */
    @FormUrlEncoded
    @POST(ApiInventory.USER_EXIST)
    Call<BaseModel> userExist(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.SOCIAL_LOGIN)
    Call<BaseModel> socialLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_SIGNUP)
    Call<BaseModel> signup(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_LOGIN)
    Call<BaseModel> login(@FieldMap Map<String, String> map);

    /**
     * onFailure fires only when no usable HTTP answer arrives, such as on a network error or a
     * body the converter cannot read.
     */
    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_LOGOUT)
    Call<BaseModel> logout(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.REFERRAL)
    Call<BaseModel> refferal(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.SEND_PUSH_BATCH)
    Call<BaseModel> sendPushBatch(@FieldMap Map<String, String> map);

    /**
     * Cancelling a Call after it was enqueued still delivers onFailure, so a screen closed
     * mid-request must guard its callback.
     */
    @FormUrlEncoded
    @POST(ApiInventory.VERIFY_OTP)
    Call<BaseModel> verifyOTP(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.VERIFY_PHONE)
    Call<BaseModel> verifyPhoneNumberViaOTP(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.RESEND_OTP)
    Call<BaseModel> resendOTP(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.CHANGE_NUMBER)
    Call<BaseModel> changePhoneNumber(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.BILL_BREAKDOWN)
    Call<BaseModel> getBillBreakDown(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.GET_CUSTOMER_PROMOS)
    Call<BaseModel> getPromo(@FieldMap Map<String, String> map);

    /**
     * A Call runs once; a retry needs clone(), or Retrofit throws IllegalStateException on the
     * second execute or enqueue.
     */
    @FormUrlEncoded
    @POST(ApiInventory.APPLY_PROMO)
    Call<BaseModel> applyPromo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.FETCH_MERCHANT_CARDS)
    Call<BaseModel> fetchMerchantCards(@FieldMap Map<String, String> map);

    /** Stores a card charged through Paystack; sent as a JSON body. */
    @POST(ApiInventory.ADD_MERCHANT_CARD)
    Call<BaseModel> addMerchantCard(@Body PaystackData paystackData);

    @FormUrlEncoded
    @POST(ApiInventory.SET_DEFAULT_PAYMENT_GATEWAY)
    Call<BaseModel> setDefaultPaymentMethod(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.ADD_AMOUNT_WALLET)
    Call<BaseModel> addAmtToWallet(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.GET_WALLET_HISTORY)
    Call<BaseModel> getWalletHistory(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.MAKE_PENDING_PAYMENT)
    Call<BaseModel> makePendingPayment(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.FARE_ESTIMATE)
    Call<BaseModel> fareEstimate(@FieldMap Map<String, String> map);

    /**
     * Retrofit percent-encodes form names and values, so callers pass raw text such as addresses
     * with spaces or commas. Pre-encoding them would encode the percent signs twice.
     */
    @FormUrlEncoded
    @POST(ApiInventory.CREATE_BOOKING)
    Call<BaseModel> createBookingTaxi(@FieldMap Map<String, String> map);

    /**
     * Each run of this POST sends a fresh request, so a retry after a timeout can reach the server
     * twice.
     */
    @FormUrlEncoded
    @POST(ApiInventory.CREATE_TASK_VIA_VENDOR)
    Call<BaseModel> createTaskViaVendor(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.SEND_PAYMENT_FOR_TASK)
    Call<BaseModel> sendPaymentForTask(@FieldMap Map<String, String> map);

    /**
     * Keys must match the server's field names exactly, since nothing here checks them.
     */
    @FormUrlEncoded
    @POST(ApiInventory.GET_SERVICE_PROVIDERS)
    Call<BaseModel> getServiceProviders(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_TASK_HISTORY)
    Call<BaseModel> getAllTasks(@FieldMap Map<String, String> map);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment the base URL carries.
     */
    @FormUrlEncoded
    @POST(GET_JOB_DETAILS)
    Call<BaseModel> getJobDetails(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.TRACK_AGENT)
    Call<BaseModel> getTrackingId(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.SOS_API_DETAILS)
    Call<BaseModel> sosEmergencyCall(@FieldMap Map<String, String> map);

    /**
     * This map takes Object values, and Retrofit turns each into field text through the
     * converter's string conversion, by default toString, so an Integer 5 is sent as "5".
     */
    @FormUrlEncoded
    @POST(ApiInventory.CANCELLATION_REASON)
    Call<BaseModel> getCancellationReason(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST(ApiInventory.CANCEL_BOOKING)
    Call<BaseModel> cancelBooking(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.CUSTOMER_CALL_MASKING)
    Call<BaseModel> setCustomerMasking(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.CHANGE_DELIVERY_ADDRESSES)
    Call<BaseModel> confirmChangeDelivery(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.RESCHEDULE_TASK)
    Call<BaseModel> rescheduleTask(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.GET_VENDOR_APP_NOTIFICATIONS)
    Call<BaseModel> getNotifications(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.CLEAR_VENDOR_NOTIFICATIONS)
    Call<BaseModel> clearNotifications(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.GENERATE_CUSTOMER_KEY)
    Call<BaseModel> getCustomerKey(@FieldMap Map<String, String> map);

    /**
     * As with getCancellationReason, values are Objects converted to text one by one, so a Double
     * 2.5 goes as "2.5".
     */
    @FormUrlEncoded
    @POST(ApiInventory.FETCH_CONFIG_IMAGES)
    Call<BaseModel> getFetchConfig(@FieldMap Map<String, Object> map);

    /** The signed-in user's super categories. */
    @FormUrlEncoded
    @POST(ApiInventory.GET_SUPER_CATEGORIES)
    Call<BaseModel> getSuperCategories(@FieldMap Map<String, String> map);

    /** Deletes a saved card. */
    @FormUrlEncoded
    @POST(ApiInventory.DELETE_MERCHANT_CARDS)
    Call<BaseModel> deleteMerchantCard(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_FORGOT_PASSWORD)
    Call<BaseModel> forgotPassword(@FieldMap Map<String, String> map);

    /**
     * Values must already be text, so any list or object a template field holds has to be
     * serialised by the caller first.
     */
    @FormUrlEncoded
    @POST(ApiInventory.SUBMIT_VENDER_SIGNUP_TEMPLATE)
    Call<BaseModel> submitSignupTemplate(@FieldMap Map<String, String> map);

    /** Places matching the typed text ({@code input}): a list of {description, place_id}. */
    @GET(ApiInventory.GOOGLE_AUTOCOMPLETE_API)
    Call<BaseModel> getAutoCompletePlaces(@QueryMap Map<String, String> map);

    /** A place ({@code place_id}): {formatted_address, geometry: {location: {lat, lng}}}. */
    @GET(ApiInventory.GOOGLE_PLACE_DETAILS_API)
    Call<BaseModel> getPlaceDetails(@QueryMap Map<String, String> map);

    /** Saves the customer's names and phone; answers the user data. */
    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_UPDATE_PROFILE)
    Call<BaseModel> updateProfile(@FieldMap Map<String, String> map);

    /** Changes the password ({@code old_password}, {@code new_password}). */
    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_CHANGE_PASSWORD)
    Call<BaseModel> changePassword(@FieldMap Map<String, String> map);

    /** The support contact details. */
    @FormUrlEncoded
    @POST(ApiInventory.GET_CONTACT_DETAILS)
    Call<BaseModel> getContactUsInfo(@FieldMap Map<String, String> map);

    /** Rates a finished order: job_id, rating (1-5), comment. */
    @FormUrlEncoded
    @POST(ApiInventory.RATE_TASK)
    Call<BaseModel> rateTask(@FieldMap Map<String, String> map);

    /** The customer's saved places. */
    @FormUrlEncoded
    @POST(ApiInventory.GET_FAV_LOCATIONS)
    Call<BaseModel> getFavLocations(@FieldMap Map<String, String> map);

    /** Saves a place: name, address, latitude, longitude. */
    @FormUrlEncoded
    @POST(ApiInventory.ADD_FAV_LOCATION)
    Call<BaseModel> addFavLocation(@FieldMap Map<String, String> map);

    /** Changes the saved place fav_id: name, address, latitude, longitude. */
    @FormUrlEncoded
    @POST(ApiInventory.EDIT_FAV_LOCATION)
    Call<BaseModel> editFavLocation(@FieldMap Map<String, String> map);

    /** Deletes the saved place fav_id. */
    @FormUrlEncoded
    @POST(ApiInventory.DELETE_FAV_LOCATIONS)
    Call<BaseModel> deleteFavLocation(@FieldMap Map<String, String> map);

    /** The first catalogue level of the form: its categories. */
    @FormUrlEncoded
    @POST(ApiInventory.GET_APP_CATALOGUE)
    Call<BaseModel> getAppCatalogue(@FieldMap Map<String, String> map);

    /** The entries under the catalogue entry parent_id: products or further categories. */
    @FormUrlEncoded
    @POST(ApiInventory.GET_PRODUCTS_FOR_CATEGORY)
    Call<BaseModel> getProductsForCategory(@FieldMap Map<String, String> map);
}
