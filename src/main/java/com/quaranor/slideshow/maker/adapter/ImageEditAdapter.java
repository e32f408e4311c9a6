/*
 * Shows the application-wide picture selection as thumbnails. The list is never copied, so the
 * count, the order and removals all act directly on MyBaseApplication.getSelectedImages(). While
 * the application's isEditModeEnable is set, each bound row runs the shared
 * ImageEditActivity.shake animation. Swaps and removals change the selection in place and then
 * tell the RecyclerView.
 */
package com.quaranor.slideshow.maker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaranor.slideshow.maker.ImageEditActivity;
import com.quaranor.slideshow.maker.MyBaseApplication;
import com.quaranor.slideshow.maker.R;

import java.util.Collections;

/**
 * Grid of the application's selected pictures, in video order. Rows shake while edit mode is on;
 * each row's remove icon takes its picture out of the selection.
 */
public class ImageEditAdapter extends RecyclerView.Adapter<ImageEditAdapter.Holder> {

    private LayoutInflater inflater;
    private Context mcontext;
    private MyBaseApplication application;

    public ImageEditAdapter(Context mcontext) {
        this.mcontext = mcontext;
        application = MyBaseApplication.getInstance();
        inflater = LayoutInflater.from(mcontext);
    }

    @Override
    public int getItemCount() {
        // Read from the shared list each time, so changes made elsewhere show after the next
        // notify call.
        return application.getSelectedImages().size();
    }

    /**
     * Swaps two pictures in the application's selection, so the video follows the new order.
     */
    public void swap(int from, int to) {
        // Only the two entries trade places: swap(0, 2) on [a, b, c] gives [c, b, a], and b does
        // not move.
        Collections.swap(application.getSelectedImages(), from, to);
        notifyItemMoved(from, to);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int pos) {
        Glide.with(mcontext)
                .load("file://" + application.getSelectedImages().get(pos).ImagePath)
                .centerCrop()
                .dontAnimate()
                .into(holder.ivThumb);
        // Rows are recycled, so an animation started for an earlier bind would stay on the view
        // unless it is cleared when edit mode is off.
        if (application.isEditModeEnable) {
            holder.itemView.startAnimation(ImageEditActivity.shake);
        } else {
            holder.itemView.clearAnimation();
        }
        holder.ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than taken from the bound pos, since
                // earlier removals shift the rows.
                int pos = holder.getAdapterPosition();
                application.getSelectedImages().remove(pos);
                // The frames made for the old selection are stale, as after a drag.
                MyBaseApplication.isBreak = true;
                // Rebinds every row, which also refreshes the positions that later taps read.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.edit_image_item, viewGroup, false);
        return new Holder(view);
    }

    public class Holder extends RecyclerView.ViewHolder {

        private ImageView ivThumb;
        private ImageView ivRemove;

        public Holder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            ivRemove = itemView.findViewById(R.id.ivRemove);
        }
    }
}
