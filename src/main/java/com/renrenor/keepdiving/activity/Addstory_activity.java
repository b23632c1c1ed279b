/*
 * Lets the user post one new story: either a single picked image, or a video whose file path is
 * read from Prefmanager. Picking an image goes through ImagesSelectorActivity and
 * onActivityResult, which store the paths in mResults and record them in sb. A non-empty sb later
 * routes the post button to uploadimage instead of uploadvideo. Both uploads send a multipart
 * AddStory request with the Prefmanager user ID, then show the server's status_message and return
 * to MainActivity one second later.
 */
package com.renrenor.keepdiving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Addstory_activity extends AppCompatActivity {
    private Button vieo_btn, image_btn;
    private ImageView imagesend, back_btn;
    /**
     * Set to 1 when the image or video button is tapped; they only gate the post button and never
     * return to 0.
     */
    private int image_chosen = 0, video_chosen = 0;
    private String url = "http://stories.example/api/ManageStory";
    /**
     * Tags the selector request so that onActivityResult handles only its result.
     */
    private static final int REQUEST_CODE = 732;
    /**
     * Paths returned by the image selector; also passed back to it as the initial selection.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    File myFile;
    private LinearLayout post_ll;
    ProgressDialog progressDialog;
    Prefmanager prefmanager;
    /**
     * One line with the count of picked images, then one line per path. It stays empty until an
     * image is picked, so its emptiness marks the video route.
     */
    StringBuilder sb = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_story);
        vieo_btn = findViewById(R.id.vieo_btn);
        image_btn = findViewById(R.id.image_btn);
        imagesend = findViewById(R.id.imagesend);
        post_ll = findViewById(R.id.post_ll);
        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        post_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button has been tapped yet, so there is nothing to post.
                if (image_chosen == 0 && video_chosen == 0) {
                    Toast.makeText(Addstory_activity.this, "Please select image or video!!", Toast.LENGTH_LONG).show();

                } else {
                    // An image result in sb takes precedence, even if the video button was also
                    // tapped later.
                    if (!sb.toString().isEmpty()) {
                        try {
                            uploadimage();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The upload methods show the dialog before they can throw, so it is
                            // closed here when they fail.
                            progressDialog.dismiss();
                            Toast.makeText(Addstory_activity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        try {
                            uploadvideo();
                        } catch (IOException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(Addstory_activity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        progressDialog = new ProgressDialog(this);
        prefmanager = new Prefmanager(this);

        image_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_chosen = 1;

                Intent intent = new Intent(Addstory_activity.this, ImagesSelectorActivity.class);
                // At most one image may be picked, and the camera is offered alongside the
                // gallery.
                intent.putExtra("selector_max_image_number", 1);
                intent.putExtra("selector_min_image_size", 100000);
                intent.putExtra("selector_show_camera", true);
                intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
                startActivityForResult(intent, REQUEST_CODE);


            }
        });

        vieo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the check, so a tap after an image was picked still sets
                // video_chosen, while sb keeps the post on the image route.
                video_chosen = 1;
                try {
                    if (!sb.toString().isEmpty()) {
                        Snackbar.make(view, "You have already choose image..", Snackbar.LENGTH_LONG).show();
                    } else {
                        startActivity(new Intent(Addstory_activity.this, PostVideoActivity.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends every path in mResults as the ImagesStr file array with an empty VideosStr. The
     * non-cancelable dialog stays up until a callback or the caller's catch closes it.
     */
    private void uploadimage() throws IOException {
        progressDialog.setMessage("Uploading file");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("Mode", "AddStory");
        params.put("UserID", prefmanager.getID());
        params.put("VideosStr", "");
        List<File> storyFiles = new ArrayList<>();
        for (int i = 0; i < mResults.size(); i++) {
            myFile = new File(mResults.get(i));
            // Opening a path throws FileNotFoundException, an IOException, when the file is
            // missing, which stops the upload before any request is sent.
            FileInputStream fis = new FileInputStream(myFile);
            BitmapFactory.decodeStream(fis);
            fis.close();
            storyFiles.add(myFile.getAbsoluteFile());
        }
        params.put("ImagesStr", storyFiles.toArray(new File[storyFiles.size()]));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("image", "" + response);
                progressDialog.dismiss();
                try {
                    JSONObject res = new JSONObject(String.valueOf(response));
                    // If status_message is missing, this lookup throws before the redirect is
                    // scheduled, so the user stays here with the dialog already closed.
                    Toast.makeText(Addstory_activity.this, res.getString("status_message"), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(Addstory_activity.this, MainActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }, 1000);

                    // The data object is only checked for presence; if it is absent, the exception
                    // is printed and the redirect above still runs.
                    res.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String throwable, Throwable t) {
                Log.e("msg", "" + statusCode);
                progressDialog.dismiss();
                Toast.makeText(Addstory_activity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Forwards to the string variant so both failure kinds close the dialog and show a
                // toast.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    /**
     * Sends the file at the stored video path as VideosStr with an empty ImagesStr. A missing file
     * fails before the request and reaches the caller's catch.
     */
    private void uploadvideo() throws IOException {
        progressDialog.setMessage("Uploading file");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("Mode", "AddStory");
        params.put("UserID", prefmanager.getID());
        try {
            params.put("VideosStr", new File(prefmanager.getvideopath()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e; // no story without its video
        }
        List<File> storyFiles = new ArrayList<>();
        for (int i = 0; i < mResults.size(); i++) {
            myFile = new File(mResults.get(i));
            FileInputStream fis = new FileInputStream(myFile);
            BitmapFactory.decodeStream(fis);
            fis.close();
            storyFiles.add(myFile.getAbsoluteFile());
        }
        params.put("ImagesStr", "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("video", "" + response);
                progressDialog.dismiss();
                prefmanager.setvideopath(""); // sent: the next story starts without it
                try {
                    JSONObject res = new JSONObject(String.valueOf(response));
                    Toast.makeText(Addstory_activity.this, res.getString("status_message"), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(Addstory_activity.this, MainActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }, 1000);
                    res.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String throwable, Throwable t) {
                Log.e("msg", "" + statusCode);
                progressDialog.dismiss();
                Toast.makeText(Addstory_activity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the image selector is handled; a cancelled pick leaves sb
        // unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            mResults = data.getStringArrayListExtra("selector_results");
            // Example: one picked file /a.jpg appends "1\n/a.jpg\n", which splits into ["1",
            // "/a.jpg"], so index 1 below is the first path.
            sb.append(mResults.size()).append("\n");
            for (String r : mResults) {
                sb.append(r).append("\n");
            }
            List<String> videoItemList = Arrays.asList(sb.toString().split("\n"));
            // Once an image is picked, both pick buttons are hidden and the post button is shown,
            // so the choice cannot change on this screen.
            imagesend.setVisibility(View.VISIBLE);
            post_ll.setVisibility(View.VISIBLE);
            vieo_btn.setVisibility(View.GONE);
            image_btn.setVisibility(View.GONE);
            try {
                // A bad or missing path only loses the preview; the error is printed and posting
                // stays available.
                imagesend.setImageURI(Uri.parse(videoItemList.get(1)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
