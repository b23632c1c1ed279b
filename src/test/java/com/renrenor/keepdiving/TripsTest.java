/*
 * Checks the screens that list and book trips against the backend's trip catalog: the trips
 * screen, the dashboard's featured, popular and latest lists, and the list reached from the
 * notification menu item. Each test reads all trips with GetTrip and expects the lists to show
 * them in that order. book drives one booking from a click through Trip_details and confirms it by
 * the notification the backend records for the user. Tests that stop or swap the backend restore
 * it in a finally block.
 */
package com.renrenor.keepdiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.activity.MainActivity;
import com.renrenor.keepdiving.activity.Totaltripsactivity;
import com.renrenor.keepdiving.activity.Trip_details;

import java.nio.file.Files;
import java.nio.file.Path;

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
public class TripsTest {
    @Before
    public void backend() {
        TestSupport.startBackend();
    }

    private static JSONArray trips() throws Exception {
        return TestSupport.call("GetTrip", "Mode", "AllTrips").getJSONArray("data");
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The trips screen, opened from the main screen's rocket icon. */
    private static Activity tripsScreen() {
        MainActivity main = main();
        main.findViewById(R.id.rocket_img).performClick();
        // The started intent is used without checking its class; the activity built is always
        // Totaltripsactivity.
        return Robolectric.buildActivity(Totaltripsactivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Row i of the list, once it holds n rows. */
    private static View row(Activity activity, int listId, int n, int i) {
        // Unlike ShopTest's row, this first waits for the list view itself, since the main
        // screen's lists may not exist right after the click that shows them.
        TestSupport.waitUntil("list " + listId, () -> activity.findViewById(listId) != null);
        RecyclerView list = activity.findViewById(listId);
        TestSupport.waitUntil(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        // Width and height are both 4000, so the requested row lies inside the laid-out area
        // whichever way the list scrolls.
        list.measure(4000, 4000);
        list.layout(0, 0, 4000, 4000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks the view, opens the trip's details it starts and books; the backend tells the user of that trip. */
    private static void book(Activity from, View click, String user, JSONObject trip) throws Exception {
        click.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(Trip_details.class.getName(), next.getComponent().getClassName());
        Trip_details details = Robolectric.buildActivity(Trip_details.class, next).setup().get();
        assertEquals(trip.getString("Title"), text(details.getWindow().getDecorView(), R.id.title_tv));
        details.findViewById(R.id.book_now).performClick();
        // peek leaves the intent queued, so the next line can take it and check its class.
        TestSupport.waitUntil("the booking", () -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Your trip is booked succesfully!!", TestSupport.latestToast());
        // The user is new and books once in each test, so the first notification is this booking;
        // its message starts with the trip title followed by an opening parenthesis.
        JSONObject note = TestSupport.call("GetNotifications", "Mode", "UserAll", "UserID", user)
                .getJSONArray("data").getJSONObject(0);
        assertTrue(note.getString("Message").startsWith("You booked " + trip.getString("Title") + " ("));
    }

    @Test
    public void tripsListedAndOneBooked() throws Exception {
        String user = TestSupport.signIn("Trip Diver");
        Activity list = tripsScreen();
        JSONArray trips = trips();
        View first = row(list, R.id.rv_trips, trips.length(), 0);
        assertEquals(trips.getJSONObject(0).getString("Title"), text(first, R.id.title_tv));
        // The row adds a fixed prefix: a TripPrice of 120 reads Price:- $ 120.
        assertEquals("Price:- $ " + trips.getJSONObject(0).getString("TripPrice"), text(first, R.id.price_tv));
        // Books the second trip, which leaves the first row for the offline attempt below.
        book(list, row(list, R.id.rv_trips, trips.length(), 1), user, trips.getJSONObject(1));

        first.performClick(); // with no network, booking says it failed and closes its dialog
        // The details screen is opened while the backend is still up; only the booking click runs
        // without it.
        Trip_details details = Robolectric.buildActivity(Trip_details.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
        TestSupport.stopBackend();
        try {
            details.findViewById(R.id.book_now).performClick();
            TestSupport.waitUntil("the failure", () -> "Something went wrong !".equals(TestSupport.latestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            TestSupport.startBackend();
        }
    }

    @Test
    public void dashboardShowsFeaturedTripsAndPlaces() throws Exception {
        String user = TestSupport.signIn("Dash Diver");
        MainActivity main = main();
        main.findViewById(R.id.populer_btn).performClick();
        JSONArray trips = trips();
        // The featured list is checked at its last row, which the 4000-pixel layout still reaches.
        int last = trips.length() - 1;
        View featured = row(main, R.id.rv_pager, trips.length(), last);
        assertEquals(trips.getJSONObject(last).getString("Title"), text(featured, R.id.text_name));
        // Booked through the row's own book_now button, not a click on the row.
        book(main, featured.findViewById(R.id.book_now), user, trips.getJSONObject(last));

        View place = row(main, R.id.rv_popular, trips.length(), 0);
        assertEquals(trips.getJSONObject(0).getString("Title"), text(place, R.id.text_title));
        // After this click, the latest list is expected to hold every trip.
        place.performClick();
        row(main, R.id.rv_latest, trips.length(), 0);
    }

    @Test
    public void coursesListTripsAndBookTheOneOpened() throws Exception {
        String user = TestSupport.signIn("Course Diver");
        MainActivity main = main();
        // The menu item is clicked through the shadow; the screen it shows must contain rv_latest.
        shadowOf(main).clickMenuItem(R.id.app_bar_notification);
        JSONArray trips = trips();
        View second = row(main, R.id.rv_latest, trips.length(), 1);
        assertEquals(trips.getJSONObject(1).getString("TripDate"), text(second, R.id.date_tv));
        book(main, second, user, trips.getJSONObject(1));
    }

    @Test
    public void noTrips() throws Exception {
        // One product line and no trip line, in the backend's tab-separated catalog form, so
        // GetTrip returns no trips.
        Path catalog = Files.createTempDirectory("trips").resolve("catalog.tsv");
        Files.writeString(catalog, "product\tFins\tOpen-heel fins.\t/catalog/fins.jpg\t89\n");
        // The backend is relaunched on this file; signIn below creates the user in that new
        // process.
        TestSupport.restartBackend(catalog.toString());
        try {
            TestSupport.signIn("Tripless Diver");
            Activity list = tripsScreen();
            TestSupport.waitUntil("No trips found!!", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "No trips found!!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Confirming the dialog must close the trips screen.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitUntil("the trips screen closed", list::isFinishing);
        } finally {
            // Relaunched with the default catalog even when an assertion fails, so later tests see
            // the usual trips.
            TestSupport.restartBackend(null);
        }
    }
}
