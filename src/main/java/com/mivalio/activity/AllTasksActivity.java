/*
 * Shows the user's order history as a paged list of task groups and reloads it when asked.
 * initializeData binds the views and resets paging to limit 0. It then requests the first page
 * through getNextBookings and installs a scroll listener that asks for the next page once the last
 * row is visible. Each reply appends its groups to dataList, the list the adapter shows, and
 * setupAdapter refreshes the adapter and the empty-state text and re-enables paging.
 * Pull-to-refresh, the local "refresh" broadcast and an OK result for request code 522 all rebuild
 * the screen through initializeData, which replaces dataList so older pages are discarded.
 */
package com.mivalio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.batch.android.Batch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.adapters.AllTasksAdapter;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.alltaskdata.AllTaskResponse;
import com.mivalio.models.alltaskdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.SimpleDividerItemDecorationFull;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

/**
 * Order history screen
 */
public class AllTasksActivity extends BaseActivity implements View.OnClickListener, Constants {

    private AllTasksAdapter allTasksAdapter;

    private TextView tvHeaderOption, tvNoData;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Gate for paging: cleared when a next-page request is scheduled, and set again only by
     * setupAdapter when the list holds at least one group, so each scroll to the end asks for one
     * page at a time.
     */
    private boolean loading = true;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;

    /**
     * Value sent as the request's "limit": 0 for the first page, then raised by 10 per page, so
     * successive requests send 0, 10, 20 and so on.
     */
    private int limit;
    private LinearLayoutManager mLayoutManager;
    private LinearLayout llLoadMoreView, llFilter;

    /**
     * One inner list per group the server returns. The adapter is built around this very list
     * object, so replies must append to the same reference that was handed to the adapter.
     */
    private ArrayList<ArrayList<Data>> dataList;
    private UserData userData;
    /**
     * A local "refresh" broadcast wipes the accumulated pages and rebuilds the screen, which
     * requests the list again from the first page (limit 0). The receiver is registered in
     * onResume and removed in onPause.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            dataList.clear();
            initializeData();
        }
    };
    /**
     * Set when the screen was opened with a "fromOrder" extra; the back action then opens the home
     * screen before finishing.
     */
    private boolean fromCreateOrder=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_tasks);
        mActivity = this;
        Batch.User.trackEvent("visited_screen", "order_history");
        initializeData();
        fuguNotificationHandle();
        // Only the presence of the "fromOrder" key counts, not its value.
        if (getIntent()!=null && getIntent().getExtras().containsKey("fromOrder")){
            fromCreateOrder = true;
        }
    }

    /**
     * Initialize data.
     */
    private void initializeData() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh rebuilds the whole screen, and because the swipe spinner is then
        // running, the first-page request below is sent without the loader.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initializeData();
            }
        });

        // The user data supplies the vendor id for requests and the word used in the empty-state
        // text; every rebuild reads it again from the launching intent.
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        // The success or failure message passed by the caller is shown as a snackbar on every
        // rebuild, including refreshes, not only on first entry.
        if (getIntent().getStringExtra("success_message")!=null) {
            Utils.snackbarSuccess(mActivity, getIntent().getStringExtra("success_message"),
                    findViewById(R.id.tvNoData));
        }
        else if (getIntent().getStringExtra("failure_message")!=null) {
            Utils.snackbar(mActivity, getIntent().getStringExtra("failure_message"),
                    findViewById(R.id.tvNoData));
        }
        // A new list object is made on every rebuild; the delayed page callbacks compare against
        // it to drop work that belongs to an older list.
        dataList = new ArrayList<>();
        dataList.clear();

        llLoadMoreView = (LinearLayout) findViewById(R.id.llLoadMoreView);
        tvHeaderOption = (TextView) findViewById(R.id.tvHeaderOption);
        llFilter = (LinearLayout) findViewById(R.id.llFilter);
        TextView tvHeading = (TextView) findViewById(R.id.tvHeading);
        tvHeading.setText(getString(R.string.order_history));
        tvNoData = (TextView) findViewById(R.id.tvNoData);
        // This placeholder stays visible until the first reply reaches setupAdapter.
        tvNoData.setText(R.string.please_wait);
        tvNoData.setVisibility(View.VISIBLE);

        limit = 0;

        RecyclerView rvAllTasks = (RecyclerView) findViewById(R.id.rvAllTasks);
        Utils.setOnClickListener(this, findViewById(R.id.llBack), tvHeaderOption);
        // The request is only enqueued here; the adapter built below wraps the same dataList,
        // which the reply fills.
        getNextBookings(limit, !swipeRefreshLayout.isRefreshing());

        mLayoutManager = new LinearLayoutManager(this);
        // A reload replaces the paging listener and keeps the one divider decoration.
        rvAllTasks.clearOnScrollListeners();
        rvAllTasks.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Example: 5 rows on screen, the first visible at position 15 and 20 items
                        // in total gives 5 + 15 >= 20, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            limit += 10;
                            llLoadMoreView.setVisibility(View.VISIBLE);

                            // The next page is fetched after 1 s while the load-more footer is
                            // shown. It uses the limit value current at that moment, and is
                            // dropped when a reload has replaced the list meanwhile.
                            final ArrayList<ArrayList<Data>> pageList = dataList;
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (pageList == dataList)
                                        getNextBookings(limit, false);
                                }
                            }, 1000);
                        }
                    }
                }
            }
        });
        allTasksAdapter = new AllTasksAdapter(AllTasksActivity.this, dataList, userData);
        rvAllTasks.setItemAnimator(new DefaultItemAnimator());
        rvAllTasks.setLayoutManager(mLayoutManager);
        if (rvAllTasks.getItemDecorationCount() == 0)
            rvAllTasks.addItemDecoration(new SimpleDividerItemDecorationFull(this));
        rvAllTasks.setAdapter(allTasksAdapter);
    }

    /**
     * Setup adapter.
     */
    private void setupAdapter() {
        // The empty-state text swaps the task word in the generic string for the name that the
        // first form setting calls tasks.
        String noData = getString(R.string.no_task_available).replace(getString(R.string.task_en),
                userData.getData().getFormSettings().get(0).getCallTasksAs());
        try {
            // Paging is re-enabled only when there is something to show; with an empty list the
            // loading flag keeps its current value.
            if (dataList.size() > 0) {
                allTasksAdapter.notifyDataSetChanged();
                loading = true;
                tvNoData.setText(noData);
                tvNoData.setVisibility(View.GONE);
            } else {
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
     * Gets booking data
     */
    private void getNextBookings(int limit, boolean showLoader) {

        // Every page uses the same parameters with order fixed at 0; only limit changes between
        // the first page and later ones.
        final CommonParams.Builder params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("limit", limit)
                .add("order", 0)
                .add("app_device_type", Dependencies.getDeviceType());

        RestClient.getApiInterface(this).getAllTasks(params.build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, showLoader, false) {
                    @Override
                    public void success(BaseModel model) {
                        AllTaskResponse allTaskResponse = new AllTaskResponse();
                        try {
                            // The untyped response data is round-tripped through Gson to get
                            // nested lists. A parse failure is only logged, and adds no group.
                            allTaskResponse.setData((ArrayList<ArrayList<Data>>) new Gson().fromJson(new Gson().toJson(model.data), new TypeToken<ArrayList<ArrayList<Data>>>() {
                            }.getType()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Both reply paths stop the swipe spinner and hide the load-more footer,
                        // so neither stays up after a page request ends.
                        if (swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.setRefreshing(false);
                        llLoadMoreView.setVisibility(View.GONE);
                        if (dataList == null) {
                            dataList = new ArrayList<>();
                        }
                        // Appending keeps earlier pages, while a refresh starts from an empty list
                        // because initializeData replaced it.
                        if (allTaskResponse.getData() != null)
                            dataList.addAll(allTaskResponse.getData());

                        // The first task of the first group carries a total task count, which is
                        // stored as a Batch user attribute; an empty list or an empty first group
                        // skips this.
                        if (!dataList.isEmpty() && !dataList.get(0).isEmpty()) {
                            Batch.User.editor().setAttribute("nb_transactions",dataList.get(0).get(0).getTaskCount().intValue()).save();
                        }
                        setupAdapter();
                        Bundle bundleLogin = new Bundle();
                        bundleLogin.putString("item_id", "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", bundleLogin);
                    }

                    @Override
                    public void failure(APIError error) {
                        if (swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.setRefreshing(false);
                        llLoadMoreView.setVisibility(View.GONE);
                        // On failure the list keeps what it had, and setupAdapter re-enables
                        // paging when it is non-empty, so a later scroll can try the page again.
                        setupAdapter();

                        Bundle bundleLogin = new Bundle();
                        bundleLogin.putString("item_id", "api_failure");
                        Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundleLogin);
                    }
                });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the screen is resumed, so "refresh" broadcasts
        // sent while it is paused do not reach it.
        LocalBroadcastManager.getInstance(AllTasksActivity.this).registerReceiver((mMessageReceiver),
                new IntentFilter("refresh"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
    /**
     * Callback function on back pressed button on action bar
     */
    private void performBackAction() {
        if (fromCreateOrder){
            Intent intent = new Intent(this, Transition.launchHomeActivity());
            // All extras of this screen, including "fromOrder", are passed on unchanged to the
            // home screen.
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * Click listener for controls
     */
    @Override
    public void onClick(View v) {
        // Clicks rejected by Utils.preventMultipleClicks are ignored.
        if (!Utils.preventMultipleClicks())
            return;

        switch (v.getId()) {
            case R.id.llFilter:
                llFilter.setVisibility(View.VISIBLE);
                break;
            case R.id.llBack:
                performBackAction();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // An OK result for request 522 clears the groups and rebuilds from the first page.
            if (requestCode == 522) {
                dataList.clear();
                initializeData();
            }
        }

    }
}
