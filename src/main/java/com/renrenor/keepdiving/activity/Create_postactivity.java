/*
 * Composes a post with text, one picked image or a stored video, and the device's street address,
 * then sends it as a multipart POST and returns to MainActivity on success. onCreate wires the
 * views through getref, then resolves the location once through getLocation, so the address is
 * fixed before any upload. Picking an image fills mResults and sb in onActivityResult, and the
 * Post button reads sb to choose between uploadimage and uploadvideo. Both upload methods share
 * the same endpoint, dialog and response handling and differ only in the video field.
 */
package com.renrenor.keepdiving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.renrenor.keepdiving.service.LocationTrack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Create_postactivity extends AppCompatActivity {
    private ImageView back_btn;
    LinearLayout imagepostll, videopostll;
    private TextInputEditText text_write;
    private TextView post_tv;
    private ImageView imagesend;
    private CircleImageView profileimg;
    private TextView name_tv;
    ProgressDialog progressDialog;
    /**
     * Both uploadimage and uploadvideo post to this endpoint, with Mode set to AddNew.
     */
    private String url = "https://demo.backend.example/api/ManageArticle";
    Prefmanager prefmanager;
    File myFile;
    /**
     * Empty until an image-picker result arrives; after that it always holds a count line followed
     * by one path per line, so the Post button treats "non-empty" as "an image was chosen".
     */
    StringBuilder sb = new StringBuilder();
    /**
     * Paths returned by the image picker; it is only reassigned in onActivityResult, so it stays
     * an empty list when sb is empty.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    private ImageView videothumbnail;
    LocationTrack gpstracker;
    /**
     * Filled once in getLocation; both stay 0.0 when the tracker cannot get a location.
     */
    double latitude, longitude;
    /**
     * Sent as the Location field; it stays null when no location, no geocoder match or an
     * IOException occurs.
     */
    private String address;
    String videoFile;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";


    /**
     * Matched in onActivityResult so that only the image picker's result is read.
     */
    private static final int REQUEST_CODE = 732;

    /**
     * getref must run first so that prefmanager and the views exist before anything else uses
     * them.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_post);

        getref();
        getLocation();

    }

    /**
     * Reads one fix from LocationTrack and reverse-geocodes it to the first address line; when no
     * location is available, it shows the tracker's settings prompt instead and leaves latitude,
     * longitude and address unset.
     */
    public void getLocation() {

        gpstracker = new LocationTrack(Create_postactivity.this);

        if (gpstracker.canGetLocation()) {

            latitude = gpstracker.getLatitude();
            longitude = gpstracker.getLongitude();

            Log.d("nkjfd", String.valueOf(longitude));
            Log.d("sdfff", String.valueOf(latitude));


            Geocoder geocoder = new Geocoder(Create_postactivity.this, Locale.getDefault());
            try {
                // Asks for at most one match; getFromLocation does network or disk work and may
                // throw IOException, which is only logged here.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                // the geocoder may find no address for the position
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0).getAddressLine(0);
                    Log.d("fdfdfgf", address);
                }


            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            gpstracker.showSettingsAlert();
        }

    }


    public void getref() {
        back_btn = findViewById(R.id.back_btn);
        videopostll = findViewById(R.id.videopostll);
        imagepostll = findViewById(R.id.imagepostll);
        text_write = findViewById(R.id.text_write);
        post_tv = findViewById(R.id.post_tv);
        imagesend = findViewById(R.id.imagesend);
        profileimg = findViewById(R.id.profileimg);
        name_tv = findViewById(R.id.name_tv);
        videothumbnail = findViewById(R.id.videothumbnail);


        // Routes by sb: after any picker result, even one with zero images (sb is then "0\n"), the
        // image path is taken; with no picker result the video path is taken.
        post_tv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!sb.toString().isEmpty()) {
                    try {
                        uploadimage();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The dialog may already be showing when an image file fails to open
                        // inside the upload method, so it is dismissed here before the toast.
                        progressDialog.dismiss();
                        Toast.makeText(Create_postactivity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    try {
                        uploadvideo();
                    } catch (IOException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(Create_postactivity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Created here, after the listener above, which can only run on a later click, so the
        // dialog exists by then.
        progressDialog = new ProgressDialog(this);
        prefmanager = new Prefmanager(Create_postactivity.this);
        name_tv.setText(prefmanager.getName());

        imagepostll.setOnClickListener(new View.OnClickListener() {


            @Override public void onClick(View v) {

                // Caps the picker at one image and passes the current selection back in, so
                // reopening the picker keeps the earlier choice.
                Intent intent = new Intent(Create_postactivity.this, ImagesSelectorActivity.class);
                // max number of images to be selected
                intent.putExtra("selector_max_image_number", 1);
                // min size for image to be taken
                intent.putExtra("selector_min_image_size", 100000);
                // show camera or not
                intent.putExtra("selector_show_camera", true);
                // pass current selected images as the initial value
                intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
                // start the selector
                startActivityForResult(intent, REQUEST_CODE);


            }
        });

        videopostll.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                try {
                    // A post carries either an image or a video; once a picker result exists, the
                    // video screen is refused.
                    if (!sb.toString().isEmpty()) {
                        Snackbar.make(view, "You have already choose image..", Snackbar.LENGTH_LONG)
                                .show();

                    } else {
                        Intent intent = new Intent(Create_postactivity.this, PostVideoActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        // The stored picture name is appended to the backend host; the placeholder shows while it
        // loads or if it fails.
        String profilepic = prefmanager.getProfilePic();
        Picasso.get().load("http://demo.backend.example/" + profilepic).fit().centerCrop().placeholder(R.drawable.prflpic).into(profileimg);


    }

    /**
     * Requires a description, then shows a non-cancelable dialog and builds multipart params with
     * an empty VideosStr; the dialog is dismissed only by a response callback or, if a file fails
     * to open, by the caller's catch.
     */
    private void uploadimage() throws IOException {
        if (text_write.getText().toString().length() == 0) {
            text_write.setError("Require Field");

        } else {

            progressDialog.setMessage("Uploading file");
            progressDialog.setCancelable(false);
            progressDialog.show();
            RequestParams params = new RequestParams();

            params.put("Mode", "AddNew");
            params.put("UserID", prefmanager.getID());
            params.put("Description", text_write.getText().toString().trim());
            // May be null when getLocation found no address.
            params.put("Location", address);
            params.put("VideosStr", "");


            // Opening each path with FileInputStream makes a missing file throw
            // FileNotFoundException, which propagates to the Post button's catch; the decoded
            // bitmap itself is discarded.
            ArrayList<File> fileArray = new ArrayList<>();
            for (int i = 0; i < mResults.size(); i++) {
                myFile = new File(mResults.get(i));
                FileInputStream fis = new FileInputStream(myFile);
                BitmapFactory.decodeStream(fis);
                fis.close();
                fileArray.add(myFile.getAbsoluteFile());

            }

            File[] myArray = new File[fileArray.size()];
            myArray = fileArray.toArray(myArray);

            // With the picker capped at one, this array holds zero or one file.
            params.put("ImagesStr", myArray);

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new JsonHttpResponseHandler() {
                @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.e("msg+++", "" + response);
                    progressDialog.dismiss();

                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(response));
                        String status_message = jsonObject.getString("status_message");
                        Toast.makeText(Create_postactivity.this, status_message, Toast.LENGTH_SHORT).show();
                        // Waits one second so that the status toast is visible before MainActivity
                        // opens with the issue_post extra and this screen finishes.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                // This method will be executed once the timer is over
                                Intent i = new Intent(Create_postactivity.this,

                                        MainActivity.class);
                                i.putExtra("issue_post", "issuepost");
                                startActivity(i);
                                // close this activity
                                finish();

                            }
                        }, 1000);


                        JSONObject data = jsonObject.getJSONObject("data");


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e("msg", "" + statusCode);
                    progressDialog.dismiss();

                    Toast.makeText(Create_postactivity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Forwards the JSON-error variant to the string variant, so both failure
                    // shapes dismiss the dialog and show the same toast.
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }

            });
        }
    }


    /**
     * Same flow as uploadimage, but attaches the video file whose path Prefmanager holds as
     * VideosStr; on success it clears that stored path.
     */
    private void uploadvideo() throws IOException {
        if (text_write.getText().toString().length() == 0) {
            text_write.setError("Require Field");

        } else {

            progressDialog.setMessage("Uploading file");
            progressDialog.setCancelable(false);
            progressDialog.show();
            RequestParams params = new RequestParams();

            params.put("Mode", "AddNew");
            params.put("UserID", prefmanager.getID());
            params.put("Description", text_write.getText().toString().trim());
            params.put("Location", address);
            // RequestParams.put with a File throws FileNotFoundException when the file does not
            // exist; it is caught here, so the post is still sent, just without a VideosStr field.
            try {
                File myFile = new File(prefmanager.getvideopath());
                Log.d("fdmdf", String.valueOf(myFile));
                params.put("VideosStr", myFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }


            ArrayList<File> fileArray = new ArrayList<>();
            // This method runs only while sb is empty, which means no picker result arrived and
            // mResults is still the empty list, so the loop runs zero times and ImagesStr is an
            // empty array.
            for (int i = 0; i < mResults.size(); i++) {
                myFile = new File(mResults.get(i));
                FileInputStream fis = new FileInputStream(myFile);
                BitmapFactory.decodeStream(fis);
                fis.close();
                fileArray.add(myFile.getAbsoluteFile());

            }

            File[] myArray = new File[fileArray.size()];
            myArray = fileArray.toArray(myArray);

            params.put("ImagesStr", myArray);

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new JsonHttpResponseHandler() {
                @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.e("msg+++", "" + response);
                    progressDialog.dismiss();
                    prefmanager.setvideopath(""); // sent: the next post starts without it

                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(response));
                        String status_message = jsonObject.getString("status_message");
                        Toast.makeText(Create_postactivity.this, status_message, Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                // This method will be executed once the timer is over
                                Intent i = new Intent(Create_postactivity.this,

                                        MainActivity.class);
                                i.putExtra("issue_post", "issuepost");
                                startActivity(i);
                                // close this activity
                                finish();

                            }
                        }, 1000);


                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject obj = data.getJSONObject("Obj");


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e("msg", "" + statusCode);
                    progressDialog.dismiss();

                    Toast.makeText(Create_postactivity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }

            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores a cancelled picker or other request codes, so the previous selection and preview
        // stay as they are.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // the list of selected images
            mResults = data.getStringArrayListExtra("selector_results");

            // Clears any earlier selection so that the builder reflects only this result.
            sb.setLength(0);
            // traversal the list
            sb.append(mResults.size()).append("\n");
            for (String result : mResults) {
                sb.append(result).append("\n");
            }


            // For one picked image, sb is "1\n<path>\n"; splitting drops the trailing empty string
            // and gives ["1", "<path>"], so index 1 is the first path.
            List<String> strings = Arrays.asList(sb.toString().split("\n"));

            try {
                // With zero images the list is only ["1"]'s counterpart ["0"], so get(1) throws;
                // the catch keeps the activity running without a preview.
                imagesend.setImageURI(Uri.parse(strings.get(1)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
        super.onActivityResult(requestCode, resultCode, data);

    }
}
