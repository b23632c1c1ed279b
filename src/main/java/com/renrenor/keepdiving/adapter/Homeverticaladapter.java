/*
 * Shows a paged feed of posts (Result items) in a RecyclerView: author avatar, text, date and
 * location, like and comment counts, and either an image or a video thumbnail. For paging,
 * addLoading appends an empty Result and sets isLoaderVisible, so getItemViewType gives the last
 * position the loading type; removeLoading clears the flag and drops that last item. Each row is
 * bound through BaseViewHolder.onBind, which fills the views and wires taps that open the bottom
 * sheet, comments, share chooser, full image or video player. A like tap changes the item's state
 * and count in place, then calls upvoteevent, which reads the Prefmanager created during binding.
 */
package com.renrenor.keepdiving.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renrenor.keepdiving.Bottomsheet.BottomSheetDialog;
import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.activity.Comments_activity;
import com.renrenor.keepdiving.activity.Full_imageactivity;
import com.renrenor.keepdiving.activity.Playlive;
import com.renrenor.keepdiving.model.Result;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Homeverticaladapter extends RecyclerView.Adapter<BaseViewHolder> {

    SimpleExoPlayer player;
    String videourl;
    Glide glide;
    /**
     * When true, the last list position is drawn as the loading row; addLoading sets it and
     * removeLoading clears it.
     */
    private boolean isLoaderVisible = false;
    private long mCurrentMillis;
    /**
     * Type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_NORMAL = 1;

    private static final int VIEW_TYPE_LOADING = 0;
    Context context;
    /**
     * Reassigned on every bind; upvoteevent reads the user ID from it, and it is always set by the
     * time a like tap can happen because that listener is attached in onBind.
     */
    private Prefmanager prefmanager;
    /**
     * The constructor stores the caller's list itself, so additions made here and by the caller
     * act on the same ArrayList.
     */
    private ArrayList<Result> mPostItems = new ArrayList<>();
    private boolean isLoadingAdded = false;

    public Homeverticaladapter(Context context, ArrayList<Result> mPostItems) {
        this.context = context;
        this.mPostItems = mPostItems;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                return new ViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_vertical, parent, false));
            case VIEW_TYPE_LOADING:
                return new ProgressHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemViewType(int position) {
        // while loading, the last item is the loading placeholder
        if (isLoaderVisible) {
            // Example: with 10 entries including the placeholder, position 9 gets
            // VIEW_TYPE_LOADING and positions 0 to 8 get VIEW_TYPE_NORMAL.
            return position == mPostItems.size() - 1 ? VIEW_TYPE_LOADING : VIEW_TYPE_NORMAL;
        } else {
            return VIEW_TYPE_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        // The placeholder lives in the list, so the count includes it while it is present.
        return mPostItems.size() ;
    }

    /**
     * Reports a full data change, unlike add, which reports one insertion.
     */
    public void addItems(List<Result> postItems) {
        mPostItems.addAll(postItems);
        notifyDataSetChanged();
    }

    public void add(Result r) {
        mPostItems.add(r);
        // After the append the new item sits at size - 1; a list of 4 grows to 5 and the insertion
        // is reported at index 4.
        notifyItemInserted(mPostItems.size() - 1);
    }

    /**
     * getItemViewType reads isLoaderVisible, not isLoadingAdded, so the empty Result added here is
     * typed by that other flag.
     */
    public void addLoadingFooter() {


        isLoadingAdded = true;
        add(new Result());
    }

    public void addLoading() {
        // The flag is set before the insert so that, when RecyclerView asks for the new last
        // position's type, it already gets VIEW_TYPE_LOADING.
        isLoaderVisible = true;
        mPostItems.add(new Result());
        notifyItemInserted(mPostItems.size() - 1);
    }

    public void removeLoading() {
        isLoaderVisible = false;
        // On an empty list this is -1 and getItem throws IndexOutOfBoundsException; the null check
        // only skips removal when the last element is itself null.
        int position = mPostItems.size() - 1;
        Result item = getItem(position);
        if (item != null) {
            mPostItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = mPostItems.size() - 1;
        Result item = getItem(position);

        if (item != null) {
            mPostItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    Result getItem(int position) {
        // ArrayList.get throws for any index outside 0 to size - 1.
        return mPostItems.get(position);
    }


    public void addAll(ArrayList<Result> moveResults) {
        // Each result goes through add, so three results give three single-item insert
        // notifications.
        for (Result result : moveResults) {
            add(result);
        }
    }


    /**
     * Row holder for a post; all views are found once here and reused for every later bind of this
     * recycled row.
     */
    public class ViewHolder extends BaseViewHolder {
        PlayerView mPlayerView;
        private CircleImageView imageView16;
        private TextView nametext, descriptiontext, datetext, commnetstv, liketv, liketxt;
        private LinearLayout linear_like, linear_share;
        private ImageView image, image_play;
        private ImageView edit_icon, likeimg, video_icon;
        private LinearLayout commentsll;

        ViewHolder(View itemView) {
            super(itemView);


            liketv = itemView.findViewById(R.id.liketv);
            commnetstv = itemView.findViewById(R.id.commnetstv);
            nametext = itemView.findViewById(R.id.nametext);
            descriptiontext = itemView.findViewById(R.id.descriptiontext);
            datetext = itemView.findViewById(R.id.datetext);
            image = itemView.findViewById(R.id.image);
            imageView16 = itemView.findViewById(R.id.imageView16);
            mPlayerView = itemView.findViewById(R.id.customvideoplayer);
            linear_like = itemView.findViewById(R.id.linear_like);
            edit_icon = itemView.findViewById(R.id.edit_icon);
            commentsll = itemView.findViewById(R.id.commentsll);
            likeimg = itemView.findViewById(R.id.likeimg);
            image_play = itemView.findViewById(R.id.image_play);
            liketxt = itemView.findViewById(R.id.liketxt);
            linear_share = itemView.findViewById(R.id.linear_share);
            video_icon = itemView.findViewById(R.id.video_icon);
        }


        /**
         * Builds a plain-text ACTION_SEND carrying a fixed store link and shows the system chooser
         * from the adapter's context.
         */
        public void sharePostview() {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            sendIntent.setType("text/plain");
            String message = "" + " https://play.google.com/store/apps/details?id=com.amr.keepdiving";

            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");

            sendIntent.putExtra(Intent.EXTRA_TEXT, message);

            context.startActivity(Intent.createChooser(sendIntent, ""));
        }


        @Override
        protected void clear() {

        }

        /**
         * The listeners below capture position and read mPostItems at that index when tapped, so
         * they see the item's current fields.
         */
        @Override
        public void onBind(int position) {
            super.onBind(position);
            prefmanager = new Prefmanager(context);
            nametext.setText(mPostItems.get(position).getName());
            descriptiontext.setText(mPostItems.get(position).getDescription());
            // For example, an added-on value and a location value are joined as "Posted on
            // <added-on>, <location>".
            datetext.setText("Posted on " + mPostItems.get(position).getAddedOn() + ", " + mPostItems.get(position).getLocation());
            liketv.setText(mPostItems.get(position).getUpVote() + " Like");


            // Avatar address is the server prefix joined directly to the post's pic path.
            String URL = "http://app-server.example" + mPostItems.get(position).getPic();
            Log.d("kdjhkjdfhf", String.valueOf(mPostItems.size()));
            try {
                // isLike "0" shows the unliked icon in black, and any other value shows the liked
                // icon; a null isLike throws here, is caught, and leaves whatever icon the
                // recycled row last showed.
                if (mPostItems.get(position).getIsLike().equals("0")) {
                    likeimg.setImageResource(R.drawable.likeimg);
                    liketxt.setTextColor(ContextCompat.getColor(context, R.color.black));

                } else {
                    likeimg.setImageResource(R.drawable.likeblue);
                    liketxt.setTextColor(Color.parseColor("#3b5998"));


                }

            } catch (NullPointerException e) {

            }
            edit_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    BottomSheetDialog fragment = new BottomSheetDialog();
                    Bundle data = new Bundle();//Use bundle to pass data
                    data.putString("Descr", mPostItems.get(position).getDescription());
                    data.putString("productid", mPostItems.get(position).getID());
                    data.putString("userid", mPostItems.get(position).getUserID());//put string, int, etc in bundle with a key value
                    fragment.setArguments(data);//Finally set argument bundle to fragment
                    // The context must be a FragmentActivity or this cast throws
                    // ClassCastException; the description, post ID and user ID go to the sheet
                    // under the keys set above.
                    fragment.show(((FragmentActivity) context).getSupportFragmentManager(), fragment.getTag());


                }
            });
            commentsll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent i = new Intent(context, Comments_activity.class);
                    i.putExtra("Articleid", mPostItems.get(position).getID());
                    context.startActivity(i);


                }
            });
            linear_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sharePostview();

                }
            });
            commnetstv.setText(mPostItems.get(position).getComments() + " Comments");
            Picasso.get().load(URL).into(imageView16);
            // Every bind overwrites this stored user ID, so it holds the user of whichever row was
            // bound last.
            prefmanager.sethomeuserid(mPostItems.get(position).getUserID());
            linear_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When liked, the count drops by one and the flag becomes "0"; otherwise it
                    // rises by one and ends as "1". Example: upVote "5" with isLike "0" shows "6
                    // Like" and stores "6". A non-numeric count makes parseInt throw.
                    if (mPostItems.get(position).getIsLike().equals("1")) {

                        int like = Integer.parseInt(mPostItems.get(position).getUpVote());
                        Log.d("mbdffd", mPostItems.get(position).getUpVote());
                        mPostItems.get(position).setIsLike("0");
                        liketv.setText(String.valueOf(like - 1) + " Like");
                        mPostItems.get(position).setUpVote(String.valueOf(like - 1));
                        likeimg.setImageResource(R.drawable.likeimg);
                        liketxt.setTextColor(ContextCompat.getColor(context, R.color.black));
                        Log.d("ertreer", String.valueOf(like - 1));
                    } else {
                        mPostItems.get(position).setIsLike("0");

                        int like = Integer.parseInt(mPostItems.get(position).getUpVote());
                        Log.d("dfdffd", mPostItems.get(position).getUpVote());
                        liketv.setText(String.valueOf(like + 1) + " Like");

                        liketxt.setTextColor(Color.parseColor("#3b5998"));

                        likeimg.setImageResource(R.drawable.likeblue);
                        Log.d("ertreer", String.valueOf(like + 1));
                        mPostItems.get(position).setUpVote(String.valueOf(like + 1));
                        mPostItems.get(position).setIsLike("1");
                    }
                    // Sent after the local change in both directions with the same parameters, so
                    // the screen already shows the new count before the server answers.
                    upvoteevent(mPostItems.get(position).getID());


                }
            });

            try {
                // posts with an image show it, the others show a video preview
                if (!mPostItems.get(position).getImagesStr().equals("")) {

                    Log.d("cdbhdf", mPostItems.get(position).getImagesStr());
                    image.setVisibility(View.VISIBLE);
                    // Declared final so the click listener can capture the exact address used for
                    // the preview.
                    final String imgurl = "http://app-server.example" + mPostItems.get(position).getImagesStr();
                    Picasso.get().load(imgurl).into(image);
                    video_icon.setVisibility(View.GONE);
                    image_play.setVisibility(View.GONE);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(context, Full_imageactivity.class);
                            i.putExtra("Image", imgurl);
                            context.startActivity(i);
                        }
                    });
                }
                else {
                    image.setVisibility(View.GONE);
                    image_play.setVisibility(View.VISIBLE);
                    video_icon.setVisibility(View.VISIBLE);
                    // The thumbnail is loaded from the same video address that the player screen
                    // receives under "videourl".
                    Glide.with(context).load("http://app-server.example" + mPostItems.get(position).getVideosStr()).into(image_play);

                    image_play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            Intent play = new Intent(context, Playlive.class);
                            play.putExtra("videourl", "http://app-server.example" + mPostItems.get(position).getVideosStr());
                            context.startActivity(play);

                        }
                    });
                }

            } catch (Exception e) {

            }


        }

    }


    /**
     * Placeholder holder; it binds no views of its own, so only the item_loading layout shows.
     */
    class ProgressHolder extends BaseViewHolder {
        ProgressHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void clear() {
        }
    }

    /**
     * Posts Mode, UserID and ID as form parameters without blocking. Because the row was already
     * updated, a failure only shows a toast and the local count stays changed.
     */
    private void upvoteevent(String articleID) {
        RequestParams params = new RequestParams();
        params.put("Mode", "UpVote");
        params.put("UserID", prefmanager.getID());
        params.put("ID", articleID);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://app-server.example/api/ManageArticle", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("msg+++", "" + response);
                try {
                    // The response is turned into a string and parsed again; a missing "status"
                    // key throws JSONException, which is caught and printed.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("200")) {


                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("msg", "" + statusCode);

                Toast.makeText(context, "Something went wrong !", Toast.LENGTH_SHORT).show();

            }
        });
    }


}
