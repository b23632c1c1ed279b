/*
 * Lists orders in a RecyclerView, one order_list row per Ordermodel. Each row shows the order ID,
 * item names, item count, grand total with a dollar sign, added-on date and an image loaded with
 * Glide from the server prefix joined to the item image path.
 */
package com.renrenor.keepdiving.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.model.Ordermodel;

import java.util.ArrayList;

public class Orderadapter extends RecyclerView.Adapter<Orderadapter.MyViewHolder> {
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView productid,product_name,quinty_tv,grand_total,date_tv;
        private ImageView product_img;
        public MyViewHolder(View view) {
            super(view);
            productid=view.findViewById(R.id.productid);
            product_name = view.findViewById(R.id.product_name);
            quinty_tv = view.findViewById(R.id.quinty_tv);
            grand_total = view.findViewById(R.id.grand_total);
            date_tv = view.findViewById(R.id.date_tv);
            product_img = view.findViewById(R.id.product_img);
        }
    }

    /**
     * The constructor stores the caller's list, and getItemCount follows its size.
     */
    private ArrayList<Ordermodel> ordermodelArrayList = new ArrayList<>();
    private Context context;
    public Orderadapter(Context context, ArrayList<Ordermodel> ordermodelArrayList) {
        this.ordermodelArrayList = ordermodelArrayList;
        this.context = context;
    }

    @Override
    public Orderadapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_list, parent, false);

        return new Orderadapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.date_tv.setText(ordermodelArrayList.get(position).getAddedOn());
        // The total is printed after "$ " as it comes from the model, with no number formatting.
        holder.grand_total.setText("$ "+ordermodelArrayList.get(position).getGrandTotal());
        holder.productid.setText(ordermodelArrayList.get(position).getID());
        holder.product_name.setText(ordermodelArrayList.get(position).getItemsName());
        // For example, a total-items value of 3 shows as "3 Items".
        holder.quinty_tv.setText(ordermodelArrayList.get(position).getTotalItems()+" Items");

        // The image address is the server prefix joined directly to the model's image path; Glide
        // is tied to the adapter's context.
        Glide.with(context).load("http://app-server.example"+ordermodelArrayList.get(position).getItemsImage()).into(holder.product_img);

    }

    @Override
    public int getItemCount() {
        return ordermodelArrayList.size();
    }
}
