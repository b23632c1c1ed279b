/*
 * Plays one user's stories full screen. The launching Intent gives the user's ID, name and avatar
 * path, storyview() fetches that user's stories, and StoriesProgressView times each one and calls
 * onNext, onPrev and onComplete. images holds every story URL in play order, storyids holds the
 * server ID at the same index, and videos holds only the video URLs so showvideo can tell the two
 * kinds apart. counter is the shared index into these lists: the progress callbacks move it and
 * deletestorybyid reads it. Tapping the side areas steps back or forward, and holding pauses the
 * timer.
 */
package com.renrenor.keepdiving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the progress view's listener only in storyview's success path, so the
 * callbacks below fire only after a fetch that kept at least one story.
 */
public class Activity_storyview extends AppCompatActivity implements StoriesProgressView.StoriesListener {

    private static final String TAG = "StoryActivity";

    private StoriesProgressView storiesProgressView;
    ImageView image, story_photo, story_delete;
    ProgressDialog progressDialog;
    RelativeLayout r_seen;
    TextView story_username, seen_number;
    private String UserId, name, imgurl;
    String viewcount;
    VideoView full_screen_video;
    /**
     * Index of the story on screen into images and storyids; starts at 0 and is changed only by
     * onNext and onPrev.
     */
    int counter = 0;
    /**
     * Time of the last ACTION_DOWN on a tap area, compared with limit in milliseconds on release
     * to tell a hold from a tap.
     */
    long pressTime = 0L;
    long limit = 500L;
    /**
     * Every story URL in play order, videos included, each prefixed with the server host.
     */
    List<String> images = new ArrayList<>();
    Prefmanager prefmanager;
    private long mCurrentMillis;
    /**
     * Server ID of each story, kept at the same index as its URL in images so counter selects
     * both.
     */
    ArrayList<String> storyids = new ArrayList<>();
    /**
     * Video URLs only; an entry of images is shown as a video when it also appears here.
     */
    ArrayList<String> videos = new ArrayList<>();
    private ImageView edit_icon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stories);

        storiesProgressView = findViewById(R.id.ActivityStory_storiesProgrsssView);

        image = findViewById(R.id.ActivityStory_image);

        story_photo = findViewById(R.id.ActivityStory_story_photo);
        story_username = findViewById(R.id.ActivityStory_story_username);
        r_seen = findViewById(R.id.ActivityStory_r_seen);
        seen_number = findViewById(R.id.ActivityStory_seen_number);
        story_delete = findViewById(R.id.ActivityStory_story_delete);
        full_screen_video = findViewById(R.id.full_screen_video);
        progressDialog = new ProgressDialog(this);

        r_seen.setVisibility(View.GONE);
        story_delete.setVisibility(View.GONE);

        // The Intent must carry a UserID extra, because equals is called on it below in the owner
        // check.
        UserId = getIntent().getStringExtra("UserID");
        Log.d("fdkjfdhfk", UserId);
        name = getIntent().getStringExtra("name");
        imgurl = getIntent().getStringExtra("imgurl");
        story_username.setText(name);
        // The avatar path arrives relative to the server host, which is prefixed here.
        Picasso.get().load("http://stories.example" + imgurl).into(story_photo);

        prefmanager = new Prefmanager(this);
        edit_icon = findViewById(R.id.edit_icon);

        // The delete menu is offered only when the viewed stories belong to the user ID stored in
        // Prefmanager.
        if (UserId.equals(prefmanager.getID())) {
            edit_icon.setVisibility(View.VISIBLE);

        } else {
            edit_icon.setVisibility(View.GONE);
        }
        edit_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(Activity_storyview.this, edit_icon);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.poupup_menu, popup.getMenu());

                // Any item of the popup menu deletes the story on screen; the chosen item is not
                // inspected.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        deletestorybyid();
                        return true;
                    }
                });
                popup.show();

            }
        });

        // bind reverse view
        View reverse = findViewById(R.id.ActivityStory_reverse);
        // A plain tap steps back one story; the touch listener below decides whether a hold
        // suppresses this click.
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesProgressView.reverse();
            }
        });
        reverse.setOnTouchListener(onTouchListener);

        // Starts the asynchronous fetch; the progress view has no count or listener until its
        // success callback sets them.
        storyview();


        // bind skip view
        View skip = findViewById(R.id.ActivityStory_skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    storiesProgressView.skip();
                } catch (IndexOutOfBoundsException e) {

                }
            }
        });
        skip.setOnTouchListener(onTouchListener);

    }

    /**
     * Advances counter first, then loads that entry. With images [a, b] and counter 0, onNext
     * shows b and leaves counter at 1. When any video is among the stories, showvideo then picks
     * the view for the new entry.
     */
    @Override
    public void onNext() {

        try {
            Glide.with(getApplicationContext())
                    .load(images.get(++counter))
                    .into(image);

            if (videos.size() > 0) {
                showvideo();
            }

        } catch (IndexOutOfBoundsException e) {

        }
    }

    @Override
    public void onPrev() {
        try {
            // At the first story there is nothing before it, so counter never goes below 0.
            if ((counter - 1) < 0) return;

            Glide.with(getApplicationContext())
                    .load(images.get(--counter))
                    .into(image);

            if (videos.size() > 0) {
                showvideo();
            }


        } catch (IndexOutOfBoundsException e) {

        }

    }

    /** Shows the story at counter in the video view when it is a video, else in the image view. */
    private void showvideo() {
        // The kind is decided by matching the URL string, so a story counts as a video exactly
        // when its URL was also added to videos.
        boolean video = videos.contains(images.get(counter));
        image.setVisibility(video ? View.GONE : View.VISIBLE);
        full_screen_video.setVisibility(video ? View.VISIBLE : View.GONE);
        if (video) {
            full_screen_video.setVideoURI(Uri.parse(images.get(counter)));
            full_screen_video.start();
        }
    }

    /**
     * Reaching the end of the last story closes the viewer.
     */
    @Override
    public void onComplete() {
        finish();
    }

    @Override
    protected void onDestroy() {

        try {
            storiesProgressView.destroy();
        } catch (IndexOutOfBoundsException e) {

        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        try {
            // The progress timer is paused, resumed and released along with the activity, so it
            // does not advance while the screen is hidden.
            storiesProgressView.pause();
        } catch (IndexOutOfBoundsException e) {

        }

        super.onPause();
    }

    @Override
    protected void onResume() {

        try {
            storiesProgressView.resume();
        } catch (IndexOutOfBoundsException e) {

        }
        super.onResume();
    }

    /**
     * Shared by the back and skip areas: a press pauses the timer and a release resumes it. With
     * limit 500, a release 300 ms after the press returns false and the click steps the story; a
     * release after 800 ms returns true.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressTime = System.currentTimeMillis();
                    try {
                        storiesProgressView.pause();
                    } catch (IndexOutOfBoundsException e) {

                    }
                    // Returning false lets the view go on to its own click handling.
                    return false;


                case MotionEvent.ACTION_UP:
                    long now = System.currentTimeMillis();
                    try {
                        storiesProgressView.resume();
                    } catch (IndexOutOfBoundsException e) {

                    }
                    // a long press consumes the event so the click is not fired
                    return limit < now - pressTime;

            }

            // Other actions, such as moves or cancels, pass through untouched; a cancel leaves the
            // timer paused until the next release or onResume.
            return false;
        }
    };

    /**
     * Asks the server to delete the story on screen for the user ID in Prefmanager, and blocks the
     * screen with a non-cancelable dialog until one of the callbacks dismisses it.
     */
    private void deletestorybyid() {
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestParams params = new RequestParams();
        params.put("Mode", "DeleteByID");

        // Only the index equal to counter supplies the ID; if counter is past the end of the list,
        // no ID is sent.
        for (int i = 0; i < storyids.size(); i++) {
            if (i == counter) params.put("ID", storyids.get(i)); // the story shown
            Log.d("Idbefore", storyids.get(i));

        }

        // This is the Prefmanager user rather than the viewed UserId; the owner check in onCreate
        // makes the two equal whenever the menu can be shown.
        params.put("UserID", prefmanager.getID());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://stories.example/api/ManageStory", params, new JsonHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("msg", "" + response);
                progressDialog.dismiss();
                try {
                    JSONObject res = new JSONObject(String.valueOf(response));
                    Log.d("dsjfhdkjfd", String.valueOf(response));
                    String st = res.getString("status");

                    // Success returns to MainActivity and closes this viewer; any other status, or
                    // a body without status, only shows an error toast.
                    if (st.equals("200")) {
                        Toast.makeText(Activity_storyview.this, "You have succesfully deleted story", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(Activity_storyview.this, MainActivity.class);
                        startActivity(i);

                        finish();
                    } else {
                        Toast.makeText(Activity_storyview.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Activity_storyview.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String throwable, Throwable t) {
                Log.e("msg", "" + statusCode);
                progressDialog.dismiss();
                Toast.makeText(Activity_storyview.this, "Something went wrong !", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The JSON failure variant forwards to the string one, so both failure kinds
                // dismiss the dialog and show the same toast.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

        });

    }



    /**
     * Fetches the stories of UserId, fills images, storyids and videos from the entries whose
     * UserID matches, then sizes and starts the progress view.
     */
    private void storyview() {


        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        // Emptied so that a new fetch does not append to the previous one.
        images.clear();
        storyids.clear();

        RequestParams params = new RequestParams();
        params.put("UserID", UserId);
        params.put("Mode", "UserStory");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://stories.example/api/GetStory", params, new JsonHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("msgsdddf", "" + response);
                progressDialog.dismiss();
                try {
                    JSONObject res = new JSONObject(String.valueOf(response));
                    Log.d("response_story", String.valueOf(response));
                    String st = res.getString("status");
                    // Only status "200" fills the lists; any other status leaves them empty and no
                    // stories start.
                    if (st.equals("200")) {
                        JSONArray data1 = res.getJSONArray("data");
                        for (int i = 0; i < data1.length(); i++) {


                            JSONObject jsonObject = data1.getJSONObject(i);
                            // Each data entry holds its stories under content. The UserID test
                            // below is made on that outer entry, so all of an entry's items are
                            // either kept or skipped together.
                            JSONArray jsonArray = jsonObject.getJSONArray("content");

                            for (int j = 0; j < jsonArray.length(); j++) {

                                JSONObject jsonObject2 = jsonArray.getJSONObject(j);
                                if (UserId.equals(jsonObject.getString("UserID"))) {

                                    if (jsonObject2.getString("type").equals("image")) {

                                        images.add("http://stories.example" + jsonObject2.getString("url"));

                                        Log.d("kjhdfskjdfsh", String.valueOf(images));
                                        // Shows the entry at counter, which is 0 during this first
                                        // load, so it is the first story.
                                        Picasso.get().load(images.get(counter)).into(image);
                                        image.setVisibility(View.VISIBLE);
                                        full_screen_video.setVisibility(View.GONE);

                                        storyids.add(jsonObject2.getString("id"));
                                        Log.d("dbjhfd", String.valueOf(storyids));

                                    } else if (jsonObject2.getString("type").equals("video")) {
                                        videos.add("http://stories.example" + jsonObject2.getString("url"));
                                        images.add(videos.get(videos.size() - 1)); // each story, image or video, in turn

                                        full_screen_video.setVisibility(View.VISIBLE);
                                        image.setVisibility(View.GONE);
                                        storyids.add(jsonObject2.getString("id"));
                                        Uri myUri = Uri.parse(videos.get(counter));
                                        Log.d("sahkjadha", String.valueOf(myUri));

                                        full_screen_video.setVideoURI(myUri);
                                        full_screen_video.setMediaController(null);

                                        full_screen_video.requestFocus();
                                        full_screen_video.start();


                                    }
                                    // This block runs after every kept item and restarts the timer
                                    // each time. The last pass sets the count to images.size(),
                                    // giving one bar per story, each lasting 5000 ms.
                                    try {


                                        storiesProgressView.setStoriesCount(jsonObject.length()); // <- set stories
                                        storiesProgressView.startStories();

                                        storiesProgressView.setStoriesCount(images.size()); // <- set stories
                                        storiesProgressView.setStoryDuration(5000L);

                                        storiesProgressView.setStoriesListener(Activity_storyview.this); // <- set listener
                                        storiesProgressView.startStories();

                                    } catch (IndexOutOfBoundsException e) {

                                    }

                                }

                            }

                        }
                        // After the loop, switches to the video view when the story at counter is
                        // a video.
                        if (videos.size() > 0) showvideo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Activity_storyview.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String throwable, Throwable t) {
                // On a network or HTTP failure the dialog closes and a toast shows; no stories
                // start, so the screen stays until the user leaves.
                Log.e("msg", "" + statusCode);
                progressDialog.dismiss();
                Toast.makeText(Activity_storyview.this, "Something went wrong !", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

        });


    }

}
