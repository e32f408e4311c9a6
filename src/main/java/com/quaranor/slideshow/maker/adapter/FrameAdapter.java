/*
 * Shows a grid of frame overlays. Position 0 holds -1, meaning no frame, and positions 1 to 10
 * hold drawable resource ids. The chosen id is stored in the application object and read back
 * through getFrame to tick the matching checkbox on bind. Tapping a different item does four
 * things: it applies the frame to the preview's static ivFrame view, stores the choice, redraws
 * the old and new rows, and rewrites FileUtil.frameFile. That file is always deleted first; for a
 * real frame, the drawable is then scaled and cropped to the video size and saved there as a PNG.
 */
package com.quaranor.slideshow.maker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.quaranor.slideshow.maker.MyBaseApplication;
import com.quaranor.slideshow.maker.PreviewActivity;
import com.quaranor.slideshow.maker.R;
import com.quaranor.slideshow.maker.util.FileUtil;
import com.quaranor.slideshow.maker.util.ScalingUtilities;

import java.io.FileOutputStream;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.Holder> {

    private LayoutInflater inflater;
    private RequestManager glide;
    Context mcontext;
    private MyBaseApplication application;

    private OnItemClickListner<Object> clickListner;

    /**
     * Index 0 is the -1 marker for no frame. getItemCount returns this array's length, so each
     * entry added here becomes a row.
     */
    private int[] drawable = {
            -1,
            R.drawable.frame1,
            R.drawable.frame2,
            R.drawable.frame3,
            R.drawable.frame4,
            R.drawable.frame5,
            R.drawable.frame6,
            R.drawable.frame7,
            R.drawable.frame8,
            R.drawable.frame9,
            R.drawable.frame10,
    };

    public void setOnItemClickListner(OnItemClickListner<Object> clickListner) {
        this.clickListner = clickListner;
    }

    public FrameAdapter(Context mcontext) {

        this.mcontext = mcontext;
        application = MyBaseApplication.getInstance();
        inflater = LayoutInflater.from(mcontext);
        glide = Glide.with((FragmentActivity) mcontext);
    }

    /**
     * Sets the preview overlay and stores the choice in the application object. A value of -1
     * clears the overlay's drawable rather than being passed on as a resource id.
     */
    public void setFrame(int frame)
    {
        this.frame = frame;

        if(frame == -1)
        {
            PreviewActivity.ivFrame.setImageDrawable(null);
        }
        else
        {
            PreviewActivity.ivFrame.setImageResource(frame);
        }

        application.setFrame(frame);
    }

    /**
     * Reads from the application object, not from the frame field, so the result is whatever was
     * last stored there by setFrame.
     */
    public int getFrame()
    {
        return application.getFrame();
    }

    int frame;

    @Override
    public int getItemCount() {
        return drawable.length;
    }

    public int getItem(int i) {
        return drawable[i];
    }

    /**
     * Position of the last tap in this adapter. It starts at 0, so the first tap also refreshes
     * the "No Frame" row.
     */
    int lastPos = 0;

    @Override
    public void onBindViewHolder(Holder holder, final int pos) {
        final int frameId = getItem(pos);
        holder.ivThumb.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(application).load(frameId).into(holder.ivThumb);

        // Row labels come from the position: position 0 shows "No Frame" and position 3 shows
        // "Frame3".
        if (pos == 0) {
            holder.tvThemeName.setText("No Frame");
        } else {
            holder.tvThemeName.setText("Frame" + pos);
        }

        // Compares resource ids. When no frame is stored, both sides are -1, so only the "No
        // Frame" row is ticked.
        holder.cbSelect.setChecked(frameId == getFrame());
        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the item that is already selected does nothing.
                if (frameId != getFrame()) {
                    setFrame(frameId);

                    notifyItemChanged(lastPos);
                    notifyItemChanged(pos);
                    lastPos = pos;

                    // Removes the old frame file; only a real frame writes a new one to the same
                    // path.
                    FileUtil.deleteFile(FileUtil.frameFile);

                    if (frameId != -1) {
                        try {
                            // The drawable is decoded and then scaled and cropped to VIDEO_WIDTH
                            // by VIDEO_HEIGHT, so the saved overlay matches the output video size.
                            // PNG is lossless, so the quality value of 100 is ignored.
                            Bitmap baseimg = BitmapFactory.decodeResource(mcontext.getResources(), frameId);
                            baseimg = ScalingUtilities.scaleCenterCrop(baseimg, MyBaseApplication.VIDEO_WIDTH, MyBaseApplication.VIDEO_HEIGHT);

                            FileOutputStream out = new FileOutputStream(FileUtil.frameFile);
                            baseimg.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                            // Calling recycle releases the bitmap's pixel memory once it is
                            // written. Any exception is swallowed; by then the preview and the
                            // stored choice have already changed.
                            baseimg.recycle();
                            baseimg = null;
                            System.gc();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });

    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.movie_theme_items, viewGroup, false);
        return new Holder(view);
    }

    public class Holder extends RecyclerView.ViewHolder {

        CheckBox cbSelect;
        private View mainView;
        private TextView tvThemeName;
        private ImageView ivThumb;
        private View clickableView;

        public Holder(View parent) {
            super(parent);
            cbSelect = parent.findViewById(R.id.cbSelect);
            ivThumb = parent.findViewById(R.id.ivThumb);
            tvThemeName = parent.findViewById(R.id.tvThemeName);
            clickableView = parent.findViewById(R.id.clickableView);
            mainView = parent;
        }
    }
}
