/*
 * Shows a bottom sheet of actions on one post: edit, delete and share. onCreateView reads the
 * post's description, id and owner id from the fragment arguments, then shows edit and delete only
 * when the owner id matches the signed-in id from Prefmanager, while share is shown in both cases.
 * Edit opens Editpost_activity with the description and id, delete asks for confirmation and then
 * posts a DeleteByID request, and share hands a plain-text message to the system chooser. The
 * arguments must be set before the sheet is shown, as onCreateView reads them at once.
 */
package com.renrenor.keepdiving.Bottomsheet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.activity.Editpost_activity;
import com.renrenor.keepdiving.fragment.Homefragment;
import com.renrenor.keepdiving.model.Result;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Filled from the arguments under the keys Descr, productid and userid; description and
     * post_id go on to the edit screen, and post_id also goes into the delete request.
     */
    private String description, post_id,userid ;
    LinearLayout edit_post_layout, delete_post_layout;
    LinearLayout share_post_layout;
    BottomSheetBehavior bottomSheetBehavior;
    Prefmanager prefmanager;
    Result result;
    ArrayList<Result> resultArrayList = new ArrayList<>();
    ImageView clear_btn;
    AlertDialog.Builder builder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottomsheet_edit_news_post, container, false);
        edit_post_layout = v.findViewById(R.id.edit_post_layout);
        delete_post_layout = v.findViewById(R.id.delete_post_layout);

        share_post_layout = v.findViewById(R.id.share_post_layout);

        prefmanager = new Prefmanager(getActivity());
        result=new Result();


        // getArguments returns null if the sheet was created without a Bundle, and getString
        // returns null for an absent key; userid must be non-null, as equals is called on it
        // below.
        Bundle bundle = this.getArguments();
        description=bundle.getString("Descr");
     post_id = bundle.getString("productid");
        userid = bundle.getString("userid");
        clear_btn = v.findViewById(R.id.clear_btn);
        Log.d("djhd",prefmanager.gethomeuserid());
        Log.d("djhd",prefmanager.getID());


        clear_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Only the post's owner may edit or delete it
        if(userid.equals(prefmanager.getID())){
            edit_post_layout.setVisibility(View.VISIBLE);
            share_post_layout.setVisibility(View.VISIBLE);
            delete_post_layout.setVisibility(View.VISIBLE);

        }else{
            delete_post_layout.setVisibility(View.GONE);
            edit_post_layout.setVisibility(View.GONE);
            share_post_layout.setVisibility(View.VISIBLE);
        }

        edit_post_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPostview();

             }
        });

        delete_post_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new builder is made on each click; setCancelable(false) lets the dialog close
                // only through Yes or No, and only Yes reaches Deletepost.
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Delete doc");
                builder.setMessage("Are you sure you want to delete post ")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Deletepost();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                // The title set on the created dialog replaces the one given to the builder, so
                // Delete post is the title shown.
                AlertDialog alert = builder.create();
                alert.setTitle("Delete post");
                alert.show();
            }
        });
        share_post_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePostview();
            }
        });


        return v;

    }

    /**
     * Sends Mode DeleteByID with the signed-in user's id and the post id. When status_message is
     * success it toasts and replaces container_home in the host activity with a new Homefragment;
     * otherwise it toasts the server's message.
     */
    private void Deletepost() {

        RequestParams requestParams = new RequestParams();
        requestParams.put("Mode","DeleteByID");
        requestParams.put("UserID", prefmanager.getID());
        requestParams.put("ID", post_id);
        // kept, as the sheet may be closed before the answer
        final FragmentActivity activity = getActivity();

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.backend.example/api/ManageArticle", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.e("msg", "" + response);
                try {
                    // A missing status_message makes getString throw JSONException, which is only
                    // printed, so the user sees nothing.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    if (jsonObject.getString("status_message").equals("success")) {
                        Toast.makeText(activity, "This Post have been Deleted succesfully", Toast.LENGTH_SHORT).show();


                        // container_home must exist in the host activity's layout, or the replace
                        // fails when it is committed.
                        Homefragment homefragment = new Homefragment();
                        activity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container_home, homefragment).commit();
                    }else{
                        Toast.makeText(activity, jsonObject.getString("status_message"), Toast.LENGTH_LONG).show();
                    }
                    // Throws JSONException into the catch if the answer has no data object; the
                    // toast and the fragment replace have already run by then.
                    jsonObject.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("msg", "" + statusCode);
                Toast.makeText(activity, "Something went wrong !", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Passes on the description and post id under the same keys this sheet read them from.
     */
    public void editPostview() {
        Intent intent=new Intent(getActivity(), Editpost_activity.class);
        intent.putExtra("Descr",description);
        intent.putExtra("productid",post_id);
        startActivity(intent);
    }



    /**
     * Shares a fixed store link as plain text, with an empty subject and an empty chooser title;
     * nothing from the post itself goes into the message.
     */
    public void sharePostview() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = ""+" https://play.google.com/store/apps/details?id=com.amr.keepdiving";
        String shareSub = "";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, ""));
    }

}
