/*
 * Lists every THEMES constant as a selectable thumbnail, labelled Theme_1, Theme_2 and so on. The
 * application object's selectedTheme decides which checkbox is ticked. Picking a different theme
 * first deletes the old theme's directory on a background thread and clears the application's
 * videoImages. It then stores the new theme, resets the preview activity and starts
 * ImageCreatorService with the new theme name. Finally it rebinds every row so the checkboxes
 * update.
 */
package com.quaranor.slideshow.maker.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaranor.slideshow.maker.MyBaseApplication;
import com.quaranor.slideshow.maker.PreviewActivity;
import com.quaranor.slideshow.maker.R;
import com.quaranor.slideshow.maker.service.ImageCreatorService;
import com.quaranor.slideshow.maker.themes.THEMES;
import com.quaranor.slideshow.maker.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class MovieThemeAdapter extends RecyclerView.Adapter<MovieThemeAdapter.Holder> {

    private ArrayList<THEMES> list;
    private LayoutInflater inflater;
    private MyBaseApplication application = MyBaseApplication.getInstance();
    private Context mcontex;


    public MovieThemeAdapter(Context mcontex) {
        this.mcontex = mcontex;
        // Holds a copy of the enum values in declaration order. The position in this list sets
        // both the displayed number and the click target.
        list = new ArrayList<>(Arrays.asList(THEMES.values()));
        inflater = LayoutInflater.from(mcontex);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.movie_theme_items, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int pos) {
        THEMES theme = list.get(pos);

        Glide.with(application)
                .load(theme.getThemeDrawable())
                .into(holder.ivThumb);

        String name = "Theme_" + (pos + 1);
        holder.tvThemeName.setText(name);
        // Enum constants are compared by identity.
        holder.cbSelect.setChecked(theme == application.selectedTheme);
        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a different theme triggers work. The old directory name is taken from
                // selectedTheme before selectedTheme is replaced, so the directory that gets
                // deleted is the previous theme's.
                if (list.get(pos) != application.selectedTheme) {

                    deleteThemeDir(application.selectedTheme.toString());
                    application.videoImages.clear();
                    application.selectedTheme = list.get(pos);
                    application.setCurrentTheme(application.selectedTheme.toString());

                    PreviewActivity.previewActivity.reset();

                    // The service receives the theme name under the key "selected_theme", read
                    // back from the current theme that was just set.
                    Intent workerIntent = new Intent(application, ImageCreatorService.class);
                    workerIntent.putExtra("selected_theme", application.getCurrentTheme());
                    application.startService(workerIntent);

                    notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Each call runs FileUtil.deleteThemeDir on a new thread, so the click handler does not wait
     * for file deletion. The service is started without waiting for this thread to finish.
     */
    private void deleteThemeDir(final String dir) {
        Thread th = new Thread() {
            @Override
            public void run() {
                FileUtil.deleteThemeDir(dir);
            }
        };
        th.start();
    }

    /**
     * Returns the backing list itself, not a copy, so changes made by callers change what the
     * adapter shows.
     */
    public ArrayList<THEMES> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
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
