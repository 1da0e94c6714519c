package com.mivalio.activity;

import static com.mivalio.activity.OrderSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Booking from the home screen: catalogue and cart, checkout, agent, payment, and the order in the history. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /** Signs a new account in from the app's start (the server's configuration changed first); the home screen. */
    static Activity home(String... config) throws Exception {
        Steps.connect();
        for (String c : config) {
            admin("config", c);
        }
        String email = "b" + System.nanoTime() + "@example.com";
        Steps.account(email, "secret1");
        Steps.locate(true);
        Steps.signIn(Steps.launch(), email, "secret1");
        Activity home = Steps.next(NLevelWorkFlowActivity.class);
        call(api().addFavLocation(Map.of("access_token", token(), "name", "Shop", "address", "1 Broad St", "latitude", "6.45", "longitude", "3.39")));
        call(api().addFavLocation(Map.of("access_token", token(), "name", "Home", "address", "2 Marina Rd", "latitude", "6.455", "longitude", "3.395")));
        return home;
    }

    /** The catalogue row whose first line reads {@code name}, once shown. */
    static View product(Activity home, String name) {
        RecyclerView list = home.findViewById(R.id.rvProducts);
        View[] found = new View[1];
        until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i), R.id.tvDescription1).equals(name)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the button {@code id} of a product's row. */
    static void press(Activity home, String name, int id) {
        tap(product(home, name).findViewById(id));
        Phone.idle(100);
    }

    /** Goes to checkout and chooses the saved pickup (Shop) and delivery (Home) addresses. */
    static Activity checkout(Activity home) {
        tap(home.findViewById(R.id.tvCheckout));
        Activity checkout = Steps.next(CheckOutActivity.class);
        for (int i = 0; i < 2; i++) {
            tap(checkout.findViewById(i == 0 ? R.id.tvPickupAddress : R.id.tvDeliveryAddress));
            Activity places = next();
            ViewGroup saved = places.findViewById(R.id.llPlaces);
            until(() -> saved.getChildCount() == 2);
            tap(saved.getChildAt(i));
            result(places, checkout);
        }
        return checkout;
    }

    /** The payment screen, once its bill and payment methods show. */
    static Activity payment() {
        Activity pay = next();
        until(() -> ((RecyclerView) pay.findViewById(R.id.rvPaymentCardList)).getAdapter() != null
                && pay.findViewById(R.id.dialogProgress).getVisibility() == View.GONE);
        return pay;
    }

    /** Places the order and confirms it: the order history it opens. */
    static Activity place(Activity pay) {
        tap(pay.findViewById(R.id.tvAmountPrice));
        answer(pay, "Are you sure you want to book this delivery?");
        return next();
    }

    @Test
    public void cartToCheckoutAndPaymentBooksTheOrder() throws Exception {
        Activity home = home("show_service_provider=0");
        tap(product(home, "Groceries"));
        press(home, "Rice, 5 kg", R.id.tvAddButton);
        press(home, "Rice, 5 kg", R.id.ivAddButton);
        assertEquals("2", text(product(home, "Rice, 5 kg"), R.id.tvProductQuantity));
        assertEquals("2 items", text(home, R.id.tvCartCount));
        assertEquals("₦9000.00", text(home, R.id.tvCartTotal));
        Activity checkout = checkout(home);
        tap(checkout.findViewById(R.id.tvProceed));
        Activity pay = payment();
        System.out.println(Phone.screenText(pay));
        Activity history = place(pay);
        until(() -> Phone.screenText(history).contains("has been booked"));
        System.out.println(Phone.screenText(history));
    }
}
