/*
 * Robolectric tests of the feed on the main screen, run against the backend that TestSupport
 * starts before each test. Users sign in, and posts, stories and uploads are made through direct
 * backend calls (post, upload); then MainActivity is built and its list, story row and bottom
 * sheet are driven by clicks. The helpers item, text and click read the screen, and item advances
 * the paused main looper by one 50 ms frame before each lookup so rows get laid out and timed work
 * runs. The field main must be set, by feed or by a test, before click or sheet use it.
 */
package com.renrenor.keepdiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.renrenor.keepdiving.Bottomsheet.BottomSheetDialog;
import com.renrenor.keepdiving.activity.*;
import com.renrenor.keepdiving.prefmanager.Prefmanager;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Reassigned each time a fresh MainActivity is built, so click and sheet act on the most
     * recently built screen.
     */
    private MainActivity main;

    @Before
    public void backend() {
        // Runs before each test, so every backend call and every screen built in the test has a
        // backend to answer it.
        TestSupport.startBackend();
    }

    private static String post(String userId, String text) throws Exception {
        // Creates a post at location Reef through ManageArticle AddNew and reads the new article's
        // ID from data.Obj.ID; a reply without that path makes the test fail with an exception.
        return TestSupport.call("ManageArticle", "Mode", "AddNew", "UserID", userId, "Description", text,
                "Location", "Reef").getJSONObject("data").getJSONObject("Obj").getString("ID");
    }

    /** A post (or, through ManageStory AddStory, a story) with one file; its text is the file's field name. */
    private static void upload(String api, String mode, String userId, String field, File file) throws Exception {
        // Putting a File into RequestParams makes that field a file part of a multipart request.
        // SyncHttpClient posts on the calling thread and returns only after the reply, so the post
        // or story exists before the caller signs in the next user; the reply's content isn't
        // checked.
        RequestParams params = new RequestParams();
        params.put("Mode", mode);
        params.put("UserID", userId);
        params.put("Description", field);
        params.put(field, file);
        new SyncHttpClient().post("http://api.backend.example/api/" + api, params, new JsonHttpResponseHandler());
    }

    private static JSONObject first(String viewer) {
        // Asks for page 1 of the UserFeed as seen by viewer and returns its first entry; an empty
        // data array gives null instead of an exception.
        return TestSupport.call("GetArticle", "Mode", "UserFeed", "UserID", viewer, "PageNo", "1")
                .optJSONArray("data").optJSONObject(0);
    }

    /** The main screen's feed, once its newest post shows the text. */
    private RecyclerView feed(String newest) {
        // setup() runs the activity through create, start and resume; the wait on row 0's
        // description is how the test knows the first page has arrived and been laid out.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.home_rv);
        TestSupport.waitUntil("the feed", () -> text(list, 0, R.id.descriptiontext).equals(newest));
        return list;
    }

    /** Moves the clock on: a frame lays lists out; Picasso's and the player's threads run their timed work. */
    private static boolean frame() {
        // Advances the paused main looper's clock by 50 ms, running everything posted up to then;
        // returns true so it can lead an && chain in a wait condition, as in frame() &&
        // image.getDrawable() != null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    private static View item(RecyclerView list, int position) {
        frame();
        // Gives null while the row isn't laid out, e.g. position 10 right after
        // scrollToPosition(10) and before a frame, so callers must allow for null.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        View item = item(list, position);
        TextView view = item == null ? null : item.findViewById(id);
        // A missing row or view reads as the empty string, so wait conditions compare with equals
        // without null checks, and isEmpty() marks a row not yet shown.
        return view == null ? "" : view.getText().toString();
    }

    private Intent click(RecyclerView list, int id) {
        // Row 0 must already be laid out; the result is the next Intent MainActivity started, or
        // null if the click started none.
        item(list, 0).findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void feedShowsOthersPostsAndPagesOn() throws Exception {
        String author = TestSupport.signIn("Feed Author");
        // Eleven posts by one user read by another: the first page holds 10, newest first,
        // followed by the loading row.
        for (int i = 1; i <= 11; i++) {
            post(author, "dive " + i);
        }
        TestSupport.signIn("Feed Reader");
        RecyclerView list = feed("dive 11");
        assertEquals("Feed Author", text(list, 0, R.id.nametext));
        // The date line ends with the post's location, so ", Reef" comes from the Location that
        // post sends.
        assertTrue(text(list, 0, R.id.datetext).endsWith(", Reef"));
        assertEquals(11, list.getAdapter().getItemCount()); // a page of 10 and the loading row
        list.scrollToPosition(10);
        // Row 10 first held the loading row; once page 2 arrives it holds dive 1, the oldest of
        // the eleven.
        TestSupport.waitUntil("the next page", () -> text(list, 10, R.id.descriptiontext).equals("dive 1"));
        // The count is re-read on each try because more rows may arrive. A loading row has no
        // description, so a non-empty last description means the list ends on a real post.
        TestSupport.waitUntil("the end, without a loading row", () -> {
            int last = list.getAdapter().getItemCount() - 1;
            list.scrollToPosition(last);
            return !text(list, last, R.id.descriptiontext).isEmpty();
        });
    }

    @Test
    public void headerOpensCreateStoryAndAPersonsStories() throws Exception {
        String teller = TestSupport.signIn("Story Teller");
        // The story is added by one user and seen by another, so the story row shows the teller's
        // entry.
        upload("ManageStory", "AddStory", teller, "ImagesStr", TestSupport.picture("story.jpg"));
        TestSupport.signIn("Story Reader");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout row = main.findViewById(R.id.story_ll);
        // The story row fills in after a backend answer, so the test waits for its first child
        // before reading the name.
        TestSupport.waitUntil("the story row", () -> row.getChildCount() > 0);
        assertEquals("Story Teller", ((TextView) row.getChildAt(0).findViewById(R.id.story_name)).getText().toString());
        row.getChildAt(0).performClick();
        Intent stories = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_storyview.class.getName(), stories.getComponent().getClassName());
        assertEquals(teller, stories.getStringExtra("UserID"));
        assertEquals("Story Teller", stories.getStringExtra("name"));
        // The image extra must equal the teller's ProfilePic as GetCitizen UserAll reports it.
        assertEquals(TestSupport.call("GetCitizen", "Mode", "UserAll", "ID", teller).getJSONArray("data")
                .getJSONObject(0).getString("ProfilePic"), stories.getStringExtra("imgurl"));
        // The create-post and add-story buttons start their activities at once, with no backend
        // wait.
        main.findViewById(R.id.create_post_btn).performClick();
        assertEquals(Create_postactivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.add_story_btn).performClick();
        assertEquals(Addstory_activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void likeAndUnlikeChangeTheCount() throws Exception {
        post(TestSupport.signIn("Liked Author"), "like me");
        String reader = TestSupport.signIn("Liker");
        RecyclerView list = feed("like me");
        // The count text changes on the click itself, before the backend confirms, so it's
        // asserted without waiting; the backend's UpVote is then polled through first(reader).
        item(list, 0).findViewById(R.id.linear_like).performClick();
        assertEquals("1 Like", text(list, 0, R.id.liketv));
        TestSupport.waitUntil("the like kept", () -> first(reader).optString("UpVote").equals("1"));
        // IsLike is given per viewer, so reading the feed as reader shows 1 after the like.
        assertEquals("1", first(reader).getString("IsLike"));
        // A second click on the same row undoes the like on screen and on the backend.
        item(list, 0).findViewById(R.id.linear_like).performClick();
        assertEquals("0 Like", text(list, 0, R.id.liketv));
        TestSupport.waitUntil("the like removed", () -> first(reader).optString("UpVote").equals("0"));
    }

    @Test
    public void commentAddedShowsInTheList() throws Exception {
        String id = post(TestSupport.signIn("Commented Author"), "say something");
        TestSupport.signIn("Commenter");
        Intent comments = click(feed("say something"), R.id.commentsll);
        // The comments screen gets the article's ID under Articleid, the same ID that post
        // returned.
        assertEquals(id, comments.getStringExtra("Articleid"));
        Comments_activity screen = Robolectric.buildActivity(Comments_activity.class, comments).setup().get();
        ListView listView = screen.findViewById(R.id.comments_lv);
        // The adapter is set once the comments answer arrives, even with no comments, which marks
        // the screen as loaded before sending.
        TestSupport.waitUntil("no comments", () -> listView.getAdapter() != null);
        // Sending with the box empty only shows a toast and adds nothing.
        screen.findViewById(R.id.send_btn).performClick();
        TestSupport.waitUntil("the empty comment refused", () -> "Comment is empty".equals(TestSupport.latestToast()));
        ((EditText) screen.findViewById(R.id.comment_et)).setText("Nice dive");
        screen.findViewById(R.id.send_btn).performClick();
        // After sending, the list reloads with one entry, a Map whose Comment and Name keys hold
        // the text and the commenter's name.
        TestSupport.waitUntil("the comment", () -> listView.getAdapter().getCount() == 1);
        assertEquals("Nice dive", ((Map<?, ?>) listView.getAdapter().getItem(0)).get("Comment"));
        assertEquals("Commenter", ((Map<?, ?>) listView.getAdapter().getItem(0)).get("Name"));
    }

    @Test
    public void shareOffersTheAppsLink() throws Exception {
        post(TestSupport.signIn("Shared Author"), "share me");
        TestSupport.signIn("Sharer");
        Intent chooser = click(feed("share me"), R.id.linear_share);
        // Sharing starts a chooser that wraps the real intent in EXTRA_INTENT; the wrapped
        // intent's text carries the app's store page address.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id="));
    }

    @Test
    public void onlyTheOwnerDeletesThroughTheSheet() throws Exception {
        String owner = TestSupport.signIn("Deleting Owner");
        String id = post(owner, "delete me");
        TestSupport.signIn("Other Reader");
        // For a reader who doesn't own the post, the sheet opens with both its delete and edit
        // rows hidden.
        item(feed("delete me"), 0).findViewById(R.id.edit_icon).performClick();
        View sheet = sheet();
        assertEquals(View.GONE, sheet.findViewById(R.id.delete_post_layout).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.edit_post_layout).getVisibility());

        // Storing the owner's ID as the signed-in user and building a new MainActivity makes the
        // same post show as the viewer's own.
        new Prefmanager(RuntimeEnvironment.getApplication()).setID(owner);
        RecyclerView list = feed("delete me");
        item(list, 0).findViewById(R.id.edit_icon).performClick();
        sheet().findViewById(R.id.delete_post_layout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finds the sheet among the activity's fragments, as sheet() does, and dismisses it while
        // the delete request is still out.
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetDialog) {
                ((BottomSheetDialog) f).dismiss(); // closed before the answer comes
            }
        }
        // The backend stops returning the post first for the owner; then the screen's RecyclerView
        // is replaced, which the test tells apart from the old list by identity.
        TestSupport.waitUntil("the post gone", () -> !first(owner).optString("ID").equals(id));
        TestSupport.waitUntil("the feed reloaded", () -> main.findViewById(R.id.home_rv) != list
                && !text(main.findViewById(R.id.home_rv), 0, R.id.descriptiontext).isEmpty());
        // The reloaded feed's top post is no longer the deleted one.
        assertTrue(!text(main.findViewById(R.id.home_rv), 0, R.id.descriptiontext).equals("delete me"));
    }

    private View sheet() {
        // Idling commits the fragment transaction that shows the sheet; the first
        // BottomSheetDialog fragment's view is returned, and with none the test fails.
        shadowOf(Looper.getMainLooper()).idle();
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetDialog) {
                return ((BottomSheetDialog) f).getView();
            }
        }
        throw new AssertionError("no sheet");
    }

    @Test
    public void searchListsPeopleWhoseNameHoldsTheText() throws Exception {
        // Two people are signed up, so the search has at least these two names to choose between.
        TestSupport.signIn("Tane Deep");
        TestSupport.signIn("Mele Coral");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.search_btn).performClick();
        Activity_search search = Robolectric.buildActivity(Activity_search.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText text = search.findViewById(R.id.text_search);
        RecyclerView list = search.findViewById(R.id.search_rv);
        text.setText("mele");
        text.setText("mele c"); // typed on before the first answer: the two answers overlap
        // Only Mele Coral holds "mele c"; the lowercase query still matches the capitalised name.
        TestSupport.waitUntil("Mele only", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                && item(list, 0) != null);
        // Two more seconds of wall clock let the answer to "mele" arrive too. The list must still
        // hold the one row from "mele c", so a late answer to the older text doesn't replace the
        // newer one.
        long settled = System.currentTimeMillis() + 2000;
        TestSupport.waitUntil("both answers", () -> System.currentTimeMillis() > settled);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Mele Coral", ((TextView) item(list, 0).findViewById(R.id.name_tv)).getText().toString());
        // Clearing the text lists every person, counted from GetCitizen UserAll.
        text.setText("");
        int people = TestSupport.call("GetCitizen", "Mode", "UserAll").getJSONArray("data").length();
        TestSupport.waitUntil("everyone", () -> list.getAdapter().getItemCount() == people);
    }

    @Test
    public void imageOpensFullImageAndVideoOpensPlayer() throws Exception {
        String author = TestSupport.signIn("Media Author");
        // An upload's description is its field name, so feed("ImagesStr") waits for this post to
        // be newest.
        upload("ManageArticle", "AddNew", author, "ImagesStr", TestSupport.picture("feed.jpg"));
        TestSupport.signIn("Viewer");
        Intent full = click(feed("ImagesStr"), R.id.image);
        assertEquals(Full_imageactivity.class.getName(), full.getComponent().getClassName());
        // The image extra is a full address on the app server, not a bare file name.
        assertTrue(full.getStringExtra("Image").startsWith("http://app-server.example/"));
        ImageView image = Robolectric.buildActivity(Full_imageactivity.class, full).setup().get().findViewById(R.id.full_image);
        // Each try runs a frame first, so Picasso's timed hand-off happens before the drawable is
        // checked.
        TestSupport.waitUntil("the image", () -> frame() && image.getDrawable() != null);

        // A picture saved under an .mp4 name is posted as a video, so the player gets a stream it
        // can't play and shows its error dialog.
        File notAVideo = TestSupport.picture("clip.mp4");
        upload("ManageArticle", "AddNew", author, "VideosStr", notAVideo);
        Intent play = click(feed("VideosStr"), R.id.image_play);
        assertEquals(Playlive.class.getName(), play.getComponent().getClassName());
        Robolectric.buildActivity(Playlive.class, play).setup();
        // Each try advances a frame so the player's threads run, then checks the latest alert's
        // title.
        TestSupport.waitUntil("the error dialog", () -> frame() && ShadowAlertDialog.getLatestAlertDialog() != null
                && "Could not able to stream video".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }
}
