/*
 * Searches users by name as the user types. Each edit of the search box stores the text in
 * Prefmanager and calls loadpage. loadpage fetches every user with Mode UserAll and keeps those
 * whose name contains the stored text, ignoring case. Each successful answer replaces the list and
 * shows it through a new Searchviewadapter. Answers arrive asynchronously, so the list shows
 * whichever answer came last, filtered by the text stored when that answer arrived.
 */
package com.renrenor.keepdiving.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.adapter.Searchviewadapter;
import com.renrenor.keepdiving.model.Search_model;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_search extends AppCompatActivity {
    private ImageView back_btn;
    private EditText text_search;
    private RecyclerView search_rv;
  /**
   * Shared by all answers; it is cleared and refilled on each successful one.
   */
  private ArrayList<Search_model> search_modelArrayList = new ArrayList<>();
    Prefmanager prefmanager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getref();
    }

    public void getref(){
        search_rv=findViewById(R.id.search_rv);
        text_search=findViewById(R.id.text_search);
        back_btn=findViewById(R.id.back_btn);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        prefmanager=new Prefmanager(Activity_search.this);

        text_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                 // The text is stored before the request, and each answer filters against the
                 // stored text as it is when the answer arrives.
                 prefmanager.setSearchData(text_search.getText().toString());
                 loadpage();

            }

        });

    }

    /**
     * Fetches the whole user list each time without sending the query; the filtering happens on
     * the device.
     */
    private void loadpage() {

        RequestParams requestParams = new RequestParams();
        requestParams.put("Mode","UserAll");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.backend.example/api/GetCitizen", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.e("msg", "" + response);

                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    Log.d("dsjfhdkjfd", String.valueOf(response));
                    // Any status other than 200 leaves the list as it was.
                    if (jsonObject.getString("status").equals("200")) {

                        JSONArray dataarray = jsonObject.getJSONArray("data");
                        // each answer lists anew, so overlapping answers do not add up
                        search_modelArrayList.clear();

                        for (int i = 0; i < dataarray.length(); i++) {
                            JSONObject object = dataarray.getJSONObject(i);
                            // For example, with search text "an", a Name of "Anna" lowercases to
                            // "anna", which contains "an", so it is kept. An empty search text
                            // keeps every user.
                            if (!object.getString("Name").toLowerCase().contains(prefmanager.getSearchData().toLowerCase())) {
                                continue;
                            }
                            Search_model model = new Search_model();
                            model.setName(object.getString("Name"));
                            model.setProfilePic(object.getString("ProfilePic"));

                            search_modelArrayList.add(model);

                        }

                        // A new layout manager and a new adapter are set on every answer,
                        // rebuilding the list view from search_modelArrayList.
                        LinearLayoutManager llm = new LinearLayoutManager(Activity_search.this);
                        llm.setOrientation(RecyclerView.VERTICAL);
                        search_rv.setLayoutManager(llm);


                        Searchviewadapter dataAdapter = new Searchviewadapter(Activity_search.this,search_modelArrayList);
                        search_rv.setAdapter(dataAdapter);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A failure only toasts; the list keeps its previous content.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("msg", "" + statusCode);
                Toast.makeText(Activity_search.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
            }


        });

    }
}
