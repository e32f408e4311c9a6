/*
 * Shows the images held in ImageSelectActivity's static imagesSelected list, each with a remove
 * button. Removing an entry edits that shared list directly, rebinds all rows, and pushes the new
 * count to the activity title through selectionTitle and SetTitletext. The item count is read from
 * the same list on every call, so changes made elsewhere appear after the next notify.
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
import com.bumptech.glide.RequestManager;
import com.quaranor.slideshow.maker.ImageSelectActivity;
import com.quaranor.slideshow.maker.R;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.Holder> {

    private LayoutInflater inflater;
    private RequestManager glide;
    Context mcontex;
    final int TYPE_BLANK = 1;
    final int TYPE_IMAGE = 0;

    private OnItemClickListner<Object> clickListner;

    public SelectedImageAdapter(Context m) {
        inflater = LayoutInflater.from(m);
        glide = Glide.with(m);
        mcontex = m;
    }

    @Override
    public int getItemCount() {
        return ImageSelectActivity.imagesSelected.size();
    }

    /**
     * An index past the end returns an empty string instead of throwing: with size 2 and i of 5,
     * the result is "".
     */
    public String getItem(int i) {
        if (ImageSelectActivity.imagesSelected.size() <= i) {
            return "";
        }
        return ImageSelectActivity.imagesSelected.get(i);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int pos) {

        // Rows are reused, so any visibility set when the row was created is reset to visible
        // here.
        holder.parent.setVisibility(View.VISIBLE);
        final String path = getItem(pos);
        glide.load(path).into(holder.ivThumb);
        holder.ivRemove.setVisibility(View.VISIBLE);
        holder.ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Removes the entry by its bind-time position. If the list has shrunk so that
                    // pos is past its end, remove throws; the exception is printed and the title
                    // is not updated.
                    ImageSelectActivity.imagesSelected.remove(pos);

                    notifyDataSetChanged();
                    ImageSelectActivity.selectionTitle = ImageSelectActivity.imagesSelected.size();
                    ImageSelectActivity.SetTitletext(ImageSelectActivity.selectionTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = inflater.inflate(R.layout.selected_image_item, viewGroup, false);
        Holder h = new Holder(view);
        // Visibility is chosen once, by view type, when the row is created. onBindViewHolder makes
        // the row visible again on every bind.
        if (getItemViewType(i) == TYPE_BLANK) {
            view.setVisibility(View.INVISIBLE);
        }
        else
        {
            view.setVisibility(View.VISIBLE);
        }
        return h;
    }

    public class Holder extends RecyclerView.ViewHolder {

        private TextView textNumber;
        private ImageView ivThumb;
        private ImageView ivRemove;
        View parent;

        public Holder(View itemView) {
            super(itemView);
            parent = itemView;
            textNumber = itemView.findViewById(R.id.textNumber);
            // The number label is hidden on every row.
            textNumber.setVisibility(View.INVISIBLE);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            ivRemove = itemView.findViewById(R.id.ivRemove);
        }

        /**
         * Passes the click to the adapter's clickListner only when one has been set.
         */
        public void onItemClick(View v, Object path) {
            if (clickListner != null) {
                clickListner.onItemClick(v, path);
            }
        }
    }
}
