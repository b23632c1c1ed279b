/*
 * Exercises adding, playing and deleting stories. Helpers add image or video stories through
 * Addstory_activity, read a user's stories back from the backend's AllStory feed, and open
 * Activity_storyview for a user. The tests check what the viewer shows and when it finishes by
 * stepping the main looper's clock by hand. Two tests pause the choreographer so the progress bars
 * advance only as the clock is idled. The user last passed to signIn is the current user, which
 * decides whether the viewer offers the delete menu.
 */
package com.renrenor.keepdiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.VideoView;

import com.renrenor.keepdiving.activity.Activity_storyview;
import com.renrenor.keepdiving.activity.Addstory_activity;
import com.renrenor.keepdiving.activity.ImagesSelectorActivity;
import com.renrenor.keepdiving.activity.MainActivity;
import com.renrenor.keepdiving.prefmanager.Prefmanager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoriesTest {
    /** The user's entry in GetStory AllStory, as the feed's story row gets it (null: none). */
    private static JSONObject storiesOf(String userId) throws Exception {
        // Fetched anew on each call, so a count taken before and after a post reflects that post.
        JSONArray data = TestSupport.call("GetStory", "Mode", "AllStory").getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            // Returns the first entry whose UserID matches; a user who never posted has no entry,
            // which gives null.
            if (data.getJSONObject(i).getString("UserID").equals(userId)) return data.getJSONObject(i);
        }
        return null;
    }

    private static int count(String userId) {
        try {
            JSONObject entry = storiesOf(userId);
            return entry == null ? 0 : entry.getJSONArray("content").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Adds a story with a picture through Addstory_activity and ImagesSelectorActivity's result. */
    private static Addstory_activity addStory(String userId) {
        Addstory_activity add = Robolectric.buildActivity(Addstory_activity.class).setup().get();
        add.findViewById(R.id.image_btn).performClick();
        // The image button starts the picker for a result; taking that request lets the test
        // answer it the way the picker would.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(ImagesSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>(Collections.singletonList(
                TestSupport.picture("story" + System.nanoTime() + ".jpg").getPath()));
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selector_results", chosen));
        // The preview shows only after the picked path was taken in, so this checks the result was
        // handled before posting.
        assertEquals(View.VISIBLE, add.findViewById(R.id.imagesend).getVisibility());
        int before = count(userId);
        // Taken before posting, so waiting for the toast count to grow waits for the post's
        // answer, success or failure alike; the count check after it tells which.
        int toasts = ShadowToast.shownToastCount();
        add.findViewById(R.id.post_ll).performClick();
        TestSupport.waitUntil("the story's answer", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(before + 1, count(userId));
        return add;
    }

    /** Adds a story with a video, its path kept as PostVideoActivity keeps it. */
    private static void addVideo(String name) throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        clip.getParentFile().mkdirs();
        // The file holds just its name's bytes; all the post needs is a file at the path handed to
        // the app.
        Files.write(clip.toPath(), name.getBytes());
        Addstory_activity add = Robolectric.buildActivity(Addstory_activity.class).setup().get();
        add.findViewById(R.id.vieo_btn).performClick();
        new Prefmanager(add).setvideopath(clip.getPath());
        int toasts = ShadowToast.shownToastCount();
        add.findViewById(R.id.post_ll).performClick();
        // Unlike addStory, this does not check that the story count grew; callers read the content
        // list afterwards.
        TestSupport.waitUntil("the video story's answer", () -> ShadowToast.shownToastCount() > toasts);
    }

    private static Activity_storyview open(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_storyview.class)
                .putExtra("UserID", userId).putExtra("name", "Owner").putExtra("imgurl", "");
        Activity_storyview viewer = Robolectric.buildActivity(Activity_storyview.class, intent).setup().get();
        ViewGroup bars = viewer.findViewById(R.id.ActivityStory_storiesProgrsssView);
        // The bars appear once the stories have loaded, and the video test expects one bar per
        // story, so a returned viewer holds its content.
        frames("the stories' bars", () -> bars.getChildCount() > 0);
        return viewer;
    }

    /** waitUntil, drawing a frame each time: with the choreographer paused, a shown dialog's layout holds the queue. */
    private static void frames(String what, BooleanSupplier done) {
        TestSupport.waitUntil(what, () -> {
            // Each pass moves the clock 16 ms, about one frame at 60 frames a second, so callbacks
            // held back by the paused choreographer get to run; waitUntil's own idle then runs
            // what fell due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return done.getAsBoolean();
        });
    }

    @Test
    public void addedStoryIsKeptAndOpensWithItsImage() throws Exception {
        String me = TestSupport.signIn("Story Adder");
        Addstory_activity add = addStory(me);
        assertFalse("Something went wrong !".equals(TestSupport.latestToast()));
        // Moves the looper's clock a full second, so work the activity posted with a delay after
        // posting, such as starting MainActivity, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertTrue(add.isFinishing());
        // The story just added is this user's only one, so it is content item 0.
        assertEquals("image", storiesOf(me).getJSONArray("content").getJSONObject(0).getString("type"));
        ImageView image = open(me).findViewById(R.id.ActivityStory_image);
        TestSupport.waitUntil("the story's image", () -> image.getDrawable() != null);
    }

    @Test
    public void storiesPlayInTurnAndTheOwnerDeletesOne() throws Exception {
        String owner = TestSupport.signIn("Story Owner");
        addStory(owner);
        addStory(owner);

        ShadowChoreographer.setPaused(true); // else each idle runs the bars' animations to their end
        Activity_storyview viewer = open(owner);
        // Skipping the first story leaves the second and last one playing, so the viewer must not
        // finish yet.
        viewer.findViewById(R.id.ActivityStory_skip).performClick();
        assertFalse(viewer.isFinishing());
        for (int ms = 0; ms < 5200; ms += 100) { // the last story plays its 5 s, frame by frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // 52 steps of 100 ms move the clock 5.2 s, 0.2 s past the last story's 5 s, so the viewer
        // must have finished by now.
        assertTrue("finishes after the last story", viewer.isFinishing());

        // The id of the first story, the one a newly opened viewer starts on, is kept to prove
        // that delete removes the story on screen.
        String shown = storiesOf(owner).getJSONArray("content").getJSONObject(0).getString("id");
        Activity_storyview own = open(owner);
        View edit = own.findViewById(R.id.edit_icon);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the delete item, in place of a tap on the
        // menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.story_delete));
        // Two stories were added, so one left means the delete reached the backend.
        TestSupport.waitUntil("the story deleted", () -> count(owner) == 1);
        assertNotEquals("the story shown is the one deleted", shown,
                storiesOf(owner).getJSONArray("content").getJSONObject(0).getString("id"));
        frames("the delete answer", () -> "You have succesfully deleted story".equals(TestSupport.latestToast()));
        assertTrue(own.isFinishing());

        // Signing in another user replaces the stored ID, so the owner's stories now open for a
        // guest, who gets no edit icon.
        TestSupport.signIn("Story Guest");
        assertEquals(View.GONE, open(owner).findViewById(R.id.edit_icon).getVisibility());
    }

    @Test
    public void videoStoriesTakeTheirTurnsAfterTheImage() throws Exception {
        String owner = TestSupport.signIn("Video Owner");
        addStory(owner);
        addVideo("reef.mp4");
        addVideo("wreck.mp4");
        // Read after all three posts; the loop below expects item i to be the story shown after i
        // skips.
        JSONArray content = storiesOf(owner).getJSONArray("content");

        ShadowChoreographer.setPaused(true);
        Activity_storyview viewer = open(owner);
        assertEquals(3, ((ViewGroup) viewer.findViewById(R.id.ActivityStory_storiesProgrsssView)).getChildCount());
        VideoView video = viewer.findViewById(R.id.full_screen_video);
        // The first story is the image, so the video view stays hidden until a skip reaches a
        // video.
        assertEquals(View.GONE, video.getVisibility());
        for (int i = 1; i <= 2; i++) {
            viewer.findViewById(R.id.ActivityStory_skip).performClick();
            assertEquals(View.VISIBLE, video.getVisibility());
            // The expected URI is the fixed host prefix followed by the url path the backend
            // stored for that story.
            assertEquals("http://stories.example" + content.getJSONObject(i).getString("url"),
                    shadowOf(video).getVideoURIString());
        }
    }

    @Test
    public void postingWithNothingChosenIsRefused() {
        String me = TestSupport.signIn("Story Idler");
        Addstory_activity add = Robolectric.buildActivity(Addstory_activity.class).setup().get();
        add.findViewById(R.id.post_ll).performClick();
        assertEquals("Please select image or video!!", TestSupport.latestToast());
        // Nothing was posted, so the new user has no AllStory entry and count gives 0.
        assertEquals(0, count(me));
    }
}
