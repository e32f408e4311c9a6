/*
 * Shows image file paths as thumbnails and passes taps to an optional listener. Each bind loads
 * the path through Glide as a file URI, sized to 153 by 160, centre-cropped and kept out of the
 * memory cache. Each holder reports its current adapter position when clicked.
 */
package com.quaranor.slideshow.maker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaranor.slideshow.maker.ItemClickListener_Media;
import com.quaranor.slideshow.maker.R;

import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MyViewHolder> {

    private List<String> bitmapList;
    private Context context;
    private ItemClickListener_Media child_clickListener;

    public MediaAdapter(List<String> bitmapList, Context context) {
        this.bitmapList = bitmapList;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is optional; until setClickListener is called, taps are ignored.
            // getAdapterPosition can return NO_POSITION (-1) while the item is being removed.
            if (child_clickListener != null)
                child_clickListener.onClick_child(v, getAdapterPosition());
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.media_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Glide.with(context)
                .load("file://" + bitmapList.get(position))
                .override(153, 160)
                .crossFade()
                .centerCrop()
                .dontAnimate()
                .skipMemoryCache(true)
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return bitmapList.size();
    }

    public void setClickListener(ItemClickListener_Media itemClickListener) {
        this.child_clickListener = itemClickListener;
    }
}
