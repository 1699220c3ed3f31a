/*
 * Shows the images of the current bucket in a grid. It looks up
 * getImagesForBucket(currentBucketId) on every count and bind, so a change of bucket followed by a
 * full refresh shows the new bucket. Each cell shows a thumbnail and, once the image has been
 * selected, its selectCount. A tap goes through ImageSelectClickListener, which appends the image
 * to loaders.images and refreshes just that cell.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import media.GalleryItem;

/**
 * Adapter to display expanded image grid by bucket.
 */
public class SelectedFolderAdapter extends RecyclerView.Adapter {
    public InitLoaders loaders;
    public LayoutInflater inflater;
    public RequestManager glide;
    public ItemClickCallback<Object> callback;

    public SelectedFolderAdapter(Context ctx) {
        loaders = InitLoaders.instance;
        inflater = LayoutInflater.from(ctx);
        glide = Glide.with(ctx);
    }

    @Override
    public int getItemCount() {
        // The count depends on currentBucketId, which FolderAdapter's constructor sets to the
        // first sorted bucket.
        return loaders.getImagesForBucket(loaders.currentBucketId).size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        SelectedFolderViewHolder viewHolder = (SelectedFolderViewHolder) holder;
        GalleryItem item = loaders.getImagesForBucket(loaders.currentBucketId)
                .get(position);
        viewHolder.countText.setSelected(true);
        // A count of zero shows an empty label, so unselected images carry no number; a
        // selectCount of 2 shows "2".
        viewHolder.countText.setText(item.selectCount == 0 ? "" : String.valueOf(item.selectCount));
        glide
                .load(item.path)
                .placeholder(R.drawable.iv_loader)
                .into(viewHolder.thumbView);
        // The listener is also given the holder, so it can check that the thumbnail holds a
        // drawable before adding.
        viewHolder.overlayView.setOnClickListener(new ImageSelectClickListener(this, item, viewHolder, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new SelectedFolderViewHolder(inflater.inflate(R.layout.folder_item,
                parent, false));
        return holder;
    }

    public class SelectedFolderViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public ImageView thumbView;
        public TextView countText;
        public View overlayView;

        public SelectedFolderViewHolder(View view) {
            super(view);
            itemView = view;
            thumbView = view.findViewById(R.id.itemImg3);
            countText = view.findViewById(R.id.txt_duration_headers);
            overlayView = view.findViewById(R.id.viewImg6);
        }
    }
}
