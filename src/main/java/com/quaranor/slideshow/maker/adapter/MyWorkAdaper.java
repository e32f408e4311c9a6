/*
 * Lists saved video files by path, showing a thumbnail and the file name. Tapping a row sets
 * QuaranorHelper.is_come_from_my_work and opens VideoPlayActivity with the path and an isfolder
 * extra of "true". The delete icon asks for confirmation first. On Yes, the file is deleted and
 * its MediaStore row is removed by matching the DATA column to the path. The entry is then dropped
 * from the list and every row is rebound.
 */
package com.quaranor.slideshow.maker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaranor.slideshow.maker.R;
import com.quaranor.slideshow.maker.QuaranorHelper;
import com.quaranor.slideshow.maker.VideoPlayActivity;

import java.io.File;
import java.util.ArrayList;

public class MyWorkAdaper extends RecyclerView.Adapter<MyWorkAdaper.ItemViewHolder> {

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView created_video_item, img_delete;
        TextView txt_name;
        RelativeLayout rel_video;

        public ItemViewHolder(View v) {
            super(v);
            this.created_video_item = v.findViewById(R.id.created_video_item);
            this.img_delete = v.findViewById(R.id.img_delete);
            this.txt_name = v.findViewById(R.id.txt_name);
            this.rel_video = v.findViewById(R.id.created_video_item_layout);
        }
    }

    Context context;
    int selected_position;
    Activity activity;
    /**
     * The constructor replaces this with the caller's list, so removals made here also change the
     * caller's list.
     */
    ArrayList<String> your_video_list = new ArrayList<String>();

    public MyWorkAdaper(Context context, ArrayList<String> your_video_list) {
        this.context = context;
        this.activity = activity;
        this.your_video_list = your_video_list;
    }

    @Override
    public int getItemCount() {
        return your_video_list.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_work_list_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final String path = this.your_video_list.get(position);
        // The file name is the text after the last slash: "/sdcard/Movies/a.mp4" gives "a.mp4". A
        // path with no slash is used whole, since lastIndexOf returns -1 and -1 + 1 is 0.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        final Uri uri = Uri.fromFile(new File(path));
        Glide.with(this.context).load(uri).into(holder.created_video_item);
        holder.txt_name.setText(fileName);

        holder.rel_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuaranorHelper.is_come_from_my_work = true;
                Intent intent = new Intent(context, VideoPlayActivity.class);
                intent.putExtra("isfolder", "true");
                intent.putExtra("path", path);
                context.startActivity(intent);
            }
        });

        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog(path, position);
            }
        });

    }

    /**
     * On confirmation, the position captured at bind time is removed. The "No" button has a null
     * listener, so it only dismisses the dialog.
     */
    private void deleteDialog(final String filepath, final int pos) {

        new AlertDialog.Builder(context,R.style.AlertDialog)
                .setTitle(R.string.app_name)
                .setMessage("Are you sure ? \nYour want to delete these video!")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteVideoFile(filepath);
                        your_video_list.remove(pos);
                        notifyDataSetChanged();
                    }
                }).setNegativeButton("No", null).create().show();
    }

    /**
     * Deletes the file and then the MediaStore entry whose DATA equals the path, so media queries
     * stop returning it. If the file does not exist, both deletes are skipped. The toast is shown
     * either way, and the result of delete is not checked.
     */
    public void deleteVideoFile(String filename) {
        File file = new File(filename);
        if (file.exists()) {
            file.delete();
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{filename});
        }
        Toast.makeText(context,"Video Deleted Successfully",Toast.LENGTH_SHORT).show();

    }
}
