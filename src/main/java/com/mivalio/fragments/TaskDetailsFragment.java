/*
 * Shows one task's details to the customer: status, driver, customer, schedule, OTP, fare, custom
 * fields, history and delivery image, plus buttons to call or message the driver. The task arrives
 * either as a serialized TaskData in the arguments or, for deliveries, from a getJobDetails
 * request. Both routes store it in currentTask and draw it through render(). onCreateView reads
 * the bundle before init binds the views, and init ends by rendering, so a passed-in task appears
 * at once. A fetched task is rendered when the reply arrives, is also handed to the activity, and
 * is the only source of the path returned by getPath.
 */
package com.mivalio.fragments;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.fugu.FuguConfig;
import com.mivalio.R;
import com.mivalio.activity.TaskDetailsActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.customviews.TaskDetailsCustomField;
import com.mivalio.customviews.TaskDetailsCustomFieldImage;
import com.mivalio.customviews.TaskHistoryCustomView;
import com.mivalio.fragment.BaseFragment;
import com.mivalio.models.BaseModel;
import com.mivalio.models.taskdetails.CustomField;
import com.mivalio.models.taskdetails.FleetMovement;
import com.mivalio.models.taskdetails.TaskData;
import com.mivalio.models.taskdetails.TaskDetails;
import com.mivalio.models.taskdetails.TaskHistory;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskDetailsFragment extends BaseFragment implements View.OnClickListener, Keys.MetaDataKeys {

    private TextView tvTaskStatus, tvVehicleName, tvFareValue, tvFareText;
    private LinearLayout llCustomFields, llTaskHistory;
    private CardView cvTaskHistory;
    private TextView tvTaskId, tvOrderId, tvPaymentType, tvCustomerName, tvAddress, tvDateTime, tvEmail, tvContact, tvDriver, tvDriverNotes;
    private TextView tvTaskOtp;

    private LinearLayout llCallButtons;
    private AppCompatImageButton ivDriverCall, ivDriverMessage;

    /**
     * The one task on screen. It stays null until the bundle or a fetch supplies it, and render
     * does nothing while it is null.
     */
    private TaskData currentTask;
    /**
     * The host activity cast to TaskDetailsActivity. It is assigned in readBundle, updateFragment
     * and init, because a fetch can start before init runs and needs the activity for its request
     * parameters.
     */
    private TaskDetailsActivity activity;
    private View vSeparator;
    private TextView tvViewReceipt, tvDI, tvLoaderAmt;
    private ImageView ivDeliveryImages;
    private CardView cvTaskOtp;
    /**
     * Set only after a fetch succeeds. A task passed through the arguments or through
     * updateFragment(TaskData) leaves it false, so getPath then returns an empty list.
     */
    private boolean isDataInCurrentTask = false;


    /**
     * is_delivery decides which stored value readBundle uses. When it is true, the serialized task
     * is ignored and the task is fetched by job_id and vendor_id. When it is false, the serialized
     * task is shown as is. The keys here must match those read in readBundle.
     */
    public static TaskDetailsFragment newInstance(TaskData currentTask, int vendorId, int jobId, boolean isDelivery) {
        Bundle args = new Bundle();
        args.putSerializable(TaskData.class.getName(), currentTask);
        args.putInt("vendor_id", vendorId);
        args.putInt("job_id", jobId);
        args.putBoolean("is_delivery", isDelivery);
        TaskDetailsFragment fragment = new TaskDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null bundle leaves currentTask null, so the screen stays unfilled. The delivery branch
     * assigns activity first because getTaskDetails builds its parameters from it.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            if (bundle.getBoolean("is_delivery")) {
                this.activity = (TaskDetailsActivity) getActivity();
                getTaskDetails(bundle.getInt("job_id"), bundle.getInt("vendor_id"));
            } else {
                this.currentTask = (TaskData) bundle.getSerializable(TaskData.class.getName());
            }
        }
    }

    /**
     * Replaces the task and redraws at once. render touches every bound view, so this only works
     * after onCreateView has run.
     */
    public void updateFragment(TaskData data) {
        this.currentTask = data;
        render();
    }

    /**
     * Fetches the task again. The screen changes later, when the reply arrives, not when this
     * returns.
     */
    public void updateFragment(int jobId, int vendorId) {
        this.activity = (TaskDetailsActivity) getActivity();
        getTaskDetails(jobId, vendorId);
    }

    /**
     * Requests one job's details with the device type, access token, vendor id and job id. The
     * reply is parsed as an array of tasks.
     */
    private void getTaskDetails(int jobId, int vendorId) {

        CommonParams params = new CommonParams.Builder()
                .add("app_device_type", Dependencies.getDeviceType())
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("vendor_id", vendorId)
                .add("job_id", jobId)
                .build();

        // The request is queued and runs asynchronously. Exactly one of success or failure below
        // handles the outcome.
        RestClient.getApiInterface(activity).getJobDetails(params.getMap())
                .enqueue(new ResponseResolver<BaseModel>(activity, false, false) {

                    @Override
                    public void success(BaseModel baseModel) {

                        // If parsing throws, the error is only printed, and the empty-data check
                        // below then decides what happens.
                        TaskDetails taskDetails = new TaskDetails();
                        try {
                            TaskData[] tasks = baseModel.toResponseModel(TaskData[].class);
                            taskDetails.setData(new ArrayList<>(Arrays.asList(tasks)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A reply with no task that can be read, or one that comes after the
                        // screen is left, changes nothing.
                        if (taskDetails.getData() == null || taskDetails.getData().isEmpty() || !isAdded())
                            return;

                        // Only the first task of the reply is used. With two tasks in the array,
                        // the second is ignored.
                        currentTask = taskDetails.getData().get(0);
                        // From here on getPath returns this task's fleet movement.
                        isDataInCurrentTask = true;
                        render();
                        // The activity keeps its own reference to the fetched task.
                        if (activity != null) {
                            activity.setDeliveryTask(currentTask);
                        }
                        // The success event is logged only after the screen has been updated, so
                        // replies dropped by the check above log nothing.
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle);

                    }

                    @Override
                    public void failure(APIError error) {
                        // A failed request only logs an analytics event and leaves whatever the
                        // screen already shows.
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "api_failure");
                        Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);

                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // readBundle must come before init. Otherwise the render at the end of init would run with
        // currentTask still null in the non-delivery case.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_task_details, container, false);

        readBundle(getArguments());
        init(viewGroup);
        return viewGroup;
    }

    private void init(ViewGroup view) {
        // Assigned again here because readBundle sets it only in the delivery branch.
        activity = (TaskDetailsActivity) getActivity();

        cvTaskHistory = view.findViewById(R.id.cvTaskHistory);
        ivDeliveryImages = view.findViewById(R.id.ivDeliveryImages);
        tvVehicleName = view.findViewById(R.id.tvVehicleName);
        tvDI = view.findViewById(R.id.tvDI);
        tvLoaderAmt = view.findViewById(R.id.tvLoaderAmt);

        tvFareText = view.findViewById(R.id.tvFareText);
        tvFareValue = view.findViewById(R.id.tvFareValue);
        tvViewReceipt = view.findViewById(R.id.tvViewReceipt);

        TextView tvDriverNameText = view.findViewById(R.id.tvDriverNameText);
        tvTaskOtp = view.findViewById(R.id.task_details_fragment_tv_otp);
        cvTaskOtp = view. findViewById(R.id.task_details_fragment_cardview_otp);

        vSeparator = view.findViewById(R.id.vSeparator);
        // The driver row's label depends on the package name. A name containing "healthcare" gets
        // the doctor string and one containing "ecommerce" gets agent. Any other app uses the
        // Driver string with its driver_en word replaced by Utils.callFleetAs.
        if (activity.getPackageName().contains("healthcare"))
            tvDriverNameText.setText(R.string.doctor);
        else if (activity.getPackageName().contains("ecommerce"))
            tvDriverNameText.setText(R.string.agent); // AGENT instead of driver for ecommerce
        else
            tvDriverNameText.setText(getString(R.string.Driver).replace(getString(R.string.driver_en), Utils.callFleetAs(activity,true)));
        tvDriver = view.findViewById(R.id.tvDriverName);
        tvDriverNotes = view.findViewById(R.id.tvDriverNotes);
        final TextView tvTaskIdText = view.findViewById(R.id.tvTaskIdText);
        tvTaskId = view.findViewById(R.id.tvTaskId);
        tvOrderId = view.findViewById(R.id.tvOrderId);
        // The "task" string is upper-cased with the current locale and followed by a space and the
        // id string.
        tvTaskIdText.setText(getString(R.string.task).toUpperCase(getResources().getConfiguration().locale) + " " + getString(R.string.id));

        tvPaymentType = view.findViewById(R.id.tvPaymentType);
        tvCustomerName = view.findViewById(R.id.tvCustomerName);
        tvAddress = view.findViewById(R.id.tvAddress);
        tvDateTime = view.findViewById(R.id.tvDateTime);
        tvContact = view.findViewById(R.id.tvContact);
        tvEmail = view.findViewById(R.id.tvEmail);
        llCustomFields = view.findViewById(R.id.llCustomFields);
        llTaskHistory = view.findViewById(R.id.llTaskHistory);

        llCallButtons = view.findViewById(R.id.llCallButtons);
        ivDriverCall = view.findViewById(R.id.ivDriverCall);
        ivDriverMessage = view.findViewById(R.id.ivDriverMessage);
        // The message icon follows the same chat flag that onClick uses to choose between peer
        // chat and the messaging app.
        ivDriverMessage.setImageResource(AppConfig.getConfig(getActivity()).getIsFuguChatEnabled() ? R.drawable.ic_hippo_chat_mini : R.drawable.ic_icon_driver_message);

        tvTaskStatus = view.findViewById(R.id.tvTaskStatus);


        // One listener serves all three views. onClick tells them apart by view id, and
        // tvViewReceipt has no case there.
        Utils.setOnClickListener(this, tvViewReceipt, ivDriverCall, ivDriverMessage);

        // The receipt link starts hidden. setFareValues may hide it again but never shows it.
        Utils.setVisibility(View.GONE, tvViewReceipt);
        // Draws immediately if readBundle already set the task. Otherwise this returns early and
        // the fetch reply draws later.
        render();
    }

    /**
     * Fills every view from currentTask. It can run more than once because the history and
     * custom-field containers are cleared before they are refilled.
     */
    private void render() {

        if (currentTask == null)
            return;

        // With masking on and chat off, the message button and separator are hidden and the call
        // button is always shown, since calls go through the masking request instead of a phone
        // number. Otherwise both buttons appear only when the fleet phone is non-empty.
        if (AppConfig.getConfig(activity).isMasking() && !AppConfig.getConfig(activity).getIsFuguChatEnabled()) {
            Utils.setVisibility(View.GONE, ivDriverMessage, vSeparator);
            ivDriverCall.setVisibility(View.VISIBLE);
        } else {
            if (Utils.isEmpty(currentTask.getFleetPhone()))
                Utils.setVisibility(View.GONE, ivDriverCall, vSeparator, ivDriverMessage);
            else
                Utils.setVisibility(View.VISIBLE, ivDriverCall, ivDriverMessage, vSeparator);
        }

        tvDriver.setText(currentTask.getFleetName() == null ? "-" : currentTask.getFleetName());
        tvDriverNotes.setVisibility(!currentTask.getFleetNotes().isEmpty() ? View.VISIBLE : View.GONE);
        if (!currentTask.getFleetNotes().isEmpty()) {
            tvDriverNotes.setText(currentTask.getFleetNotes());
        }
        // isCallBtnEnabled can hide the whole button row, even when the checks above made
        // individual buttons visible.
        llCallButtons.setVisibility(currentTask.isCallBtnEnabled() ? View.VISIBLE : View.GONE);
        tvPaymentType.setText(currentTask.getPaymentType());
        tvTaskId.setText(getString(R.string.hash_sign) + currentTask.getJobId());
        tvOrderId.setText(currentTask.getUniqueOrderId());
        // A missing value is shown as "-" here and in the email, contact, vehicle and instruction
        // rows below.
        tvCustomerName.setText(currentTask.getCustomerUsername().isEmpty() ? "-" : currentTask.getCustomerUsername());
        tvAddress.setText(currentTask.getJobAddress());

        // Appointment and mobile-workforce tasks show a range, "pickup - delivery", in the dd MMM,
        // yyyy, hh:mm aa format. If building the range throws, only the pickup time is shown.
        // Pick-up tasks show the pickup time, and every other type shows the delivery time.
        String dateTime = "";
        if (Constants.TaskType.getTaskByValue(currentTask.getJobType()) == Constants.TaskType.APPOINTMENT ||
                Constants.TaskType.getTaskByValue(currentTask.getJobType()) == Constants.TaskType.MOBILE_WORKFORCE) {
            try {
                dateTime = DateUtils.getInstance().parseDateAs(currentTask.getJobPickupDatetime(), "dd MMM, yyyy, hh:mm aa")
                        + " - " + DateUtils.getInstance().parseDateAs(currentTask.getJobDeliveryDatetime(), "dd MMM, yyyy, hh:mm aa");
            } catch (Exception e) {
                e.printStackTrace();
                dateTime = DateUtils.getInstance().parseDateAs(currentTask.getJobPickupDatetime(), "dd MMM, yyyy, hh:mm aa");
            }

        } else if (currentTask.getJobType() == Constants.TaskType.PICK_UP.value) {
            dateTime = DateUtils.getInstance().parseDateAs(currentTask.getJobPickupDatetime(), "dd MMM, yyyy, hh:mm aa");
        } else {
            dateTime = DateUtils.getInstance().parseDateAs(currentTask.getJobDeliveryDatetime(), "dd MMM, yyyy, hh:mm aa");
        }
        // The OTP card appears only for a non-zero OTP on a task that is not completed. With OTP
        // 4821 the text becomes the your_otp_is_text string, then " : ", then 4821 in bold primary
        // colour.
        if(currentTask.getCustomerTaskOtp()!= 0 && !currentTask.isCompleted() ) {
            cvTaskOtp.setVisibility(View.VISIBLE);
           tvTaskOtp.setText(getString(R.string.your_otp_is_text));
            tvTaskOtp.append(" : ");
            tvTaskOtp.append(getColoredString(String.valueOf(currentTask.getCustomerTaskOtp()),
                    ContextCompat.getColor(activity, R.color.colorPrimary)));
        }else
            cvTaskOtp.setVisibility(View.GONE);
        tvDateTime.setText(dateTime);
        tvEmail.setText(Utils.assign(currentTask.getCustomerEmail() != null && !currentTask.getCustomerEmail().isEmpty() ? currentTask.getCustomerEmail() : "-"));
        // A contact of "0" counts as no number and shows "-", like an empty one.
        tvContact.setText(currentTask.getCustomerPhone().isEmpty() || currentTask.getCustomerPhone().equalsIgnoreCase("0") ? "-" : currentTask.getCustomerPhone());


        {
            // Without history entries there is no creation time to compare, so the job's own
            // status is shown.
            if (currentTask.getTaskHistory().size() > 0) {
                // The scheduled status replaces the job's own status whenever
                // Utils.isShowScheduledStatus says so. This needs at least one history entry and
                // at least one form setting in the user data.
                if (Utils.isShowScheduledStatus(activity, currentTask.isJobUnassigned(), currentTask.getTaskHistory().get(0).getCreationDatetime(), currentTask.getJobPickupDatetime(), activity.userData.getData().getFormSettings().get(0).getScheduleOffsetTime(), currentTask.getJobVertical())) {
                    tvTaskStatus.setText(getString(Constants.TaskStatus.getTaskStatusByValue(Constants.TaskStatus.SCHEDULED.value, currentTask.getJobVertical()).passiveResourceId));
                } else {
                    tvTaskStatus.setText(getString(Constants.TaskStatus.getTaskStatusByValue(currentTask.getJobStatus(), currentTask.getJobVertical()).passiveResourceId));
                }
            } else {
                tvTaskStatus.setText(getString(Constants.TaskStatus.getTaskStatusByValue(currentTask.getJobStatus(), currentTask.getJobVertical()).passiveResourceId));
            }
        }

        tvVehicleName.setText(currentTask.getVehicle_name() == null ? "-" : currentTask.getVehicle_name());
        tvDI.setText(currentTask.getDelivery_instruction() == null || currentTask.getDelivery_instruction().isEmpty() ? "-" : currentTask.getDelivery_instruction());
        // Concatenating with "" turns the loaders amount into text, whatever its numeric type.
        tvLoaderAmt.setText(currentTask.getLoaders_amount() + "");
        // The background colour always follows the real job status, even when the label above
        // shows the scheduled status.
        tvTaskStatus.setBackground(getTaskStatusDrawable(Constants.TaskStatus.getColorRes(currentTask.getJobStatus())));

        // History is drawn first. Custom fields and the fare both read the same custom-field list,
        // so the fare row depends on the labels in that list.
        renderTaskHistory();
        renderCustomFields(currentTask.getFields().getCustomField());
        setFareValues(currentTask.getFields().getCustomField());

        // The delivery image loads asynchronously into the ImageView, with the placeholder shown
        // until the bitmap arrives.
        Glide.with(activity).asBitmap()
                .load(currentTask.getDelivery_images())
                .apply(new RequestOptions().centerCrop().fitCenter().placeholder(R.drawable.ic_image_placeholder))
                .into(new BitmapImageViewTarget(ivDeliveryImages));

    }

    /**
     * Colours and bolds the whole text. The bold span is inclusive at both ends, so text inserted
     * at its edges would also be bold. The colour span is exclusive and would not spread.
     */
    private Spannable getColoredString(String text, int color) {
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * Fills the drawable with the given colour resource. Corners are rounded by 3dp. API 23 and
     * above use the theme-aware getColor overload.
     */
    private Drawable getTaskStatusDrawable(int colorResId) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Utils.convertDpToPixels(activity, 3f));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            gradientDrawable.setColor(activity.getResources().getColor(colorResId, null));
        else
            gradientDrawable.setColor(ContextCompat.getColor(activity, colorResId));

        return gradientDrawable;
    }

    /**
     * Returns the fleet movement only for a task fetched successfully. In every other case it
     * returns a new empty list.
     */
    public List<FleetMovement> getPath() {
        if (isDataInCurrentTask)
            return currentTask.getFleetMovement();
        else
            return new ArrayList<>();
    }


    /**
     * Assignment entries are always listed. State changes are listed unless their description
     * contains the created or modified string, and entries of any other type are skipped. For a
     * history of created, assignment and started, only the last two rows appear. The card is
     * hidden when no row was added.
     */
    private void renderTaskHistory() {
        llTaskHistory.removeAllViews();
        for (TaskHistory taskHistory : currentTask.getTaskHistory()) {
            if (taskHistory.getType().equals("task_assignment")) {
                llTaskHistory.addView(new TaskHistoryCustomView(activity).render(taskHistory));
            }
            if (taskHistory.getType().equals("state_changed")) {
                if (!taskHistory.getDescription().contains(activity.getString(R.string.created))
                        && !taskHistory.getDescription().contains(activity.getString(R.string.modified)))
                    llTaskHistory.addView(new TaskHistoryCustomView(activity).render(taskHistory));
            }
        }
        if (llTaskHistory.getChildCount() == 0) {
            cvTaskHistory.setVisibility(View.GONE);
        } else {
            cvTaskHistory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only fields flagged isShow are drawn. The listed text-like types use TaskDetailsCustomField
     * and "Image" uses the image view. The match is case-sensitive, and a type outside both groups
     * leaves customView null, so the field is skipped.
     */
    private void renderCustomFields(List<CustomField> fields) {
        llCustomFields.removeAllViews();
        for (CustomField customField : fields) {
            if (customField.isShow()) {
                View customView = null;
                switch (customField.getDataType()) {
                    case "Text":
                    case "Number":
                    case "URL":
                    case "Email":
                    case "Barcode":
                    case "Checkbox":
                    case "Dropdown":
                    case "Telephone":
                    case "Date":
                    case "Date-Past":
                    case "Date-Future":
                    case "Datetime-Past":
                    case "Datetime-Future":
                    case "Date-Today":
                    case "Date-Time":
                        customView = new TaskDetailsCustomField(activity, activity.userData).render(customField);
                        break;

                    case "Image":
                        customView = new TaskDetailsCustomFieldImage(activity).renderImages(customField);
                        break;
                }

                if (customView != null)
                    llCustomFields.addView(customView);
            }
        }

    }

    /**
     * Labels are matched without regard to case, and a later duplicate label overwrites an earlier
     * one. With totalFare "25.00" and currencySymbol "$", the row reads "$ 25.00", because the
     * symbol gets a trailing space. The row is shown only for successful or canceled tasks with a
     * non-empty fare.
     */
    private void setFareValues(List<CustomField> fields) {
        String fareValue = "";
        String currencySymbol = "";
        for (CustomField customField : fields) {
            if (customField.getLabel().equalsIgnoreCase("totalFare"))
                fareValue = customField.getData();
            else if (customField.getLabel().equalsIgnoreCase("currencySymbol"))
                currencySymbol = customField.getData() + " ";
        }
        if ((currentTask.isTaskSuccessful() || currentTask.isTaskCanceled()) && !fareValue.isEmpty()) {
            Utils.setVisibility(View.VISIBLE, tvFareText, tvFareValue);
            tvFareValue.setText(String.format("%s%s", currencySymbol, fareValue));
        } else {
            Utils.setVisibility(View.GONE, tvFareText, tvFareValue, tvViewReceipt);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that Utils.preventMultipleClicks rejects, such as rapid repeat taps, are ignored.
        if (!Utils.preventMultipleClicks())
            return;
        switch (view.getId()) {
            case R.id.ivDriverCall:
                // With masking on, the call goes through the server request instead of dialing the
                // fleet phone directly.
                if (AppConfig.getConfig(activity).isMasking())
                    callAgentByMasking();
                else
                    Utils.openCallDialer(getActivity(), currentTask.getFleetPhone());
                break;
            case R.id.ivDriverMessage:
                // With chat enabled, a peer chat is opened keyed by the job id, with "cust" plus
                // the order id and "driver" plus the integer fleet id as the two parties.
                // Otherwise the messaging app opens with the fleet phone.
                if (AppConfig.getConfig(getActivity()).getIsFuguChatEnabled()) {
                    ArrayList<String> tagList = new ArrayList<>();
                    tagList.add("Customer Support");
                    tagList.add("Tookan");
                    FuguConfig.getInstance().showPeerChat(currentTask.getJobId() + "", "cust" + currentTask.getOrderId(), "driver" + Utils.toInt(currentTask.getFleetId()), String.valueOf(currentTask.getJobId()), tagList);
                } else
                    Utils.openMessagingApplication(getActivity(), currentTask.getFleetPhone());
                break;

        }
    }


    /**
     * Asks the server to connect the customer and driver through masking for this job. On success,
     * the server's message is shown in a snackbar over the content view. The failure callback adds
     * nothing of its own.
     */
    private void callAgentByMasking() {

        CommonParams params = new CommonParams.Builder()
                .add("job_id", currentTask.getJobId())
                .add("app_access_token", Dependencies.getAccessToken(activity))
                .add("app_device_type", Dependencies.getDeviceType())
                .build();

        RestClient.getApiInterface(activity).setCustomerMasking(params.getMap()).enqueue(new ResponseResolver<BaseModel>(activity, true, true) {

            @Override
            protected void success(BaseModel baseModel) {
                Utils.snackbarSuccess(activity, baseModel.getMessage(), activity.getWindow().getDecorView().findViewById(android.R.id.content));
            }

            @Override
            protected void failure(APIError error) {

            }
        });

    }

}
