/*
 * Lists photo themes in a RecyclerView: entry 0 is a fixed "store" item, followed by one entry per
 * subfolder of the theme folder that holds a thumb.png file. The constructor builds the static
 * folderPaths list, which getItemCount and onBindViewHolder both read, so creating a new adapter
 * replaces the list for every instance. Binding loads each row's thumbnail with Glide, checks the
 * row whose key matches the loaders' selectedFilter, and gives a click listener the adapter, key
 * and position.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramerel.video.act.PhotoActivity;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import java.io.File;
import java.util.ArrayList;

import storage.FileStorage;

public class PhotoThemeAdapter extends RecyclerView.Adapter {
    /**
     * Shared by all instances; every key after the first ends in "/" so that key + "thumb.png" is
     * the thumbnail path.
     */
    public static ArrayList<String> folderPaths;
    public int selectedPosition=1;
    public LayoutInflater inflater;
    public InitLoaders loaders;
    public PhotoActivity activity;

    public PhotoThemeAdapter(PhotoActivity activity) {
        this.activity = activity;
        loaders=InitLoaders.instance;
        inflater = LayoutInflater.from(activity);
        Glide.with(activity);
        folderPaths=new ArrayList<>();
        folderPaths.add("store");
        String storagePath;
        File file;

        storagePath= FileStorage.getThemeFolder(activity).getAbsolutePath();

        file=new File(storagePath);
        if(!file.exists()){
            file.mkdir();
        }

        File[] files = new File(storagePath).listFiles();
        // Only entries whose path + "/thumb.png" is a file are kept, in the order listFiles
        // returns, which is not sorted; for example a folder .../abc becomes the key .../abc/.
        for (int i = 0; i < files.length; i++) {
            if(new File((files[i].getAbsolutePath()+"/thumb.png")).isFile()){
                folderPaths.add(files[i].getAbsolutePath() + "/");
            }
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        AnimViewHolder animViewHolder = (AnimViewHolder) viewHolder;
        String key = folderPaths.get(position);
        // The memory cache is skipped, while the result is cached on disk.
        Glide.with(loaders)
                .load(key + "thumb.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(animViewHolder.thumbnail);

        // Row 0 shows the bundled drawable; this later request into the same view replaces the
        // path-based one started above.
        if(position==0){
            Glide.with(loaders)
                    .load(R.drawable.iv_design)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(animViewHolder.thumbnail);
        }

        // The row of the theme in use (the loaders' selectedFilter) shows as checked.
        boolean isSelected = key.equals(activity.loaders.selectedFilter);
        animViewHolder.checkBox.setChecked(isSelected);
        // Kept on the checked row, so the next pick refreshes that row.
        if (isSelected) {
            selectedPosition = position;
        }

        // A new listener per bind carries this row's key and position, so a recycled view never
        // keeps an earlier row's values.
        animViewHolder.clickArea.setOnClickListener(new PhotoThemeClickListener(this, key, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnimViewHolder(inflater.inflate(R.layout.anim1_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return folderPaths.size();
    }


    public class AnimViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CheckBox checkBox;
        public View clickArea;
        public ImageView thumbnail;

        public AnimViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.chkLayout1);
            thumbnail = view.findViewById(R.id.itemImg5);
            clickArea = view.findViewById(R.id.viewImg6);
            rootView = view;
        }
    }
}
