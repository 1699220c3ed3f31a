/*
 * Lists one row per image bucket, taking the keys of loaders.imagesByBucket sorted without regard
 * to case. The constructor makes the first sorted id current. Each row shows the bucket's name and
 * the thumbnail of its first image, and its checkbox is checked when the id equals
 * currentBucketId. A tap goes through FolderClickListener, which changes currentBucketId and
 * refreshes this adapter so the check moves to the tapped row.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import media.GalleryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Adapter to display grouped images by bucket.
 */
public class FolderAdapter extends RecyclerView.Adapter {

    public final InitLoaders loaders;
    public ArrayList<String> bucketIds;
    public RequestManager requestManager;
    public LayoutInflater inflater;
    public ItemClickCallback<Object> callback;

    public FolderAdapter(Context context) {
        loaders = InitLoaders.instance;
        // The bucket ids are the keys of imagesByBucket, so each one appears once.
        bucketIds = new ArrayList<>(loaders.imagesByBucket.keySet());
        // With an empty map, bucketIds.get(0) throws after Glide is set but before inflater is
        // assigned. The catch only prints the trace, currentBucketId stays as it was, and
        // getItemCount reports zero rows.
        try {
            requestManager = Glide.with(context);
            Collections.sort(bucketIds, new BucketIdComparator());
            // Preselects the first bucket in sorted order: ids "b", "A", "c" sort to "A", "b",
            // "c", and "A" becomes current.
            loaders.currentBucketId = bucketIds.get(0);
            inflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder viewHolder = (FolderViewHolder) holder;
        String bucketId = bucketIds.get(position);
        // The bucket's first image supplies both the shown name and the thumbnail, so each
        // bucket's list must hold at least one image or get(0) throws.
        GalleryItem item = loaders.getImagesForBucket(bucketId).get(0);
        viewHolder.folderNameText.setSelected(true);
        viewHolder.folderNameText.setText(item.bucketName);
        requestManager
                .load(item.path).placeholder(R.drawable.iv_loader).into(viewHolder.thumbnail);
        // Only the row whose id equals currentBucketId is checked, so after a change of bucket
        // every row must be rebound to clear the old check.
        viewHolder.checkBox.setChecked(bucketId.equals(loaders.currentBucketId));
        viewHolder.overlayView.setOnClickListener(new FolderClickListener(this, bucketId, item));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new FolderViewHolder(
                inflater.inflate(R.layout.gallery2_item,
                        parent,
                        false));
        return holder;
    }

    @Override
    public int getItemCount() {
        return bucketIds.size();
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public ImageView thumbnail;
        public TextView folderNameText;
        public CheckBox checkBox;
        public View overlayView;

        public FolderViewHolder(View view) {
            super(view);
            itemView = view;
            checkBox = view.findViewById(R.id.chkLayout1);
            thumbnail = view.findViewById(R.id.itemImg3);
            folderNameText = view.findViewById(R.id.txt_duration_headers);
            overlayView = view.findViewById(R.id.viewImg6);
        }
    }

    /**
     * Compares the ids as Strings, ignoring case; any other type throws ClassCastException.
     */
    public class BucketIdComparator implements Comparator {

        @Override
        public int compare(Object a, Object b) {
            return ((String) a).compareToIgnoreCase((String) b);
        }
    }
}
