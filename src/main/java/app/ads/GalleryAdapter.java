/*
 * Grid adapter over the shared InitLoaders image list. Each loaded image becomes a thumbnail cell
 * with a remove button, and until allLoaded is set, twenty extra invisible cells pad the end.
 * Binding gives each remove button a RemoveImageClickListener, which reads this adapter's loaders,
 * listener, activity and needsMinimumWarning and then refreshes the whole list after a removal.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ItemClickCallback;
import media.GalleryItem;
import com.privanex.videos.act.PhotosActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

public class GalleryAdapter extends RecyclerView.Adapter {
    /**
     * Stays false until set from outside. While it is false, getItemCount adds the padding cells
     * and getItemViewType flags them.
     */
    public boolean allLoaded = false;

    public InitLoaders loaders;

    public LayoutInflater inflater;

    public ItemClickCallback<Object> listener;

    public Activity activity;

    public RequestManager glide;

    public GalleryAdapter(Activity activity) {
        this.activity = activity;
        this.loaders = InitLoaders.instance;
        this.inflater = LayoutInflater.from(activity);
        // Glide requests are bound to the application context, so they follow the app's lifecycle
        // rather than this activity's.
        this.glide = Glide.with(activity.getApplicationContext());
    }

    /**
     * True only when three or fewer images remain and PhotosActivity.fromPreview is set. Bound
     * cells then hide their remove button.
     */
    public final boolean needsMinimumWarning() {
        return this.loaders.images.size() <= 3 && PhotosActivity.fromPreview;
    }

    public int getItemCount() {
        int numImages = this.loaders.images.size();
        // Example: 7 images still loading give 27 cells, with positions 7 to 26 being padding.
        if (this.allLoaded)
            return numImages;
        // 20 invisible placeholder cells until loading is complete
        return numImages + 20;
    }

    public int getItemViewType(int position) {
        super.getItemViewType(position);

        // Type 1 marks a padding cell, which only exists past the last image while loading. Every
        // other position is type 0.
        if (!this.allLoaded && position >= this.loaders.images.size())
            return 1;
        return 0;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        GalleryViewHolder viewHolder = (GalleryViewHolder) holder;

        int viewType = getItemViewType(position);
        if (viewType == 1) {

            viewHolder.root.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.root.setVisibility(View.VISIBLE);
            // A position past the list binds an empty GalleryItem instead of indexing out of
            // bounds.
            final GalleryItem item = (this.loaders.images
                    .size() <= position) ?
                    new GalleryItem() :
                    this.loaders.images.get(position);

            this.glide.load(item.path).into(viewHolder.thumbnail);
            if (needsMinimumWarning())
                viewHolder.removeButton.setVisibility(View.GONE);
            else
                viewHolder.removeButton.setVisibility(View.VISIBLE);
            // The listener captures this position and item. The full refresh after a removal
            // rebinds every cell with fresh ones.
            viewHolder.removeButton.setOnClickListener(new RemoveImageClickListener(this, item, position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.gallery1_item, parent, false);
        GalleryViewHolder holder = new GalleryViewHolder(view);

        if (getItemViewType(viewType) == 1) {

            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }


        return holder;
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView thumbnail;

        public ImageView removeButton;

        public View overlay;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.thumbnail = itemView.findViewById(R.id.itemImg1);
            this.removeButton = itemView.findViewById(R.id.itemImg2);
            this.overlay = itemView.findViewById(R.id.itemView1);
        }
    }
}
