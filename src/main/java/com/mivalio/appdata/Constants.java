package com.mivalio.appdata;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.mivalio.R;

/**
 * Values shared with the server: order statuses and types, payment methods, and the catalogue's
 * layout codes.
 */
public interface Constants {

    /** An order's status ({@code job_status}), with its label. */
    enum TaskStatus {
        ASSIGNED(0, R.string.status_assigned),
        STARTED(1, R.string.status_started),
        SUCCESSFUL(2, R.string.status_successful),
        FAILED(3, R.string.status_failed),
        ARRIVED(4, R.string.status_arrived),
        UNASSIGNED(6, R.string.status_unassigned),
        ACCEPTED(7, R.string.status_accepted),
        DECLINED(8, R.string.status_declined),
        CANCELED(9, R.string.status_canceled),
        DELETED(10, R.string.status_deleted),
        IGNORED(11, R.string.status_ignored),
        INCIDENT(12, R.string.status_incident),
        /** Shown instead of the real status while a booking waits for its scheduled time. */
        SCHEDULED(15, R.string.status_scheduled);

        public final int value;
        @StringRes
        public final int passiveResourceId;

        TaskStatus(int value, int passiveResourceId) {
            this.value = value;
            this.passiveResourceId = passiveResourceId;
        }

        /**
         * The status with this value; an unknown value reads as UNASSIGNED. The labels are the
         * same for every business vertical.
         */
        public static TaskStatus getTaskStatusByValue(int value, int vertical) {
            for (TaskStatus status : values()) {
                if (status.value == value) return status;
            }
            return UNASSIGNED;
        }

        /** Colour of a status: grey while waiting, blue while under way, green done, red stopped. */
        @ColorRes
        public static int getColorRes(int value) {
            switch (getTaskStatusByValue(value, 0)) {
                case ASSIGNED:
                case STARTED:
                case ARRIVED:
                case ACCEPTED:
                    return R.color.status_active;
                case SUCCESSFUL:
                    return R.color.status_done;
                case FAILED:
                case DECLINED:
                case CANCELED:
                case DELETED:
                case IGNORED:
                case INCIDENT:
                    return R.color.status_stopped;
                default:
                    return R.color.status_waiting;
            }
        }
    }

    /** An order's task type ({@code job_type}). */
    enum TaskType {
        PICK_UP(0), DELIVERY(1), APPOINTMENT(2), MOBILE_WORKFORCE(3);

        public final int value;

        TaskType(int value) {
            this.value = value;
        }

        /** The type with this value, or null. */
        public static TaskType getTaskByValue(int value) {
            for (TaskType type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }
    }

    /** Payment methods ({@code payment_method}) with the mode label sent in an order's meta-data. */
    enum PaymentValue {
        CASH(8, R.string.payment_mode_cash),
        CARD(32, R.string.payment_mode_card),
        PAGA(131072, R.string.payment_mode_paga),
        CASH_ON_DELIVERY(262144, R.string.payment_mode_cash_on_delivery),
        END_OF_MONTH_BILLING(524288, R.string.payment_mode_monthly),
        PAY_WITH_CASH_ON_DELIVERY(1048576, R.string.payment_mode_cod_job),
        /** Sent when nothing is left to pay. */
        NO_PAYMENT(2097152, R.string.payment_mode_free);

        public final int intValue;
        @StringRes
        private final int label;

        PaymentValue(int intValue, int label) {
            this.intValue = intValue;
            this.label = label;
        }

        /** The label of a payment method; an unknown method reads as a card payment. */
        public static String getPymentModeByIntValue(Context context, int value) {
            for (PaymentValue payment : values()) {
                if (payment.intValue == value) return context.getString(payment.label);
            }
            return context.getString(CARD.label);
        }
    }

    /** How a catalogue level lays out its products ({@code layout_type}). */
    enum NLevelLayoutType {
        LIST_LAYOUT(1, R.layout.item_nlevel_list),
        GRID_LAYOUT(2, R.layout.item_nlevel_grid),
        MAP_LAYOUT(3, R.layout.item_nlevel_map);

        public final int layoutValue;
        @LayoutRes
        public final int layoutMode;

        NLevelLayoutType(int layoutValue, int layoutMode) {
            this.layoutValue = layoutValue;
            this.layoutMode = layoutMode;
        }

        /** The item layout for a layout type; unknown types use the list layout. */
        @LayoutRes
        public static int getLayoutModeByValue(Context context, int value) {
            for (NLevelLayoutType type : values()) {
                if (type.layoutValue == value) return type.layoutMode;
            }
            return LIST_LAYOUT.layoutMode;
        }
    }

    /** Size of a product's image ({@code size}); NONE shows no image, other sizes show it. */
    enum NLevelImageStyles {
        NONE(0);

        public final int appStyleValue;

        NLevelImageStyles(int appStyleValue) {
            this.appStyleValue = appStyleValue;
        }
    }

    /** A product's first button ({@code type}) and the view that shows it. */
    enum NLevelButtonType {
        NONE(0, 0),
        QUANTITY(1, R.id.llButtonsLayout),
        ADD_REMOVE(2, R.id.tvAddRemoveButton),
        NEXT_ARROW(3, R.id.ivForwardArrowButton);

        public final int buttonValue;
        @IdRes
        public final int buttonId;

        NLevelButtonType(int buttonValue, int buttonId) {
            this.buttonValue = buttonValue;
            this.buttonId = buttonId;
        }

        /** The view id of a button type, or 0 for none or an unknown type. */
        @IdRes
        public static int getButtonIdByValue(Context context, int value) {
            for (NLevelButtonType type : values()) {
                if (type.buttonValue == value) return type.buttonId;
            }
            return 0;
        }
    }

    /** Text style of a product's line ({@code style}), as a {@link Typeface} style. */
    enum NLevelAppStyles {
        NORMAL(0, Typeface.NORMAL),
        BOLD(1, Typeface.BOLD),
        ITALIC(2, Typeface.ITALIC),
        BOLD_ITALIC(3, Typeface.BOLD_ITALIC);

        public final int appStyleValue;
        public final int typefaceStyle;

        NLevelAppStyles(int appStyleValue, int typefaceStyle) {
            this.appStyleValue = appStyleValue;
            this.typefaceStyle = typefaceStyle;
        }

        /** The {@link Typeface} style of a line style; unknown styles are normal. */
        public static int getAppFontByValue(Context context, int value) {
            for (NLevelAppStyles style : values()) {
                if (style.appStyleValue == value) return style.typefaceStyle;
            }
            return Typeface.NORMAL;
        }
    }
}
