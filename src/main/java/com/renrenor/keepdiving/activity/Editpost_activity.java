/*
 * Lets the user edit an existing post's text and attach either a newly picked image or a stored
 * video, then sends the change to the server as one multipart POST. In onCreate, getref binds the
 * views, fills the text field from the "Descr" extra, keeps the "productid" extra as the post id
 * and wires the buttons. getLocation then turns the device position into an address line. A
 * successful image pick in onActivityResult fills mResults and the summary builder sb. When the
 * post button is tapped, an sb that is not empty sends the request through uploadimage, and an
 * empty one through uploadvideo. Both uploads block the screen with a progress dialog and, on
 * success, return to MainActivity after one second.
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

public class Editpost_activity extends AppCompatActivity {
    private LinearLayout imagepostll;
    private LinearLayout videopostll;
    private ImageView back_btn;
    /**
     * Ties the image selector's result back to onActivityResult, which ignores results carrying
     * any other request code.
     */
    private static final int REQUEST_CODE = 732;
    private String url="https://demo.server.example/api/ManageArticle";
    private ImageView imagesend;
    private TextView post_tv;
    /**
     * Holds the count of selected images on its first line and then one path per line. It stays
     * empty until an image selection returns, and its emptiness alone decides whether the post
     * button sends an image update or a video update.
     */
    StringBuilder sb = new StringBuilder();
    private CircleImageView profileimg;
    private TextView name_tv;
    /**
     * Shared by both uploads and by the post button's error path. It is built in getref before any
     * click can reach it.
     */
    ProgressDialog progressDialog;
    private TextInputEditText text_write;
    Prefmanager prefmanager;
    /**
     * des is the earlier description, used only to prefill the text field. post_id is sent as "ID"
     * so the server updates this post rather than creating one.
     */
    private String des,post_id;
    /**
     * Reassigned for every selected path inside an upload loop, so after a loop it holds only the
     * last file.
     */
    File myFile;
    String videoFile;

    /**
     * Paths returned by the image selector. The list is also handed back to the selector as its
     * initial selection, so reopening the selector shows the current choice.
     */
    private ArrayList<String> mResults = new ArrayList<>();

    double latitude; // latitude
    double longitude; // longitude
    /**
     * First address line of the current position. It stays null when location is unavailable, when
     * the geocoder throws, or when it finds no match, and in that case null is what gets put under
     * "Location".
     */
    private String address;

    /**
     * Created anew on every getLocation call; it is read only there.
     */
    LocationTrack gpstracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_post);
        getref();
        getLocation();

    }
    /**
     * Reads the position only when LocationTrack reports that it can get one. Otherwise it shows
     * that helper's settings alert and leaves latitude, longitude and address at 0.0, 0.0 and
     * null. The geocoder call runs synchronously on the calling thread, which is the UI thread
     * when called from onCreate.
     */
    public void getLocation() {

        gpstracker = new LocationTrack(Editpost_activity.this);

        if(gpstracker.canGetLocation()){

            latitude = gpstracker.getLatitude();
            longitude =  gpstracker.getLongitude();
            Log.d("nkjfd", String.valueOf(longitude));
            Log.d("sdfff", String.valueOf(latitude));
            Geocoder geocoder = new Geocoder(Editpost_activity.this, Locale.getDefault());
            try {
                // Asks for at most one match. An IOException is only logged and leaves address as
                // it was.
                List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                // The geocoder may find no address for the position
                if (addressList != null && !addressList.isEmpty()) {
                    address = addressList.get(0).getAddressLine(0);
                    Log.d("fdfdfgf", address);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }else{
            gpstracker.showSettingsAlert();
        }

    }
    /**
     * Must run before getLocation and before any click, because progressDialog and prefmanager are
     * created here and both upload methods use them.
     */
    public void getref() {
        back_btn=findViewById(R.id.back_btn);
        videopostll=findViewById(R.id.videopostll);
        imagepostll=findViewById(R.id.imagepostll);
        text_write=findViewById(R.id.text_write);
        post_tv=findViewById(R.id.post_tv);
        imagesend=findViewById(R.id.imagesend);
        profileimg=findViewById(R.id.profileimg);
        name_tv=findViewById(R.id.name_tv);
        // Missing extras give null. A null description leaves the field empty, so the
        // required-field check will block the upload.
        des=getIntent().getStringExtra("Descr");
        post_id=getIntent().getStringExtra("productid");
        text_write.setText(des);

        post_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sb is filled only by a successful image selection. With no image picked, the
                // video path is taken whether or not a video path is stored.
                if(!sb.toString().isEmpty()){
                    try {
                        uploadimage();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An IOException here comes from opening a selected file after the dialog
                        // was already shown, so the dialog has to be dismissed before the toast.
                        progressDialog.dismiss();
                        Toast.makeText(Editpost_activity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    try {
                        uploadvideo();
                    } catch (IOException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(Editpost_activity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Created after the post listener is registered, which is fine because a click can only
        // arrive after getref has returned.
        progressDialog = new ProgressDialog(this);
        prefmanager=new Prefmanager(this);
        name_tv.setText(prefmanager.getName());

        imagepostll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Editpost_activity.this, ImagesSelectorActivity.class);
                // Max number of images to be selected
                intent.putExtra("selector_max_image_number", 1);
                // Min size of image which can be selected
                intent.putExtra("selector_min_image_size", 100000);
                // Whether show camera option
                intent.putExtra("selector_show_camera", true);
                // set a list of images which has been selected
                intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
                // start image selector activity with request code
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        videopostll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               try{
                   // Image and video are mutually exclusive here: once an image has been picked,
                   // the video screen is not opened.
                   if(!sb.toString().isEmpty()){
                       Snackbar.make(view, "You have already choose image..", Snackbar.LENGTH_LONG).show();
                   }
                    else {
                       startActivity(new Intent(Editpost_activity.this,PostVideoActivity.class));
                   }
               }
               catch (Exception e){
                   e.printStackTrace();
               }

            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * With an empty field it only marks the error and sends nothing. Otherwise it sends Mode
     * "UpdateByID" with the user id, the trimmed text, the address, the post id, an empty
     * VideosStr and the selected image files.
     */
    private void uploadimage() throws IOException {

        if(text_write.getText().toString().length()==0){
            text_write.setError("Require Field");
        }else {
            // Loader
            progressDialog.setMessage("Uploading file");
            progressDialog.setCancelable(false);
            progressDialog.show();

            RequestParams params = new RequestParams();
            params.put("Mode","UpdateByID");
            params.put("UserID",prefmanager.getID());
            params.put("Description",text_write.getText().toString().trim());
            params.put("Location",address);
            params.put("VideosStr","");
            params.put("ID",post_id);

            // Opening and decoding each path before adding it means a missing or unreadable file
            // throws out of this method to the post button's handler, after the dialog is already
            // showing.
            ArrayList<File> myFilesList = new ArrayList<File>();
            for(int i=0;i<mResults.size();i++){
                myFile = new File(mResults.get(i));
                FileInputStream fis = new FileInputStream ( myFile );
                BitmapFactory.decodeStream ( fis );
                fis.close();
                myFilesList.add (myFile.getAbsoluteFile() );
            }
            // Every selected file goes under the single key ImagesStr as an array. Because the
            // selector is capped at one image, this is normally a single file.
            params.put ( "ImagesStr", myFilesList.toArray ( new File[ myFilesList.size () ] ) );//if needs multiple files

            // Invoke RESTFul Webservice
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.e("msg+++",""+response);
                    // Hide Progress Dialog
                    progressDialog.dismiss();
                    try {
                        // Reads "status_message" for the toast. If that key is missing, a
                        // JSONException is logged and the delayed return to MainActivity is never
                        // scheduled.
                        JSONObject jo = new JSONObject(String.valueOf(response));
                        String msg=jo.getString("status_message");
                        Toast.makeText(Editpost_activity.this,msg,Toast.LENGTH_SHORT).show();
                        // Waits 1000 ms so the toast can be seen, then opens MainActivity with the
                        // "issue_post" extra and closes this screen.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent i=new Intent(Editpost_activity.this, MainActivity.class);
                                i.putExtra("issue_post","issuepost");
                                startActivity(i);
                                finish();
                            }
                        },1000);

                        // Its only effect is to throw a JSONException when "data" or "Obj" is
                        // missing. That exception is logged, and the navigation scheduled above
                        // still happens.
                        jo.getJSONObject("data").getJSONObject("Obj");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    Log.e("msg",""+statusCode);
                    // Hide Progress Dialog
                    progressDialog.dismiss();
                    Toast.makeText(Editpost_activity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();

                }

                // The JSON-body failure is routed into the text variant so both kinds of failure
                // end the same way. A null errorResponse becomes the text "null", which is used
                // only in the log.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }
            });
        }
    }



    /**
     * Reached only while sb is empty, which means no image selection has returned and mResults is
     * still the empty initial list, so ImagesStr carries an empty array. It takes the video from
     * the path stored in Prefmanager. If that file is not found, the request is sent without
     * VideosStr.
     */
    private void uploadvideo() throws IOException {

        if(text_write.getText().toString().length()==0){
            text_write.setError("Require Field");
        }
        else {
            // Loader
            progressDialog.setMessage("Uploading file");
            progressDialog.setCancelable(false);
            progressDialog.show();

            RequestParams params = new RequestParams();
            params.put("Mode","UpdateByID");
            params.put("UserID",prefmanager.getID());
            params.put("Description",text_write.getText().toString().trim());
            params.put("Location",address);
            params.put("ID",post_id);
            try {
                params.put("VideosStr", new File(prefmanager.getvideopath()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            ArrayList<File> myFilesList = new ArrayList<File>();
            for(int i=0;i<mResults.size();i++){
                myFile = new File(mResults.get(i));
                FileInputStream fis = new FileInputStream ( myFile );
                BitmapFactory.decodeStream ( fis );
                fis.close();
                myFilesList.add (myFile.getAbsoluteFile() );
            }
            params.put ( "ImagesStr", myFilesList.toArray ( new File[ myFilesList.size () ] ) );//if needs multiple files

            // Invoke RESTFul Webservice
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.e("msg+++",""+response);
                    // Hide Progress Dialog
                    progressDialog.dismiss();
                    prefmanager.setvideopath(""); // sent: the next post starts without it
                    try {
                        JSONObject jo = new JSONObject(String.valueOf(response));
                        String msg=jo.getString("status_message");
                        Toast.makeText(Editpost_activity.this,msg,Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent i=new Intent(Editpost_activity.this, MainActivity.class);
                                i.putExtra("issue_post","issuepost");
                                startActivity(i);
                                finish();
                            }
                        },1000);

                        jo.getJSONObject("data").getJSONObject("Obj");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    Log.e("msg",""+statusCode);
                    // Hide Progress Dialog
                    progressDialog.dismiss();
                    Toast.makeText(Editpost_activity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }
            });
        }
    }
    /**
     * Acts only on the selector's own request code with RESULT_OK; a cancelled pick leaves the
     * previous selection in place. For example, one pick of "/p/a.jpg" makes sb "1\n/p/a.jpg\n".
     * Splitting that gives ["1", "/p/a.jpg"], and index 1 is the first path, which is shown as the
     * preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            mResults = data.getStringArrayListExtra("selector_results");
            // Cleared first so a new selection replaces the old summary instead of adding to it.
            sb.setLength(0);
            sb.append(mResults.size())
                    .append("\n");

            for (String result : mResults) {

                sb.append(result).append("\n");

            }


            List<String> lines = Arrays.asList(sb.toString().split("\n"));

            // With an empty result list sb is just "0\n", which splits to ["0"]. Then lines.get(1)
            // throws, the exception is caught and logged, and the preview keeps its old image.
            try{
                imagesend.setImageURI(Uri.parse(lines.get(1)));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
