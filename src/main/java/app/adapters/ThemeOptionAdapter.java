/*
 * Builds the theme list in order: "store", then "none", then each subfolder of the theme folder
 * that holds a thumb.png. A subfolder's key is its path with a trailing slash. Bind loads key plus
 * "thumb.png" through Glide, and positions 0 and 1 get drawables instead. The row whose key equals
 * appState.selectedFilter is checked and remembered in selectedPosition. Taps go to
 * ThemeOptionClickListener, which uses selectedPosition to refresh the old row.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bramerel.video.act.VideoActivity;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;
import storage.FileStorage;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter listing the available themes.
 */
public class ThemeOptionAdapter extends RecyclerView.Adapter {

    /**
     * The list is static, and every construction replaces it for all readers of the field.
     */
    public static ArrayList<String> themeOptions;
    public LayoutInflater inflater;
    public InitLoaders loaders;
    public VideoActivity activity;
    /**
     * Starts at 1, the "none" row, until a bind finds the row that matches selectedFilter.
     */
    public int selectedPosition = 1;

    public ThemeOptionAdapter(VideoActivity activity) {
        super();
        this.activity = activity;
        this.loaders = InitLoaders.instance;
        this.inflater = LayoutInflater.from(activity);
        Glide.with(activity);

        themeOptions = new ArrayList<>();
        themeOptions.add("store");
        themeOptions.add("none");

        String themeFolder = FileStorage.getThemeFolder(this.activity).getAbsolutePath();
        File folder = new File(themeFolder);
        // Creates the folder when absent so listFiles has a directory to list; mkdir makes only
        // the final path level.
        if (!folder.exists()) {
            folder.mkdir();
        }
        File[] files = new File(themeFolder).listFiles();
        for (int i = 0; i < files.length; i++) {
            // Only subfolders with a thumb.png become options. The key ends with "/" so names can
            // be appended directly: ".../themeA/" gives ".../themeA/thumb.png" and
            // ".../themeA/image".
            File file = new File(files[i].getAbsolutePath() + "/" + "thumb.png");
            if (file.isFile()) {
                themeOptions.add(files[i].getAbsolutePath() + "/");
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ThemeOptionViewHolder viewHolder = (ThemeOptionViewHolder) holder;
        String key = themeOptions.get(position);

        viewHolder.thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
        // For "store" and "none" this first request points at "storethumb.png" or "nonethumb.png";
        // the drawable request that follows into the same ImageView takes its place.
        Glide.with(loaders)
                .load(key + "thumb.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(viewHolder.thumbView);
        if (position == 0) {
            Glide.with(loaders)
                    .load(R.drawable.iv_design)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(viewHolder.thumbView);
        }
        if (position == 1) {
            Glide.with(loaders)
                    .load(R.drawable.iv_no_theme)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(viewHolder.thumbView);
        }
        // The row of the theme in use (selectedFilter) shows as checked.
        boolean isSelected = key.equals(activity.appState.selectedFilter);
        viewHolder.checkBox.setChecked(isSelected);
        // Kept on the checked row, so the next pick refreshes that row.
        if (isSelected) {
            selectedPosition = position;
        }
        viewHolder.overlayView.setOnClickListener(new ThemeOptionClickListener(this, key, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new ThemeOptionViewHolder(
                inflater.inflate(R.layout.anim2_item, parent, false));
        return holder;
    }

    @Override
    public int getItemCount() {
        return themeOptions.size();
    }

    public class ThemeOptionViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public ImageView thumbView;
        public CheckBox checkBox;
        public View overlayView;

        public ThemeOptionViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.chkLayout1);
            thumbView = view.findViewById(R.id.itemImg5);
            overlayView = view.findViewById(R.id.viewImg6);
            itemView = view;
        }
    }
}
