/*
 * Drives the shop and cart screens end to end against the backend process. Each test signs in a
 * new user, reaches screens through the clicks a user would make, and checks what the lists show
 * against data read back with TestSupport.call. follow turns a click into the activity it started,
 * and row waits for a list to fill and lays it out so a row's views can be read. The first test
 * also stops the backend to check the offline path, then starts it again in a finally block.
 */
package com.renrenor.keepdiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.activity.Activity_shopproduct;
import com.renrenor.keepdiving.activity.MainActivity;
import com.renrenor.keepdiving.fragment.Menufragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Runs before each test so the backend is up and Picasso's provider exists, even after an
     * earlier test stopped or swapped the backend.
     */
    @Before
    public void backend() {
        TestSupport.startBackend();
    }

    /** Clicks the view and starts the activity it asks for, which must be of the given class. */
    private static Activity follow(Activity from, int viewId, Class<? extends Activity> to) {
        from.findViewById(viewId).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so a later follow from
        // the same activity sees only later starts. A click that starts nothing gives null here
        // and fails on getComponent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    /** The list laid out once it holds n rows; returns row i. */
    private static View row(Activity activity, int listId, int n, int i) {
        RecyclerView list = activity.findViewById(listId);
        // The item count must equal n exactly, so a list holding more or fewer rows than the
        // backend returned times out after 20 s.
        TestSupport.waitUntil(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        // No frame is drawn in the test, so the list is measured and laid out by hand; without
        // this, findViewByPosition finds no child and returns null.
        list.measure(1000, 4000);
        list.layout(0, 0, 1000, 4000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void shopListsProductsAndBuyNowFillsTheCart() throws Exception {
        String user = TestSupport.signIn("Shopper");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.football_img).performClick();
        TestSupport.waitUntil("the football screen", () -> main.findViewById(R.id.shop_btn) != null);
        Activity shop = follow(main, R.id.shop_btn, Activity_shopproduct.class);

        JSONArray products = TestSupport.call("GetProduct", "Mode", "UserFeed").getJSONArray("data");
        JSONObject product = products.getJSONObject(0);
        View first = row(shop, R.id.rv_shop, products.length(), 0);
        assertEquals(product.getString("Title"), text(first, R.id.title_tv));
        assertEquals(product.getString("Description"), text(first, R.id.product_des));
        assertEquals("DH " + product.getString("Price"), text(first, R.id.price_shop));
        TextView count = shop.findViewById(R.id.cart_counttv);
        // Waiting for 0 first makes sure the count had loaded before buying, so the later 1 and 2
        // come from the clicks.
        TestSupport.waitUntil("cart count 0", () -> count.getText().toString().equals("0"));

        first.findViewById(R.id.buy_now).performClick();
        TestSupport.waitUntil("cart count 1", () -> count.getText().toString().equals("1"));
        assertEquals("Item added to cart succesfully", TestSupport.latestToast());
        first.findViewById(R.id.buy_now).performClick();
        TestSupport.waitUntil("cart count 2", () -> count.getText().toString().equals("2"));

        // Read after both clicks, when the user's cart holds one order line for this product with
        // quantity 2, which the cart screen must match.
        JSONObject order = TestSupport.call("GetOrders", "UserID", user).getJSONArray("data").getJSONObject(0);
        Activity cart = follow(shop, R.id.shoppingcart, Menufragment.class);
        View line = row(cart, R.id.recyclervieworder, 1, 0);
        assertEquals(product.getString("Title"), text(line, R.id.product_name));
        assertEquals(order.getString("ID"), text(line, R.id.productid));
        assertEquals("2 Items", text(line, R.id.quinty_tv));
        assertEquals("$ " + order.getString("GrandTotal"), text(line, R.id.grand_total));
        assertEquals(order.getString("AddedOn"), text(line, R.id.date_tv));

        TestSupport.stopBackend(); // with no network, buy now says it failed and closes its dialog
        try {
            first.findViewById(R.id.buy_now).performClick();
            TestSupport.waitUntil("the failure", () -> "Something went wrong !".equals(TestSupport.latestToast()));
            // ShadowDialog gives the most recently created dialog, which must already be closed
            // once the failure toast has appeared.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Runs even when an assertion fails, since every later test in the run shares this
            // backend.
            TestSupport.startBackend();
        }
    }

    @Test
    public void mainCakeIconOpensTheCartEmptyCartSaysSo() {
        TestSupport.signIn("Window Shopper");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A newly signed-in user has no orders, so the cart screen must open with its empty-cart
        // dialog.
        follow(main, R.id.cake_img, Menufragment.class);
        TestSupport.waitUntil("the empty cart dialog", () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && "Empty cart!!".equals(shadowOf(dialog).getMessage().toString());
        });
    }
}
