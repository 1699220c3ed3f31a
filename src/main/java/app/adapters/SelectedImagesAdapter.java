/*
 * Shows the shared selection list, loaders.images, in order, with a thumbnail and a remove button
 * per cell. moveItem reorders that list and reports the move for a drag. Remove taps go to
 * ImageRemoveClickListener with the cell's current adapter position; that listener updates
 * firstChangedIndex, stops rendering, removes the image and refreshes everything. The remove
 * buttons are hidden while the list holds 2 or fewer images.
 */
package app.adapters;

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
 * Adapter to display selected images grid.
 */
public class SelectedImagesAdapter extends RecyclerView.Adapter {
    public InitLoaders loaders;
    public LayoutInflater inflater;
    public RequestManager glide;
    public ItemClickCallback<Object> callback;

    public SelectedImagesAdapter(Context ctx) {
        loaders = InitLoaders.instance;
        inflater = LayoutInflater.from(ctx);
        glide = Glide.with(ctx);
    }

    /**
     * Moves the entry across the list, as the single move reported to the view does.
     */
    public synchronized void moveItem(int fromPosition, int toPosition) {
        // remove returns the element and shifts later ones down, then add inserts it into the
        // shortened list. For example, [A,B,C,D] moving 0 to 2 gives [B,C,A,D].
        loaders.images.add(toPosition, loaders.images.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return loaders.images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectedImagesViewHolder viewHolder = (SelectedImagesViewHolder) holder;
        viewHolder.itemView.setVisibility(View.VISIBLE);
        GalleryItem item = loaders.images.size() > position ?
                loaders.images.get(position) :
                new GalleryItem();
        glide
                .load(item.path)
                .placeholder(R.drawable.iv_loader)
                .into(viewHolder.thumbView);
        // With 3 images every button shows; after one removal the full refresh leaves 2, and all
        // buttons are hidden.
        if (getItemCount() <= 2) {
            viewHolder.removeButton.setVisibility(View.GONE);
        } else {
            viewHolder.removeButton.setVisibility(View.VISIBLE);
        }
        // The label is 1-based, so position 0 shows "1"; the holder makes this text invisible when
        // it is created.
        viewHolder.positionText.setText(String.valueOf(position + 1));
        final SelectedImagesViewHolder bound = viewHolder;
        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position when tapped: a drag moves cells without binding them again.
                int current = bound.getAdapterPosition();
                new ImageRemoveClickListener(SelectedImagesAdapter.this, current, loaders.images.get(current)).onClick(view);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.chk_item, parent, false);
        RecyclerView.ViewHolder holder = new SelectedImagesViewHolder(view);
        if (getItemViewType(viewType) == 1) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    public class SelectedImagesViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public ImageView thumbView;
        public TextView positionText;
        public ImageView removeButton;

        public SelectedImagesViewHolder(View view) {
            super(view);
            itemView = view;
            positionText = view.findViewById(R.id.txtItem6);
            // The text view is hidden here once per holder, while bind still sets its text each
            // time.
            positionText.setVisibility(View.INVISIBLE);
            thumbView = view.findViewById(R.id.itemImg5);
            removeButton = view.findViewById(R.id.itemImg7);
        }
    }
}
