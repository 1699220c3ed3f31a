/*
 * Fills an album grid from the shared image list in InitLoaders.instance. It reads that list on
 * every count, type and bind call, so a removal shows on the next refresh. Cells within the list
 * are view type 0 and show a Glide thumbnail with a remove button. Unless imagesOnly is set, the
 * padding cells after them are type 1 and are hidden. Each remove button gets an
 * AlbumRemoveClickListener that holds this adapter, the item and its bound position; that listener
 * changes the list and refreshes this adapter.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bramerel.video.act.AlbumActivity;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import media.GalleryItem;

/**
 * Adapter to display album images grid.
 */
public class AlbumImageAdapter extends RecyclerView.Adapter {
    public AlbumActivity activity;
    public InitLoaders loaders;
    public LayoutInflater inflater;
    public boolean imagesOnly = false;
    public RequestManager glide;
    public ItemClickCallback<Object> callback;

    public AlbumImageAdapter(AlbumActivity ctx) {
        activity = ctx;
        loaders = InitLoaders.instance;
        inflater = LayoutInflater.from(ctx);
        glide = Glide.with(ctx);
    }

    /**
     * True only in the activity's edit mode with at most 3 images: 3 images in edit mode give
     * true, 4 give false, and outside edit mode the result is false.
     */
    public final boolean needsMoreImages() {
        return loaders.images.size() <= 3 && activity.isEditMode;
    }

    @Override
    public int getItemCount() {
        // Unless imagesOnly is set, the grid adds 20 blank cells after the images, so 5 images give
        // 25 cells.
        return imagesOnly ?
                loaders.images.size() :
                loaders.images.size() + 20;
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Type 0 is an image cell and type 1 a padding cell; with imagesOnly every position is
        // type 0. For example, with 5 images position 4 is type 0 and position 5 is type 1.
        return imagesOnly || position < loaders.images.size() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumImageViewHolder viewHolder = (AlbumImageViewHolder) holder;
        // Padding cells are made invisible rather than gone, so they keep their space in the grid.
        if (getItemViewType(position) == 1) {
            viewHolder.itemView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.itemView.setVisibility(View.VISIBLE);
            // A position past the list's end falls back to an empty GalleryItem, so Glide is given
            // that item's path.
            GalleryItem item = loaders.images.size() > position ?
                    loaders.images.get(position) :
                    new GalleryItem();
            glide
                    .load(item.path)
                    .placeholder(R.drawable.iv_loader)
                    .into(viewHolder.thumbView);
            // Hiding the button while needsMoreImages holds stops removals once edit mode is down
            // to 3 or fewer images.
            if (needsMoreImages()) {
                viewHolder.removeButton.setVisibility(View.GONE);
            } else {
                viewHolder.removeButton.setVisibility(View.VISIBLE);
            }
            // The listener stores this bind's position, so it is only correct until the next
            // rebind; the listener's full refresh rebinds every cell.
            viewHolder.removeButton.setOnClickListener(new AlbumRemoveClickListener(this, item, position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.chk_item, parent, false);
        RecyclerView.ViewHolder holder = new AlbumImageViewHolder(view);
        if (getItemViewType(viewType) == 1) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    public class AlbumImageViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public ImageView thumbView;
        public ImageView removeButton;
        public View overlayView;

        public AlbumImageViewHolder(View view) {
            super(view);
            itemView = view;
            thumbView = view.findViewById(R.id.itemImg5);
            removeButton = view.findViewById(R.id.itemImg7);
            overlayView = view.findViewById(R.id.viewImg6);
        }
    }
}
