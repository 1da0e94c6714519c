package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mivalio.R;
import com.mivalio.models.userdata.UserData;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.SideMenuTransition;
import com.mivalio.utility.Utils;

/**
 * Home screen of the catalogue build: browses the super categories and their products level by
 * level and keeps the cart. Opened after login with UserData under
 * {@code UserData.class.getName()} (from a notification also {@code job_id} and
 * {@code is_only_tracking}, and from an order {@code fromOrder} with {@code success_message}).
 * The side menu (layout_side_menu) sits in a drawer opened by the top bar's menu button; its
 * header is filled by SideMenuTransition.setSliderUI and its taps go to
 * SideMenuTransition.sideMenuClick. The catalogue goes in the content area {@code flContent}.
 */
public class NLevelWorkFlowActivity extends BaseActivity implements View.OnClickListener {

    /** The side menu's entries, each handed to SideMenuTransition.sideMenuClick. */
    private static final int[] MENU_IDS = {R.id.slider_rl_profile, R.id.llCurrentOrders, R.id.llAllOrders,
            R.id.llPaymentMethod, R.id.llNotifications, R.id.llKwikStore, R.id.llConfiguration, R.id.llReferalAndEarn,
            R.id.llFreshChat, R.id.llFuguChat, R.id.llContactUs, R.id.llLogout};

    /** The signed-in user. */
    protected UserData userData;
    protected DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nlevel_workflow);
        mActivity = this;
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        drawerLayout = findViewById(R.id.drawerLayout);
        findViewById(R.id.tvMenu).setOnClickListener(this);
        for (int id : MENU_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        SideMenuTransition.setSliderUI(this, userData);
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

    /**
     * The profile (512) and payment methods (519) screens hand back the user data as they left it:
     * it is kept and the menu's header shows it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && (requestCode == 512 || requestCode == 519)) {
            userData = (UserData) data.getSerializableExtra(UserData.class.getName());
            Utils.saveUserInfo(this, userData);
            SideMenuTransition.setSliderUI(this, userData);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by the product list after a quantity changed in the cart; showCart tells whether
     * the cart total is to be shown (false for the single-choice map layout).
     */
    public void setTotalQuantity(boolean showCart) {
    }
}
