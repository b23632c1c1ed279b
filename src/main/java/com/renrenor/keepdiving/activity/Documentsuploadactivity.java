/*
 * Uploads one picked image as a user document with a heading and description, then returns to
 * MainActivity when the server reports status 200. getref wires the picker, upload and back
 * buttons, and onActivityResult stores the chosen path in mResults and previews it. uploadimage
 * validates both text fields, sends the file as FileUrl in a multipart POST, and reports the
 * server's status_message in a toast.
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

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Documentsuploadactivity extends AppCompatActivity {

    private ImageView back_btn;
    private TextInputEditText text_title,text_write;
    private LinearLayout docsll;
    private TextView uploadtv;
    private ImageView img_send;
    /**
     * Matched in onActivityResult so that only the image picker's result is read.
     */
    private static final int REQUEST_CODE = 732;
    /**
     * Rebuilt on each picker result as a count line followed by one path per line; it is used only
     * to pick the preview path.
     */
    StringBuilder sb = new StringBuilder();
    private ArrayList<String> mResults = new ArrayList<>();
    ProgressDialog progressDialog;
    Prefmanager prefmanager;
    File myFile;
    /**
     * Receives the multipart document upload, with Mode set to AddNew.
     */
    private String url = "https://demo.backend.example/api/ManageUserDocuments";


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.documents_upload);

        getref();

    }

    public void getref(){
        back_btn = findViewById(R.id.back_btn);
        text_title = findViewById(R.id.text_title);
        text_write = findViewById(R.id.text_write);
        docsll = findViewById(R.id.docsll);
        uploadtv = findViewById(R.id.uploadtv);
        img_send = findViewById(R.id.img_send);
        // Created before the listeners so that the upload click and its catch block always have a
        // dialog to show or dismiss.
        progressDialog = new ProgressDialog(this);
        prefmanager = new Prefmanager(Documentsuploadactivity.this);

        // Limits the picker to one image and passes the current selection in as the starting
        // choice.
        docsll.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(Documentsuploadactivity.this, ImagesSelectorActivity.class);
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

        // Opening a missing image file inside uploadimage throws after the dialog is shown, so the
        // catch dismisses it.
        uploadtv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    uploadimage();
                } catch (IOException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(Documentsuploadactivity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
                }
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only a successful result for REQUEST_CODE replaces mResults and the preview; a cancelled
     * pick keeps the earlier selection.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // the list of selected images
            mResults = data.getStringArrayListExtra("selector_results");

            // traversal the list
            sb.setLength(0);
            sb.append(mResults.size()).append("\n");
            for (String result : mResults) {
                sb.append(result).append("\n");
            }


            // One selected path gives sb "1\n<path>\n", which splits into ["1", "<path>"], so
            // index 1 is the path shown.
            List<String> strings = Arrays.asList(sb.toString().split("\n"));


            img_send.setImageURI(Uri.parse(strings.get(1)));



        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Checks the description before the title, so only the first empty field gets an error per
     * tap; the upload starts only when both have text.
     */
    private void uploadimage() throws IOException {
        if (text_write.getText().toString().length() == 0) {
            text_write.setError("Require Field");

        }
        else if (text_title.getText().toString().length() == 0) {
            text_title.setError("Require Field");

        }

        else {

            progressDialog.setMessage("Uploading Doc");
            progressDialog.setCancelable(false);
            progressDialog.show();
            RequestParams params = new RequestParams();

            params.put("Mode", "AddNew");
            params.put("UserID", prefmanager.getID());
            // The heading is sent as typed, while the description is trimmed.
            params.put("Heading", text_title.getText().toString());
            params.put("Description", text_write.getText().toString().trim());


            // try-with-resources closes each stream even when decoding fails; a missing file
            // throws FileNotFoundException to the click handler.
            ArrayList<File> fileArray = new ArrayList<>();
            for (int i = 0; i < mResults.size(); i++) {
                myFile = new File(mResults.get(i));
                try (FileInputStream in = new FileInputStream(myFile)) {
                    BitmapFactory.decodeStream(in);
                }
                fileArray.add(myFile.getAbsoluteFile());

            }

            File[] myArray = new File[fileArray.size()];
            myArray = fileArray.toArray(myArray);

            // Holds zero files when nothing was picked, or one file otherwise.
            params.put("FileUrl", myArray);

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new JsonHttpResponseHandler() {
                @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.e("msg+++", "" + response);
                    progressDialog.dismiss();

                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(response));
                        String status_message = jsonObject.getString("status_message");
                        Toast.makeText(Documentsuploadactivity.this, status_message, Toast.LENGTH_SHORT).show();
                        // The toast shows for any parsed reply, but navigation to MainActivity
                        // after one second happens only when status is the string "200"; a missing
                        // status key throws JSONException, which is only logged.
                        if (jsonObject.getString("status").equals("200")) new Handler().postDelayed(new Runnable() {
                            public void run() {

                                // This method will be executed once the timer is over
                                Intent i = new Intent(Documentsuploadactivity.this,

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

                    Toast.makeText(Documentsuploadactivity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Routes the JSON-error variant to the string variant, so both dismiss the
                    // dialog and show the same toast.
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }

            });
        }
    }



}
