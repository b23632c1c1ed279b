/*
 * Home feed: a row of user stories above a paged, endlessly scrolling list of posts, with buttons
 * that open post creation, story creation and search. onCreateView sets up the list with an empty
 * Homeverticaladapter, then requests the stories and page 1 of the feed side by side. currentPage,
 * isLoading and isLastPage are shared between the scroll listener and getposts. The listener
 * advances the page only while no request is running and the end has not been reported. After each
 * page with status "200", the adapter gets the new posts followed by a loading placeholder, which
 * the next page's reply removes first.
 */
package com.renrenor.keepdiving.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.activity.Activity_search;
import com.renrenor.keepdiving.activity.Activity_storyview;
import com.renrenor.keepdiving.activity.Addstory_activity;
import com.renrenor.keepdiving.activity.Create_postactivity;
import com.renrenor.keepdiving.adapter.Homeverticaladapter;
import com.renrenor.keepdiving.model.Result;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Homefragment extends Fragment {
    private ProgressDialog progressDialog;
    private Prefmanager prefmanager;
    private RecyclerView home_rv;
    private LinearLayout story_ll;
    /**
     * Kept as a field because the scroll listener asks it for the last visible position.
     */
    private LinearLayoutManager layoutManager;
    private Homeverticaladapter adapter;
    /**
     * Page number sent as PageNo, starting at 1. The scroll listener increments it before
     * requesting that page.
     */
    private int currentPage = 1;
    /**
     * isLoading blocks repeat requests while a page is in flight. isLastPage is set once a page
     * returns a status other than "200", and from then on it stops all further paging.
     */
    private boolean isLoading = false, isLastPage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homefragment, container, false);
        home_rv = view.findViewById(R.id.home_rv);
        story_ll = view.findViewById(R.id.story_ll);
        Button create_post_btn = view.findViewById(R.id.create_post_btn);
        Button add_story_btn = view.findViewById(R.id.add_story_btn);
        Button search_btn = view.findViewById(R.id.search_btn);
        progressDialog = new ProgressDialog(getActivity());
        prefmanager = new Prefmanager(getActivity());

        create_post_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Create_postactivity.class));
            }
        });
        add_story_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Addstory_activity.class));
            }
        });
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Activity_search.class));
            }
        });

        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        home_rv.setLayoutManager(layoutManager);
        adapter = new Homeverticaladapter(getActivity(), new ArrayList<Result>());
        home_rv.setAdapter(adapter);
        // the next page loads once the last item (the loading placeholder) is shown
        home_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 10 posts plus the placeholder, getItemCount is 11, so the request
                // fires when position 10 becomes visible. Further scroll events are then blocked
                // by isLoading until the reply arrives.
                if (!isLoading && !isLastPage && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    currentPage++;
                    getposts();
                }
            }
        });

        getstories();
        getposts();
        return view;
    }

    private void getposts() {
        // Set before the request so that a scroll event during the request cannot start another
        // one.
        isLoading = true;
        // Only the first page shows the blocking dialog; later pages rely on the placeholder row.
        if (currentPage == 1) {
            progressDialog.setMessage("Loading posts...");
            progressDialog.show();
        }
        RequestParams params = new RequestParams();
        params.put("Mode", "UserFeed");
        params.put("UserID", prefmanager.getID());
        params.put("PageNo", String.valueOf(currentPage));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.backend.example/api/GetArticle", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("msgfeed", "" + response);
                progressDialog.cancel();
                // From page 2 on, the placeholder added after the previous page is still the last
                // row, so it is removed before anything is appended. When the status is not "200",
                // it is removed and not added back, which ends the list with the last real post.
                if (currentPage != 1) {
                    adapter.removeLoading();
                }
                try {
                    // Any status other than "200" marks the feed finished.
                    if (response.getString("status").equals("200")) {
                        ArrayList<Result> results = new ArrayList<>();
                        JSONArray data = response.getJSONArray("data");
                        // Each of the twelve keys must be present. A missing key throws
                        // JSONException, so none of this page's posts are added and no placeholder
                        // follows, though isLoading is still reset below.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            Result result = new Result();
                            result.setID(object.getString("ID"));
                            result.setUserID(object.getString("UserID"));
                            result.setName(object.getString("Name"));
                            result.setPic(object.getString("Pic"));
                            result.setDescription(object.getString("Description"));
                            result.setAddedOn(object.getString("AddedOn"));
                            result.setLocation(object.getString("Location"));
                            result.setUpVote(object.getString("UpVote"));
                            result.setIsLike(object.getString("IsLike"));
                            result.setComments(object.getString("Comments"));
                            result.setImagesStr(object.getString("ImagesStr"));
                            result.setVideosStr(object.getString("VideosStr"));
                            results.add(result);
                        }
                        adapter.addItems(results);
                        // Added after every successful page, even one with no posts, so the scroll
                        // listener can reach it and ask for the next page.
                        adapter.addLoading();
                    } else {
                        isLastPage = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                isLoading = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("msg", "" + statusCode);
                progressDialog.cancel();
                Toast.makeText(getActivity(), "Something went wrong !", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads every user's story once. Each entry gets a list_story view appended to story_ll in
     * server order, and earlier views are not cleared first.
     */
    private void getstories() {
        RequestParams params = new RequestParams();
        params.put("Mode", "AllStory");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://stories.example/api/GetStory", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("msgstory", "" + response);
                try {
                    if (response.getString("status").equals("200")) {
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            // Copied into final locals so each entry's click listener keeps its
                            // own values.
                            final String userid = object.getString("UserID"), name = object.getString("Name"), pic = object.getString("ProfilePic");
                            // Inflated with story_ll as the parent for layout parameters but not
                            // attached; addView below attaches it.
                            View item = LayoutInflater.from(story_ll.getContext()).inflate(R.layout.list_story, story_ll, false);
                            ((TextView) item.findViewById(R.id.story_name)).setText(name);
                            // ProfilePic is a relative path joined to the stories host for
                            // loading. The relative path alone, not the joined address, is passed
                            // on as "imgurl".
                            Picasso.get().load("http://stories.example" + pic).into((CircleImageView) item.findViewById(R.id.story_img));
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(v.getContext(), Activity_storyview.class);
                                    intent.putExtra("UserID", userid);
                                    intent.putExtra("name", name);
                                    intent.putExtra("imgurl", pic);
                                    startActivity(intent);
                                }
                            });
                            story_ll.addView(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // A failed story request only logs its status; the story row stays empty and the
                // feed is unaffected.
                Log.e("msg", "" + statusCode);
            }
        });
    }
}
