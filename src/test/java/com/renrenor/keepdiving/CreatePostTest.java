/*
 * Checks the post creation and edit screens under Robolectric with a signed-in user, storage read
 * permission, GPS reported on and a Geocoder shadow. Image posts go through the real image
 * selector and video posts through a fake media provider; send then finds each post in the backend
 * feed, and assertServed fetches its stored media back to compare bytes. The other tests check
 * that a second pick replaces the first, that a failed upload closes its dialog, that editing
 * keeps the post's ID and that empty text is refused.
 */
package com.renrenor.keepdiving;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.activity.Create_postactivity;
import com.renrenor.keepdiving.activity.Editpost_activity;
import com.renrenor.keepdiving.activity.ImagesSelectorActivity;
import com.renrenor.keepdiving.activity.MainActivity;
import com.renrenor.keepdiving.activity.PostVideoActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 12 and 13: a post created with an image or a video, and edited. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreatePostTest.PlaceGeocoder.class)
public class CreatePostTest {
    /** The place the device's geocoder finds. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Reef Bay");
            return Collections.singletonList(address);
        }
    }

    /**
     * Set before each test by signing in; send filters the feed by it.
     */
    private String userId;

    @Before
    public void setUp() {
        userId = TestSupport.signIn("Poster");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Reports GPS as enabled so the screens find a location provider on.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Types the text, posts it, and returns the post as the backend's feed lists it. */
    private JSONObject send(Activity screen, String text) throws Exception {
        ((TextView) screen.findViewById(R.id.text_write)).setText(text);
        screen.findViewById(R.id.post_tv).performClick();
        // Any toast signals that the backend answered; its text is not checked here.
        TestSupport.waitUntil("the post sent", () -> TestSupport.latestToast() != null);
        // Then one second more for the delayed return to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Only page 1 of the feed is searched, so the new post must appear on it.
        JSONArray feed = TestSupport.call("GetArticle", "Mode", "UserFeed", "UserID", userId, "PageNo", "1")
                .getJSONArray("data");
        for (int i = 0; i < feed.length(); i++) {
            JSONObject post = feed.getJSONObject(i);
            // Matched by text and user; with duplicates the first listed match is returned.
            if (post.getString("Description").equals(text) && post.getString("UserID").equals(userId)) {
                return post;
            }
        }
        throw new AssertionError("not in the feed: " + text);
    }

    private static void assertServed(String path, File file) throws Exception {
        // Strips one leading slash and fetches from the backend root, so a path /x.jpg is read as
        // x.jpg there; the bytes must equal the local file.
        try (InputStream in = new URL("http://api.backend.example/" + path.replaceFirst("^/", "")).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void postWithImage() throws Exception {
        // Left unpadded, so it stays below the selector's minimum size.
        TestSupport.picture("small.jpg");
        File picture = TestSupport.picture("reef.jpg");
        Files.write(picture.toPath(), new byte[100000], StandardOpenOption.APPEND); // over the minimum size asked
        Create_postactivity create = Robolectric.buildActivity(Create_postactivity.class).setup().get();
        create.findViewById(R.id.imagepostll).performClick();
        ShadowActivity.IntentForResult selecting = shadowOf(create).getNextStartedActivityForResult();
        ImagesSelectorActivity selector =
                Robolectric.buildActivity(ImagesSelectorActivity.class, selecting.intent).setup().get();
        RecyclerView images = selector.findViewById(R.id.picker_images);
        // Only the padded reef.jpg is listed; small.jpg is filtered out by size.
        assertEquals(1, images.getAdapter().getItemCount());
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        selector.findViewById(R.id.picker_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // Hands the selector's result back to the create screen as the system would.
        shadowOf(create).receiveResult(selecting.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());

        JSONObject post = send(create, "Reef at dawn");
        // Reef Bay can only come from the shadow geocoder above.
        assertEquals("Reef Bay", post.getString("Location"));
        // The stored image must be the padded file byte for byte.
        assertServed(post.getString("ImagesStr"), picture);
    }

    @Test
    public void postWithVideo() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/wreck.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), "a short clip".getBytes());
        // A fake provider under media.test: any query returns one row holding the clip's file
        // path, which works only when one column is asked for, since a longer column list makes
        // addRow throw.
        ShadowContentResolver.registerProviderInternal("media.test", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(new Object[]{clip.getPath()});
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        Create_postactivity create = Robolectric.buildActivity(Create_postactivity.class).setup().get();
        create.findViewById(R.id.videopostll).performClick();
        PostVideoActivity video = Robolectric.buildActivity(PostVideoActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult picking = shadowOf(video).getNextStartedActivityForResult();
        // The video screen asks the system picker with ACTION_PICK; the test answers with a URI
        // under the fake authority.
        assertEquals(Intent.ACTION_PICK, picking.intent.getAction());
        shadowOf(video).receiveResult(picking.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media.test/video/1")));
        // The video screen closes itself after the pick, and the clip must reach the create
        // screen's post.
        assertTrue(video.isFinishing());

        assertServed(send(create, "Wreck dive").getString("VideosStr"), clip);
        // Reset so send's wait does not see the previous toast.
        ShadowToast.reset();
        // A new create screen posting only text must leave VideosStr empty, so no earlier clip
        // carries over.
        assertEquals("", send(Robolectric.buildActivity(Create_postactivity.class).setup().get(), "Just words")
                .getString("VideosStr"));
    }

    /** Hands the screen the image selector's answer: the one path. */
    private static void pick(Activity screen, String path) {
        screen.findViewById(R.id.imagepostll).performClick();
        // Skips the real selector: the result carries a one-path list under selector_results, the
        // key the screens read.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selector_results", new ArrayList<>(List.of(path))));
    }

    @Test
    public void secondPickIsShown() {
        String first = TestSupport.picture("first.jpg").getPath();
        String second = TestSupport.picture("second.jpg").getPath();
        for (Class<? extends Activity> kind : List.of(Create_postactivity.class, Editpost_activity.class)) {
            Activity screen = Robolectric.buildActivity(kind).setup().get();
            pick(screen, first);
            pick(screen, second);
            // mUri is a private image view field read by reflection; it must hold the second path
            // parsed as a Uri, so the preview follows the latest pick.
            assertEquals(Uri.parse(second), ReflectionHelpers.getField(screen.findViewById(R.id.imagesend), "mUri"));
        }
    }

    @Test
    public void missingImageOrNoNetworkEndsTheUploadDialog() {
        for (Class<? extends Activity> kind : List.of(Create_postactivity.class, Editpost_activity.class)) {
            Activity screen = Robolectric.buildActivity(kind).setup().get();
            // gone.jpg is never created, so the post fails within the click: the dialog is already
            // closed and the toast shown with no wait.
            pick(screen, new File(Environment.getExternalStorageDirectory(), "Pictures/gone.jpg").getPath());
            ((TextView) screen.findViewById(R.id.text_write)).setText("Lost picture");
            screen.findViewById(R.id.post_tv).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Something went wrong !", TestSupport.latestToast());

            // A real file with the backend stopped fails only after the network call, hence the
            // wait below.
            pick(screen, TestSupport.picture("kept.jpg").getPath());
            TestSupport.stopBackend();
            try {
                ShadowToast.reset();
                screen.findViewById(R.id.post_tv).performClick();
                TestSupport.waitUntil("the failure", () -> "Something went wrong !".equals(TestSupport.latestToast()));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            } finally {
                // Restarted even on failure so the next loop pass and later tests have a backend.
                TestSupport.startBackend();
            }
        }
    }

    @Test
    public void editChangesText() throws Exception {
        // Created straight through the backend; its ID comes from data.Obj.ID of the answer.
        String id = TestSupport.call("ManageArticle", "Mode", "AddNew", "UserID", userId, "Description", "Old words")
                .getJSONObject("data").getJSONObject("Obj").getString("ID");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.home_rv);
        TestSupport.waitUntil("the feed", () -> feed.getAdapter().getItemCount() > 0);
        // Assumes the new post is the first row, as the Old words check below requires.
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_icon).performClick();
        // Lets the fragment the edit icon shows attach its view before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment sheet : main.getSupportFragmentManager().getFragments()) {
            // Only a fragment whose view holds the edit option is clicked; others are skipped.
            if (sheet.getView() != null && sheet.getView().findViewById(R.id.edit_post_layout) != null) {
                sheet.getView().findViewById(R.id.edit_post_layout).performClick();
            }
        }
        Editpost_activity edit = Robolectric.buildActivity(Editpost_activity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Old words", ((TextView) edit.findViewById(R.id.text_write)).getText().toString());

        // The edited post keeps its ID, so editing updates the post rather than adding one.
        assertEquals(id, send(edit, "New words").getString("ID"));
    }

    @Test
    public void emptyTextIsRefused() {
        Create_postactivity create = Robolectric.buildActivity(Create_postactivity.class).setup().get();
        create.findViewById(R.id.post_tv).performClick();
        // Empty text is stopped at the field with this error, and no toast shows since nothing is
        // sent.
        assertEquals("Require Field", ((TextView) create.findViewById(R.id.text_write)).getError().toString());
        assertNull(TestSupport.latestToast());
    }
}
