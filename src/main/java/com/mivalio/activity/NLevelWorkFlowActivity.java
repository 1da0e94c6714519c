package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.adapters.NLevelProductsAdapter;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.SideMenuTransition;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Home screen of the catalogue build: browses the super categories and their products level by
 * level and keeps the cart. Opened after login with UserData under
 * {@code UserData.class.getName()} (from a notification also {@code job_id} and
 * {@code is_only_tracking}, and from an order {@code fromOrder} with {@code success_message}).
 * The side menu (layout_side_menu) sits in a drawer opened by the top bar's menu button; its
 * header is filled by SideMenuTransition.setSliderUI and its taps go to
 * SideMenuTransition.sideMenuClick. The catalogue goes in the content area {@code flContent}:
 * the form's categories (GET_APP_CATALOGUE), a category's entries (GET_PRODUCTS_FOR_CATEGORY) shown
 * by NLevelProductsAdapter, and the cart's count and total with the way on to CheckOutActivity.
 */
public class NLevelWorkFlowActivity extends BaseActivity implements View.OnClickListener {

    /** The signed-in user. */
    protected UserData userData;
    protected DrawerLayout drawerLayout;
    /** The categories opened, top first, and their names: empty on the first level. */
    private final ArrayList<Integer> path = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private RecyclerView rvProducts;
    private TextView tvLevel, tvNoProducts, tvCartCount, tvCartTotal;
    private View llCart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nlevel_workflow);
        mActivity = this;
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        drawerLayout = findViewById(R.id.drawerLayout);
        findViewById(R.id.tvMenu).setOnClickListener(this);
        SideMenuTransition.setMenuListener(this, this);
        SideMenuTransition.setSliderUI(this, userData);
        // A new home screen starts a new cart (after a booking, the order took the last one).
        if (savedInstanceState == null) {
            Dependencies.clearCart();
        }
        getLayoutInflater().inflate(R.layout.layout_catalogue, (ViewGroup) findViewById(R.id.flContent));
        rvProducts = findViewById(R.id.rvProducts);
        tvLevel = findViewById(R.id.tvLevel);
        tvNoProducts = findViewById(R.id.tvNoProducts);
        tvCartCount = findViewById(R.id.tvCartCount);
        tvCartTotal = findViewById(R.id.tvCartTotal);
        llCart = findViewById(R.id.llCart);
        tvLevel.setOnClickListener(v -> levelUp());
        findViewById(R.id.tvCheckout).setOnClickListener(v -> {
            Bundle extras = new Bundle();
            extras.putSerializable(UserData.class.getName(), userData);
            Transition.transit(this, CheckOutActivity.class, extras);
        });
        loadLevel();
        setTotalQuantity(true);
    }

    /** Fetches the level at the end of {@link #path}: the form's categories, or a category's entries. */
    private void loadLevel() {
        CommonParams.Builder params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("app_access_token", userData.getData().getAppAccessToken())
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId());
        (path.isEmpty() ? RestClient.getApiInterface(this).getAppCatalogue(params.build().getMap())
                : RestClient.getApiInterface(this).getProductsForCategory(params.add("parent_id", path.get(path.size() - 1)).build().getMap()))
                .enqueue(new ResponseResolver<BaseModel>(this, true, true) {
                    @Override
                    public void success(BaseModel model) {
                        Datum[] rows = model.toResponseModel(Datum[].class);
                        showLevel(new ArrayList<>(rows == null ? new ArrayList<Datum>() : Arrays.asList(rows)));
                    }

                    @Override
                    public void failure(APIError error) {
                        showLevel(new ArrayList<Datum>());
                    }
                });
    }

    /**
     * Shows a level's rows in its layout; a product already in the cart is shown as the cart holds
     * it. A category's row opens its level.
     */
    private void showLevel(final ArrayList<Datum> rows) {
        for (int i = 0; i < rows.size(); i++) {
            for (Datum inCart : Dependencies.getSelectedProductsArrayList()) {
                if (inCart.getCatalogueId() == rows.get(i).getCatalogueId()) {
                    rows.set(i, inCart);
                }
            }
        }
        int layout = rows.isEmpty() ? 0 : rows.get(0).getLayoutType();
        rvProducts.setLayoutManager(layout == Constants.NLevelLayoutType.GRID_LAYOUT.layoutValue ? new GridLayoutManager(this, 2)
                : layout == Constants.NLevelLayoutType.MAP_LAYOUT.layoutValue ? new GridLayoutManager(this, 3) : new LinearLayoutManager(this));
        rvProducts.setAdapter(new NLevelProductsAdapter(rows, new ArrayList<>(path), false) {
            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                final Datum row = rows.get(position);
                boolean category = !row.getLayoutData().getButtons().isEmpty() && Constants.NLevelButtonType.getButtonIdByValue(
                        NLevelWorkFlowActivity.this, row.getLayoutData().getButtons().get(0).getType()) == R.id.ivForwardArrowButton;
                holder.itemView.setOnClickListener(category ? v -> {
                    path.add(row.getCatalogueId());
                    titles.add(row.getLayoutData().getLines().get(0).getData());
                    loadLevel();
                } : null);
                holder.itemView.setClickable(category);
            }
        });
        tvNoProducts.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        tvLevel.setVisibility(path.isEmpty() ? View.GONE : View.VISIBLE);
        tvLevel.setText(path.isEmpty() ? "" : getString(R.string.catalogue_level, titles.get(titles.size() - 1)));
    }

    /** Goes back to the level above. */
    private void levelUp() {
        path.remove(path.size() - 1);
        titles.remove(titles.size() - 1);
        loadLevel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvMenu) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else {
            drawerLayout.closeDrawer(GravityCompat.START);
            SideMenuTransition.sideMenuClick(v, this, userData, Utils.getValuePayment(userData));
        }
    }

    /** The profile (512) and payment methods (519) screens hand back the user data: it is kept. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UserData returned = SideMenuTransition.onMenuScreenResult(this, requestCode, resultCode, data);
        if (returned != null) {
            userData = returned;
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!path.isEmpty()) {
            levelUp();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by the product list after a quantity changed in the cart; showCart tells whether
     * the cart total is to be shown (false for the single-choice map layout).
     */
    public void setTotalQuantity(boolean showCart) {
        int count = 0;
        double total = 0;
        for (Datum product : Dependencies.getSelectedProductsArrayList()) {
            count += product.getSelectedQuantity();
            total += product.getSelectedQuantity() * product.getPrice();
        }
        llCart.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        tvCartCount.setText(getResources().getQuantityString(R.plurals.cart_items, count, count));
        tvCartTotal.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(total));
        tvCartTotal.setVisibility(showCart ? View.VISIBLE : View.GONE);
    }
}
