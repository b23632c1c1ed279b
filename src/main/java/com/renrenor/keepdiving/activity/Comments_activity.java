/*
 * Shows the comments of one article in a list and lets the user post a new one. onCreate stores
 * the article id from the launching intent through Prefmanager, wires the send button, then calls
 * getcomments. Both network methods read that id back, so it must be stored before either runs. A
 * successful post clears the input and calls getcomments again, which rebuilds the whole list with
 * a fresh adapter instead of appending to it. The progress dialog appears only while comments
 * load, not while a comment is posted.
 */
package com.renrenor.keepdiving.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comments_activity extends AppCompatActivity {
    private ListView comments_lv;
    private EditText comment_et;
    private Button send_btn;
    /**
     * Shared by every getcomments call: each load shows it, and both of that load's callbacks
     * dismiss it.
     */
    private ProgressDialog progressDialog;
    private Prefmanager prefmanager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        comments_lv = findViewById(R.id.comments_lv);
        comment_et = findViewById(R.id.comment_et);
        send_btn = findViewById(R.id.send_btn);
        progressDialog = new ProgressDialog(this);
        prefmanager = new Prefmanager(this);
        // The "Articleid" extra is copied into Prefmanager here and read back by getcomments and
        // addcomment, so this must come before the first getcomments call below.
        prefmanager.setarticleid(getIntent().getStringExtra("Articleid"));

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addcomment();
            }
        });
        getcomments();
    }

    /**
     * Posts Mode "ByArticle" with the stored article id. On a "200" status, each entry of "data"
     * becomes one row of Name, Comment and AddedOn strings.
     */
    private void getcomments() {
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("Mode", "ByArticle");
        params.put("ArticleID", prefmanager.getarticleid());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.backend.example/api/GetComments", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("msgcomments", "" + response);
                progressDialog.dismiss();
                try {
                    // Built even when the status is not "200", so a non-200 reply sets an adapter
                    // over an empty list and clears any rows shown before.
                    ArrayList<HashMap<String, String>> comments = new ArrayList<>();
                    if (response.getString("status").equals("200")) {
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            HashMap<String, String> comment = new HashMap<>();
                            // An entry missing any of these three keys throws JSONException, which
                            // skips the adapter update below and leaves the previous list on
                            // screen.
                            comment.put("Name", object.getString("Name"));
                            comment.put("Comment", object.getString("Comment"));
                            comment.put("AddedOn", object.getString("AddedOn"));
                            comments.add(comment);
                        }
                    }
                    // The key array and the view id array match by position: Name fills name_tv,
                    // Comment fills comment_tv and AddedOn fills date_tv.
                    comments_lv.setAdapter(new SimpleAdapter(Comments_activity.this, comments, R.layout.list_comments,
                            new String[]{"Name", "Comment", "AddedOn"}, new int[]{R.id.name_tv, R.id.comment_tv, R.id.date_tv}));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("msg", "" + statusCode);
                progressDialog.dismiss();
                Toast.makeText(Comments_activity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends Mode "AddNew" with the user id and article id from Prefmanager and the text of the
     * input as typed. No dialog is shown, and the text is sent even when it is empty.
     */
    private void addcomment() {
        RequestParams params = new RequestParams();
        params.put("Mode", "AddNew");
        params.put("UserID", prefmanager.getID());
        params.put("ArticleID", prefmanager.getarticleid());
        params.put("Comment", comment_et.getText().toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.backend.example/api/ManageComments", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("msg", "" + response);
                try {
                    // On "200" the field is cleared and the list is reloaded, so the new comment
                    // appears through a fresh fetch. Any other status shows the server's
                    // status_message instead.
                    if (response.getString("status").equals("200")) {
                        comment_et.setText("");
                        getcomments();
                    } else {
                        Toast.makeText(Comments_activity.this, response.getString("status_message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("msg", "" + statusCode);
                Toast.makeText(Comments_activity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
