package com.mivalio.activity;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes a registration: the customer fills the signup template's custom fields (sent with
 * SUBMIT_VENDER_SIGNUP_TEMPLATE as {@code template_data}, a JSON list of {label, data}) before
 * reaching the home screen. Opened by the splash, sign-in, sign-up and OTP screens when the
 * registration status is not complete or the config asks for the template; its extras carry
 * UserData under {@code UserData.class.getName()} (from the splash also {@code job_id} and
 * {@code is_only_tracking}), and go on to the home screen.
 */
public class SignupCustomFieldsActivity extends BaseActivity {

    private UserData userData;
    private List<Item> items;
    /** One field per template item, in the template's order. */
    private final List<EditText> fields = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_custom_fields);
        mActivity = this;
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        items = userData.getData().getSignupTemplateData() == null ? new ArrayList<>() : userData.getData().getSignupTemplateData();
        LinearLayout llFields = findViewById(R.id.llFields);
        for (Item item : items) {
            EditText field = new EditText(this);
            field.setHint(item.getLabel().replace('_', ' '));
            field.setText(item.getData() == null ? "" : String.valueOf(item.getData()));
            if ("Number".equals(item.getDataType())) {
                field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            llFields.addView(field);
            fields.add(field);
        }
        findViewById(R.id.btnSubmit).setOnClickListener(v -> submit());
    }

    /** Every field must be filled; then the values go to the server and the home screen opens. */
    private void submit() {
        if (!Utils.preventMultipleClicks()) return;
        ValidateClass validateClass = new ValidateClass(this);
        JsonArray values = new JsonArray();
        for (int i = 0; i < fields.size(); i++) {
            EditText field = fields.get(i);
            if (!validateClass.checkEmpty(field, getString(R.string.please_fill_in, field.getHint()))) return;
            JsonObject value = new JsonObject();
            value.addProperty("label", items.get(i).getLabel());
            value.addProperty("data", field.getText().toString().trim());
            values.add(value);
        }
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_access_token", userData.getData().getAppAccessToken())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("template_data", values)
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .build();
        RestClient.getApiInterface(this).submitSignupTemplate(params.getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            protected void success(BaseModel model) {
                userData.setData(model.toResponseModel(Data.class));
                Utils.saveUserInfo(mActivity, userData);
                CommonAPIUtils.getSuperCategories(userData, mActivity, true, true, getIntent().getExtras());
            }

            @Override
            protected void failure(APIError error) {
            }
        });
    }
}
