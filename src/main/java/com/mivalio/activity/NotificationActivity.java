/*
 * Shows the user's notifications in a paged list with pull-to-refresh, and lets them clear all of
 * them. initializeData sets up the views and requests offset 0. A scroll listener requests the
 * next page of 20 once the last row is on screen. getNotifications appends each page to dataList,
 * which the adapter shares, and setupAdapter redraws the screen. The loading flag and the limit
 * offset are shared state: loading blocks another page request until a response re-arms it, and
 * both a refresh and clear-all restart at offset 0. Each request captures the dataList it was made
 * for, so pages that land after a refresh are dropped.
 */
package com.mivalio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.batch.android.Batch;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.adapters.NotificationAdapter;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.notificationData.Data;
import com.mivalio.models.notificationData.Notification;
import com.mivalio.models.notificationData.NotificationData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

import retrofit2.Call;

public class NotificationActivity extends BaseActivity implements View.OnClickListener, Constants {

    private TextView tvNoData;
    private ArrayList<Notification> dataList;
    private NotificationAdapter notificationAdapter;
    private LinearLayout llLoadMoreView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Scroll metrics, overwritten on every downward scroll and read only by the end-of-list test
     * in the scroll listener.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;

    /**
     * True while a further page may be requested. The scroll listener clears it when it schedules
     * a page, and setupAdapter sets it again only when the list is non-empty after a response.
     */
    private boolean loading = true;
    /**
     * Holds the skip offset of the last page requested, not a page size; the page size is fixed at
     * 20 inside getNotifications.
     */
    private int limit;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mActivity = this;
        Batch.User.trackEvent("visited_screen", "notifications");
        initializeData();
    }

    /**
     * Also serves as the pull-to-refresh callback, so each refresh finds the views again, builds a
     * new dataList and adapter, and reloads from offset 0.
     */
    private void initializeData() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::initializeData);
        // A new list object, rather than clearing the old one, lets in-flight callbacks that
        // captured the old list notice the refresh and discard their page.
        dataList = new ArrayList<>();
        dataList.clear();
        llLoadMoreView = findViewById(R.id.llLoadMoreView);
        ((TextView) findViewById(R.id.tvHeading)).setText(getString(R.string.notifications));
        TextView tvClearNotification = findViewById(R.id.tvHeaderOption);
        tvClearNotification.setVisibility(View.VISIBLE);
        tvClearNotification.setText(R.string.clear_all);
        tvNoData = findViewById(R.id.tvNoData);
        // "Please wait" stays visible until the first response, when setupAdapter replaces it with
        // the no-notifications text or hides it.
        tvNoData.setText(R.string.please_wait);
        tvNoData.setVisibility(View.VISIBLE);
        limit = 0;
        RecyclerView rvNotifications = findViewById(R.id.rvNotifications);
        Utils.setOnClickListener(this, findViewById(R.id.llBack), tvClearNotification);
        // During a pull-to-refresh the swipe spinner is already showing, so the blocking loader is
        // turned off; on first open it is shown.
        getNotifications(limit, !swipeRefreshLayout.isRefreshing());
        mLayoutManager = new LinearLayoutManager(this);

        rvNotifications.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only a downward scroll can bring the end of the list into view, so upward
                // scrolls skip the check.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Example: with 20 rows loaded and 8 visible starting at position 12, 8 +
                        // 12 = 20 >= 20, so the next page is scheduled.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            // The skip offset grows by one page of 20: 0, then 20, then 40.
                            limit = limit + 20;
                            llLoadMoreView.setVisibility(View.VISIBLE);
                            // The load-more footer stays visible for one second before the request
                            // goes out. It is dropped when a refresh has replaced the list meanwhile.
                            final ArrayList<Notification> pageList = dataList;
                            // The Handler is created on the UI thread here, so the delayed request
                            // is also started on the UI thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (pageList == dataList)
                                        getNotifications(limit, false);
                                }
                            }, 1000);
                        }
                    }
                }
            }
        });
        // The adapter holds the same dataList object, so rows appended in getNotifications show up
        // after notifyDataSetChanged without building a new adapter.
        notificationAdapter = new NotificationAdapter(this, dataList);
        rvNotifications.setItemAnimator(new DefaultItemAnimator());
        rvNotifications.setLayoutManager(mLayoutManager);
        rvNotifications.setAdapter(notificationAdapter);
    }

    /**
     * Redraws the list after any response and chooses between the rows and the empty-state text.
     * If anything throws, the empty-state text is shown instead.
     */
    private void setupAdapter() {
        String noData = getString(R.string.no_notifications_found);
        try {
            if (dataList.size() > 0) {
                notificationAdapter.notifyDataSetChanged();
                // Paging is re-armed only when there are rows to scroll past. An empty list leaves
                // loading as it was.
                loading = true;
                tvNoData.setText(noData);
                tvNoData.setVisibility(View.GONE);
            } else {
                // An emptied list (after clear all) must take its rows off the screen too.
                notificationAdapter.notifyDataSetChanged();
                tvNoData.setText(noData);
                tvNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tvNoData.setText(noData);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the page at the given skip offset and appends it to dataList. It never replaces
     * dataList, so callers clear the list first when a fresh load is wanted. A page that arrives
     * after a refresh has replaced dataList is dropped.
     */
    private void getNotifications(int skip, boolean showLoader) {
        // The skip value is the offset and the page size is fixed at 20, matching the 20-step the
        // scroll listener adds to limit.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("skip", skip)
                .add("limit", 20)
                .add("app_device_type", Dependencies.getDeviceType())
                .build();
        Call<BaseModel> call = RestClient.getApiInterface(this).getNotifications(commonParams.getMap());
        // Captures the list this page belongs to. success compares it with the current dataList to
        // spot a refresh made while the request was out.
        final ArrayList<Notification> pageList = dataList;
        call.enqueue(new ResponseResolver<BaseModel>(mActivity, showLoader, false) {
            @Override
            public void success(BaseModel baseModel) {
                if (pageList != dataList)
                    return;
                NotificationData parseContent = new NotificationData();
                try {
                    // A parse failure is only printed, and the code carries on with whatever
                    // parseContent holds.
                    Data data = baseModel.toResponseModel(Data.class);
                    parseContent.setData(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Ends the pull-to-refresh spinner whether this response came from a refresh, the
                // first load or a later page.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                llLoadMoreView.setVisibility(View.GONE);
                if (dataList == null) {
                    dataList = new ArrayList<>();
                }
                // Appends rather than replaces, so pages build up in the order of their offsets.
                dataList.addAll(parseContent.getData().getNotifications());
                setupAdapter();
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
            }

            @Override
            public void failure(APIError error) {
                // A failure adds no rows, but the spinner and footer are still cleared.
                // setupAdapter still runs, so the "please wait" text is replaced and paging is
                // re-armed if rows already exist.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                llLoadMoreView.setVisibility(View.GONE);
                setupAdapter();
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The header back button and the system back key both come here, and both just close the
     * screen.
     */
    private void performBackAction() {
        finish();
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    @Override
    public void onClick(View view) {
        // A tap rejected by Utils.preventMultipleClicks is ignored, so a fast double tap cannot
        // send clear-all twice.
        if (!Utils.preventMultipleClicks()) return;
        switch (view.getId()) {
            case R.id.llBack:
                performBackAction();
                break;
            case R.id.tvHeaderOption:
                clearNotifications();
                break;
        }
    }

    /**
     * Whatever the server answers, the local list is emptied and reloaded from offset 0, where
     * paging starts again.
     */
    private void clearNotifications() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .build();
        Call<BaseModel> call = RestClient.getApiInterface(this).clearNotifications(commonParams.getMap());
        call.enqueue(new ResponseResolver<BaseModel>(mActivity, true, false) {
            @Override
            protected void success(BaseModel data) {
                // The list is cleared in place, keeping the same object, so the follow-up
                // getNotifications passes its stale-list check and its page is kept.
                dataList.clear();
                limit = 0;
                getNotifications(0, !swipeRefreshLayout.isRefreshing());
            }

            @Override
            protected void failure(APIError error) {
                dataList.clear();
                limit = 0;
                getNotifications(0, !swipeRefreshLayout.isRefreshing());
            }
        });
    }
}
