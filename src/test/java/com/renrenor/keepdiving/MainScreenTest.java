/*
 * Robolectric tests of MainActivity's bottom bar, menu and exit prompt, its saving of the last
 * known place as an address, the notification list, the document upload, list and delete screens,
 * and the photo filter and brightness screens. Each test signs a user in through TestSupport,
 * builds activities and drives them by clicks, then checks the fragment in container_home, the
 * next started Intent, shown dialogs, toasts or the backend's own answers. click reaches a
 * fragment through a view, or through the bottom bar's menu when no view has the id. follow checks
 * an Intent's target and builds that activity from it. list waits for a row count and lays the
 * list out so its children exist.
 */
package com.renrenor.keepdiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.renrenor.keepdiving.activity.*;
import com.renrenor.keepdiving.fragment.*;
import com.renrenor.keepdiving.prefmanager.Prefmanager;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 5 and 24-26: the main screen, notifications, documents and photo colour. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** A geocoder that knows every place, as "lat,lng"; like a lookup over the network, it refuses the UI thread. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            if (Looper.myLooper() == Looper.getMainLooper()) throw new IllegalStateException("geocoding on the UI thread");
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, latitude + "," + longitude);
            return Collections.singletonList(address);
        }
    }

    /** The shown AlertDialog with this message (ProgressDialogs are AlertDialogs too), or null. */
    private static AlertDialog dialog(String message) {
        // The message is compared via String.valueOf, so a dialog without a message reads as
        // "null" and doesn't match; the first showing match is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) return (AlertDialog) d;
        }
        return null;
    }

    private static void yes(String message) {
        // The dialog must be showing; idling afterwards runs the work the positive button posted.
        dialog(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity main() {
        // setup() takes the activity through create, start, resume and visible, so its start-up
        // work has begun before a test clicks.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the view (or, with a bar, the menu item) and returns the class of the fragment shown. */
    private static Class<?> click(MainActivity main, int id) {
        // Ids that are menu items of the bottom bar have no view, so they go through the menu.
        // Idling commits the fragment transaction before the container is read.
        if (main.findViewById(id) == null) ((BottomAppBar) main.findViewById(R.id.bar)).getMenu().performIdentifierAction(id, 0);
        else main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container_home).getClass();
    }

    private static Activity follow(Activity from, int id, Class<? extends Activity> to) {
        from.findViewById(id).performClick();
        // getNextStartedActivity takes the Intent off the queue, so each follow uses up one
        // started activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    private static RecyclerView list(Activity activity, int id, int rows) {
        RecyclerView list = activity.findViewById(id);
        // Waits for the exact row count, then measures and lays out at 1000 by 2000 px so
        // getChildAt finds the rows.
        TestSupport.waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        // Rows are read by child index, which matches adapter position only while the list shows
        // its first rows from the top.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static LocationManager locationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    private static int documentsOf(String user) {
        JSONArray data = TestSupport.call("GetUserDocuments", "Mode", "UserAll", "UserID", user).optJSONArray("data");
        // A reply without a data array counts as zero documents.
        return data == null ? 0 : data.length();
    }

    @Test
    public void barFabAndMenuOpenTheirScreensAndBackAsks() {
        TestSupport.signIn("Main User");
        MainActivity main = main();
        // Each bar button or the FAB replaces the fragment in container_home; the pairs asserted
        // here show which id opens which screen.
        assertEquals(Keepdiving_fragment.class, click(main, R.id.populer_btn));
        assertEquals(Homefragment.class, click(main, R.id.home_btn));
        assertEquals(Notification_fragment.class, click(main, R.id.menuimg));
        assertEquals(Football_fragment.class, click(main, R.id.football_img));
        assertEquals(Colorcorrection_fragment.class, click(main, R.id.fab_notification));
        assertEquals(Homefragment.class, click(main, R.id.photoimg));
        // For a user with no documents, the documents screen asks the backend and then shows the
        // empty-documents dialog.
        assertEquals(Upload_doc.class, click(main, R.id.app_bar_menu));
        TestSupport.waitUntil("no documents", () -> dialog("No documents yet!!") != null);
        assertEquals(Courses_fragment.class, click(main, R.id.app_bar_notification));
        // These three start activities instead of swapping fragments; Menufragment is an Activity
        // here, as follow's type requires.
        follow(main, R.id.rocket_img, Totaltripsactivity.class);
        follow(main, R.id.friends_img, Activity_profile.class);
        follow(main, R.id.cake_img, Menufragment.class);

        // Back asks before leaving, and confirming finishes MainActivity.
        main.onBackPressed();
        yes("Do you want to exit app?");
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void lastKnownPlaceIsSavedAsTheAddress() {
        TestSupport.signIn("Main Traveller");
        // A network fix at 43.5, 7.25 is set as the last known location with the network provider
        // on, so the activity can read it without waiting for updates.
        Location place = new Location(LocationManager.NETWORK_PROVIDER);
        place.setLatitude(43.5);
        place.setLongitude(7.25);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, place);
        // The result is checked only through the address stored in Prefmanager, filled in once the
        // shadow geocoder has run off the main thread.
        main();
        TestSupport.waitUntil("the address", () ->
                "43.5,7.25".equals(new Prefmanager(RuntimeEnvironment.getApplication()).getAddress()));
    }

    @Test
    public void notificationsOfABookingAndALikeAreListed() throws Exception {
        String liker = TestSupport.signIn("Main Liker");
        String me = TestSupport.signIn("Main Author");
        // The first trip that GetTrip AllTrips lists is booked, so a booking notification exists.
        String trip = TestSupport.call("GetTrip", "Mode", "AllTrips", "UserID", me)
                .getJSONArray("data").getJSONObject(0).getString("ID");
        TestSupport.call("ManageBookings", "Mode", "AddNew", "UserID", me, "TripID", trip);
        String post = TestSupport.call("ManageArticle", "Mode", "AddNew", "UserID", me, "Description", "Reef",
                "Location", "Nice").getJSONObject("data").getJSONObject("Obj").getString("ID");
        // The liker, not the author, upvotes, which gives the author a like notification.
        TestSupport.call("ManageArticle", "Mode", "UpVote", "UserID", liker, "ID", post);

        MainActivity main = main();
        click(main, R.id.menuimg);
        // Exactly two notifications are expected: the like in row 0 above the booking in row 1.
        RecyclerView list = list(main, R.id.notify_recy, 2);
        assertEquals("New like", text(list, 0, R.id.title_text));
        assertEquals("Main Liker liked your post", text(list, 0, R.id.message_text));
        assertEquals("Trip booked", text(list, 1, R.id.title_text));
    }

    @Test
    public void documentIsUploadedListedAndDeleted() {
        String me = TestSupport.signIn("Doc Keeper");
        MainActivity main = main();
        // the documents chosen, then another screen before their answer comes
        ((BottomAppBar) main.findViewById(R.id.bar)).getMenu().performIdentifierAction(R.id.app_bar_menu, 0);
        // The Colorcorrection screen replaces the documents screen while its request is out; the
        // wait checks that the loading dialog still closes once the answer comes.
        assertEquals(Colorcorrection_fragment.class, click(main, R.id.fab_notification));
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil("the documents' answer", () -> !loading.isShowing());
        click(main, R.id.app_bar_menu);
        Activity upload = follow(main, R.id.uploaddoc, Documentsuploadactivity.class);
        upload.findViewById(R.id.docsll).performClick();
        // The documents control starts ImagesSelectorActivity for a result; its Intent is kept so
        // it can be answered.
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(ImagesSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ((TextView) upload.findViewById(R.id.text_title)).setText("Licence");
        ((TextView) upload.findViewById(R.id.text_write)).setText("Open water diver");
        // an image that can't be opened: the upload says so; then the image picked next is shown
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results",
                new ArrayList<>(Collections.singletonList("/gone.jpg"))));
        // Uploading the unreadable /gone.jpg gives a toast and closes the loading dialog, and the
        // screen stays open.
        upload.findViewById(R.id.uploadtv).performClick();
        assertEquals("Something went wrong !", TestSupport.latestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        upload.findViewById(R.id.docsll).performClick();
        pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        // A file name new on each run, from nanoTime, so a file left by an earlier run isn't
        // picked.
        ArrayList<String> chosen = new ArrayList<>(Collections.singletonList(
                TestSupport.picture("doc" + System.nanoTime() + ".jpg").getPath()));
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selector_results", chosen));
        // The picked image shows in the preview at once, before any upload.
        assertNotNull(((ImageView) upload.findViewById(R.id.img_send)).getDrawable());
        upload.findViewById(R.id.uploadtv).performClick();
        TestSupport.waitUntil("the upload", () -> "Document uploaded successfully".equals(TestSupport.latestToast()));
        // The return to MainActivity is checked only after a second of clock has run following the
        // success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
        // The backend now lists exactly one document for this user.
        assertEquals(1, documentsOf(me));

        click(main, R.id.app_bar_menu);
        RecyclerView list = list(main, R.id.rv_doc, 1);
        ImageView image = list.getChildAt(0).findViewById(R.id.image);
        TestSupport.waitUntil("its image", () -> { // Picasso hands its results on after 200 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() != null;
        });
        // Deleting asks first; the message must match exactly, trailing space included.
        list.getChildAt(0).findViewById(R.id.delete_doc).performClick();
        yes("Are you sure you want to delete ");
        TestSupport.waitUntil("deleted", () -> "Deleteing doc succesfully".equals(TestSupport.latestToast()));
        // Once confirmed, the row leaves the adapter and the backend no longer lists the document.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, documentsOf(me));
    }

    @Test
    public void photoIsPickedBrightenedAndSaved() throws Exception {
        TestSupport.signIn("Photo Artist");
        MainActivity main = main();
        click(main, R.id.fab_notification);
        Activity filter = follow(main, R.id.filter_btn, Filter_activityimages.class);
        // Write permission is granted up front, so saving into Pictures isn't held up by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        filter.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(filter).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentValues values = new ContentValues(); // the gallery's entry, then its file
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        // Inserting into the media store gives the photo a Uri and a DATA path; a picture is then
        // made with the same file name as that path.
        Uri photo = filter.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor entry = filter.getContentResolver().query(photo, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        entry.moveToFirst();
        TestSupport.picture(new File(entry.getString(0)).getName());
        shadowOf(filter).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The filter screen shows the picked photo in original_image.
        assertNotNull(((ImageView) filter.findViewById(R.id.original_image)).getDrawable());

        Activity effects = follow(filter, R.id.effects_btn, ListOfEffects.class);
        ImageView image = effects.findViewById(R.id.original_image);
        assertNotNull(image.getDrawable());
        assertEquals("Photo Artist", ((TextView) effects.findViewById(R.id.nametext)).getText().toString());
        ((SeekBar) effects.findViewById(R.id.slider)).setProgress(255);
        // At slider 255 the filter is a white SRC_OVER fill; Original gives the filter that
        // setBrightness(100) returns, and slider 200 the one from setBrightness(200).
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_OVER), image.getColorFilter());
        effects.findViewById(R.id.originalbutton).performClick();
        assertEquals(ListOfEffects.setBrightness(100), image.getColorFilter());
        ((SeekBar) effects.findViewById(R.id.slider)).setProgress(200);
        assertEquals(ListOfEffects.setBrightness(200), image.getColorFilter());
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // Names already in Pictures are kept, so the saved file is found as the only new name.
        List<String> before = Arrays.asList(pictures.list());
        effects.findViewById(R.id.save).performClick();
        File[] saved = pictures.listFiles((dir, name) -> !before.contains(name));
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // The saved file must be the only new one and start with 0xFF 0xD8, the JPEG
        // start-of-image marker.
        assertTrue(saved.length == 1 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        assertEquals(MainActivity.class.getName(), shadowOf(effects).getNextStartedActivity().getComponent().getClassName());

        saved[0].delete(); // every name but 7.jpg taken: the next picture takes it, and no other is written over
        // Writes one-byte files 0.jpg to 9999.jpg, skipping 7.jpg: 9999 files in all.
        for (int n = 0; n < 10000; n++) if (n != 7) Files.write(new File(pictures, n + ".jpg").toPath(), new byte[] {1});
        effects.findViewById(R.id.save).performClick();
        assertTrue(new File(pictures, "7.jpg").length() > 1);
        // All 9999 one-byte files are still one byte long, so saving wrote over none of them.
        assertEquals(9999, pictures.listFiles((dir, name) -> new File(dir, name).length() == 1).length);

        // a gallery that gives no file path: the picture is read through its address
        Uri shared = Uri.parse("content://media.shared/images/1");
        // Each query returns one row holding a single null value, whatever columns were asked for;
        // the other methods answer nothing useful.
        ShadowContentResolver.registerProviderInternal("media.shared", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(new Object[] {null});
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // Opening a stream on this Uri yields the bytes of the shared.jpg picture.
        shadowOf(filter.getContentResolver()).registerInputStream(shared,
                new FileInputStream(TestSupport.picture("shared.jpg")));
        // The same pick Intent is answered again, now with the content Uri.
        shadowOf(filter).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(shared));
        assertNotNull(follow(filter, R.id.effects_btn, ListOfEffects.class).<ImageView>findViewById(R.id.original_image)
                .getDrawable());
    }

    @Test
    public void checks() {
        String me = TestSupport.signIn("Main Checker");
        // With both network and GPS off, MainActivity asks to turn location on, and saying yes
        // opens the location settings screen.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = main();
        yes("Turn on location in settings?");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        click(main, R.id.app_bar_menu);
        TestSupport.waitUntil("no documents", () -> dialog("No documents yet!!") != null);
        Activity upload = follow(main, R.id.uploaddoc, Documentsuploadactivity.class);
        TextView title = upload.findViewById(R.id.text_title), text = upload.findViewById(R.id.text_write);
        // With both fields empty, the error shows on text_write; only once it has text does the
        // error show on text_title.
        upload.findViewById(R.id.uploadtv).performClick();
        assertEquals("Require Field", text.getError().toString());
        text.setText("No title");
        upload.findViewById(R.id.uploadtv).performClick();
        assertEquals("Require Field", title.getError().toString());
        title.setText("No image"); // the backend refuses it: the screen stays, with what was typed
        upload.findViewById(R.id.uploadtv).performClick();
        // The refusal arrives as a toast; after a second of clock no activity has been started and
        // the backend holds no documents for the user.
        TestSupport.waitUntil("the refusal", () -> "Please choose a file".equals(TestSupport.latestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(upload).getNextStartedActivity());
        assertEquals(0, documentsOf(me));

        // A filter screen built on its own, with no image picked, refuses effects with a toast and
        // starts nothing.
        Activity filter = Robolectric.buildActivity(Filter_activityimages.class).setup().get();
        filter.findViewById(R.id.effects_btn).performClick();
        assertEquals("Please select image ", TestSupport.latestToast());
        assertNull(shadowOf(filter).getNextStartedActivity());
    }
}
