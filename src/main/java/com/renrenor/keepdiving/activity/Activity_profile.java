/*
 * Shows and edits the signed-in user's profile. getref, called from onCreate, binds the views and
 * fills name and address from Prefmanager, then loads the full profile from the server with
 * getprofile. The update card sends the edited fields through updateprofile, and picking a picture
 * through ImagesSelectorActivity leads via onActivityResult to uploadprofile. On status 200,
 * getprofile and updateprofile copy the server's values back into Prefmanager, where other screens
 * can read them. All three requests share one ProgressDialog, which is shown before each call and
 * closed in its success and failure callbacks.
 */
package com.renrenor.keepdiving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_profile extends AppCompatActivity {
    private ProgressDialog progressDialog;
    private TextView profile_name;
    private ImageView profile_camera_edit;
    private ImageView back_btn;
    private TextInputEditText text_email, text_address, text_name, text_gender, text_location;
    private CircleImageView profileimg;
    private LinearLayout card_update;
    private File myFile;
    /**
     * Ties the picker's answer in onActivityResult to the launch in the camera button handler.
     */
    private static final int REQUEST_CODE = 732;
    Prefmanager prefmanager;
    /**
     * Paths picked in ImagesSelectorActivity. They are sent to the picker as its initial selection
     * and read by uploadprofile, which turns each path into a file.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    /**
     * Gathers the pick count and then one path per line, appending again on every pick.
     */
    StringBuilder sb = new StringBuilder();
    private ImageView logout_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getref();
    }

    /**
     * Order matters here. prefmanager is created further down, but the logout listener only uses
     * it when clicked, after getref has finished. progressDialog must be built before getprofile
     * runs, since getprofile shows it at once.
     */
    public void getref() {
        text_email = findViewById(R.id.text_email);
        text_address = findViewById(R.id.text_address);
        text_name = findViewById(R.id.text_name);
        card_update = findViewById(R.id.card_update);
        profile_camera_edit = findViewById(R.id.profile_camera_edit);
        text_gender = findViewById(R.id.text_gender);
        profileimg = findViewById(R.id.profileimg);
        logout_btn = findViewById(R.id.logout_btn);
        back_btn = findViewById(R.id.back_btn);
        profile_name = findViewById(R.id.profile_name);


        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });
        logout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logging out clears only the stored name, then opens sign-in and closes this
                // screen; the stored id and other fields stay.
                prefmanager.setName("");
                Intent intent = new Intent(Activity_profile.this, Activity_signin.class);
                startActivity(intent);
                finish();

            }
        });

        //profile_camera_edit click listener
        profile_camera_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Activity_profile.this, ImagesSelectorActivity.class);
                // The selector allows at most one image, offers the camera, and starts with the
                // last picked paths already marked.
                intent.putExtra("selector_max_image_number", 1);
                intent.putExtra("selector_min_image_size", 100000);  // 100kb
                intent.putExtra("selector_show_camera", true);
                intent.putStringArrayListExtra("selector_initial_selected_list", Activity_profile.this.mResults);
                startActivityForResult(intent, REQUEST_CODE);

            }
        });

        //profilename
        prefmanager = new Prefmanager(Activity_profile.this);
        // Name and address come from the cache first; getprofile later overwrites the address
        // field but not profile_name.
        profile_name.setText(prefmanager.getName());
        //profileaddress;
        text_address.setText(prefmanager.getAddress());


        progressDialog = new ProgressDialog(Activity_profile.this);

        getprofile();

        card_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only name and email are required; address and gender may be sent empty.
                if (text_name.getText().toString().equals("")) {
                    text_name.setError("Require fields");
                    text_name.requestFocus();
                } else if (text_email.getText().toString().equals("")) {
                    text_email.setError("Require fields");
                    text_email.requestFocus();
                }else{
                    updateprofile();
                }


            }
        });


    }


    /**
     * Posts Mode UpdateByID with the signed-in id and the four text fields. On status 200 it
     * stores the returned data object in Prefmanager and opens MainActivity; otherwise it toasts
     * status_message.
     */
    public void updateprofile() {


        progressDialog.setMessage("Update profile...");
        progressDialog.show();
        RequestParams requestParams = new RequestParams();
        requestParams.put("Mode", "UpdateByID");
        requestParams.put("ID", prefmanager.getID());
        requestParams.put("Name", text_name.getText().toString());
        requestParams.put("Email", text_email.getText().toString());
        requestParams.put("Address", text_address.getText().toString());
        requestParams.put("Gender", text_gender.getText().toString());

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.backend.example/api/ManageCitizen", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.e("msg_updated", "" + response);
                progressDialog.dismiss();
                try {
                    // A missing status, data object or any of the six data keys throws
                    // JSONException, which ends in the generic toast; any values stored before the
                    // throw stay stored.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    Log.d("dsjfhdkjfd", String.valueOf(response));
                    if (jsonObject.getString("status").equals("200")) {

                        JSONObject data = jsonObject.getJSONObject("data");

                        prefmanager.setProfilePic(data.getString("ProfilePic"));
                        prefmanager.setMobile(data.getString("Mobile"));
                        prefmanager.setName(data.getString("Name"));
                        prefmanager.setAddress(data.getString("Address"));
                        prefmanager.setGender(data.getString("Gender"));
                        prefmanager.setEmail(data.getString("Email"));

                        // MainActivity is started without finishing this screen, so back returns
                        // here.
                        Intent intent = new Intent(Activity_profile.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Activity_profile.this, jsonObject.getString("status_message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Activity_profile.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("msg", "" + statusCode);
                progressDialog.cancel();
                Toast.makeText(Activity_profile.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
            }

            // Routes failures that come with a JSON body to the string failure handler above, so
            // both end with the same cancel and toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }


        });
    }
    /**
     * Posts Mode UserAll with the signed-in id and takes the first entry of the data array as this
     * user. It fills the four fields, loads the picture and caches the values in Prefmanager.
     */
    public void getprofile() {


        progressDialog.setMessage("Loading profile...");
        progressDialog.show();
        RequestParams requestParams = new RequestParams();
        requestParams.put("Mode", "UserAll");
        requestParams.put("ID", prefmanager.getID());

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.backend.example/api/GetCitizen", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.e("msg_profile", "" + response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    Log.d("dsjfhdkjfd", String.valueOf(response));
                    // Any other status closes the dialog and leaves the screen unchanged with no
                    // message.
                    if (jsonObject.getString("status").equals("200")) {

                        JSONArray data = jsonObject.getJSONArray("data");
                        // An empty data array throws JSONException here, which is only printed, so
                        // the fields keep their cached values.
                        JSONObject object = data.getJSONObject(0);

                        text_name.setText(object.getString("Name"));
                        text_email.setText(object.getString("Email"));
                        text_address.setText(object.getString("Address"));
                        text_gender.setText(object.getString("Gender"));

                        // ProfilePic is appended directly to the host, so it must carry its own
                        // leading slash to form a valid address.
                        Picasso.get().load("http://api.backend.example"+object.getString("ProfilePic")).into(profileimg);

                        prefmanager.setName(object.getString("Name"));
                        prefmanager.setEmail(object.getString("Email"));
                        prefmanager.setMobile(object.getString("Mobile"));
                        prefmanager.setAddress(object.getString("Address"));
                        prefmanager.setGender(object.getString("Gender"));
                        prefmanager.setProfilePic(object.getString("ProfilePic"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("msg", "" + statusCode);
                progressDialog.cancel();
                Toast.makeText(Activity_profile.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }


        });
    }

    /**
     * Sends the picked paths as ProfilePic files with Mode UpdateByID. On status 200 it loads the
     * returned picture and toasts, but unlike the other two requests it does not store anything in
     * Prefmanager.
     */
    public void uploadprofile() {


        progressDialog.setMessage("Loading profile...");
        progressDialog.show();

        RequestParams requestParams = new RequestParams();


        List<File> files = new ArrayList<File>();
        for (int i = 0; i < mResults.size(); i++) {
            myFile = new File(mResults.get(i));
            files.add(myFile.getAbsoluteFile());

        }


        File[] myFileArray = new File[files.size()];
        myFileArray = files.toArray(myFileArray);


        // With no picked path, the request goes out with no parameters at all.
        if(files.size()>0) {


            requestParams.put("Mode", "UpdateByID");
            requestParams.put("ID", prefmanager.getID());
            try {
                // Putting a File array makes the request a multipart upload; a missing file raises
                // FileNotFoundException, which is printed, and the request is still sent.
                requestParams.put("ProfilePic", myFileArray);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }


        }


        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.backend.example/api/ManageCitizen", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.e("upload_profile", "" + response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    Log.d("upload_profile", String.valueOf(response));
                    if (jsonObject.getString("status").equals("200")) {

                        JSONObject data = jsonObject.getJSONObject("data");
                        Picasso.get().load("http://api.backend.example"+data.getString("ProfilePic")).into(profileimg);
                        Toast.makeText(Activity_profile.this, "Image Uploaded succesfully", Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("msg", "" + statusCode);
                progressDialog.cancel();
                Toast.makeText(Activity_profile.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }


        });
    }





    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a successful answer from the picker starts an upload; a cancelled pick leaves
        // mResults as it was.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // Replaces the list with the picker's selection, so uploadprofile sends only this
            // pick.
            this.mResults = data.getStringArrayListExtra("selector_results");
            sb.append(this.mResults.size()).append("\n");
            for (String result : this.mResults) {
                sb.append(result).append("\n");
            }
            uploadprofile();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
