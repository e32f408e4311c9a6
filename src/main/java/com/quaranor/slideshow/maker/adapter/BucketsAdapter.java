/*
 * Backs the album list: each row shows a name from one list and a cover that Glide loads from the
 * file path at the same index of a second list. Rows are inflated from bucket_item. A tap passes
 * the row's adapter position to a listener that is set after construction.
 */
package com.quaranor.slideshow.maker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaranor.slideshow.maker.ItemClickListener_Bucket;
import com.quaranor.slideshow.maker.R;

import java.util.List;

/**
 * Lists the albums: each row shows the album's cover picture and its name. Both lists are the
 * caller's own instances and are read by the same position.
 */
public class BucketsAdapter extends RecyclerView.Adapter<BucketsAdapter.MyViewHolder> {

    private List<String> bucketNames;
    private List<String> bitmapList;
    private Context context;
    private ItemClickListener_Bucket clickListener;

    /**
     * The row count comes from bucketNames, so bitmapList must hold at least as many paths, one
     * per album at the same index.
     */
    public BucketsAdapter(List<String> bucketNames, List<String> bitmapList, Context context) {
        this.bucketNames = bucketNames;
        this.bitmapList = bitmapList;
        this.context = context;
    }

    /**
     * Inner rather than static, so a tap can reach the adapter's clickListener. The listener is
     * looked up at tap time, so it may be set after rows are built.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.album_name);
            thumbnail = view.findViewById(R.id.album_cover);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps made before setClickListener is called go nowhere.
            if (clickListener != null)
                clickListener.onClick(v, getAdapterPosition());
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bucket_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.title.setText(bucketNames.get(position));
        Glide.with(context)
                .load("file://" + bitmapList.get(position))
                .override(153, 160)
                .centerCrop()
                .dontAnimate()
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return bucketNames.size();
    }

    public void setClickListener(ItemClickListener_Bucket itemClickListener) {
        this.clickListener = itemClickListener;
    }
}
