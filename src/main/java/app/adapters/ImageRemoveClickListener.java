/*
 * Removes the selected image at a given position from the shared list. It first lowers
 * firstChangedIndex and raises the static InitLoaders.stopRendering flag, then removes the image,
 * passes it to the adapter's callback if one is set, and refreshes the whole grid.
 */
package app.adapters;

import android.view.View;

import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;

import media.GalleryItem;

public class ImageRemoveClickListener implements View.OnClickListener {
    public final SelectedImagesAdapter adapter;
    public final GalleryItem item;
    public final int position;

    public ImageRemoveClickListener(
            SelectedImagesAdapter adapter, int position, GalleryItem item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Clamps firstChangedIndex to at most one before the removed position and never below 0; for
        // example position 0 gives 0 and position 4 gives 3.
        this.adapter.loaders.firstChangedIndex = Math.min(this.adapter.loaders.firstChangedIndex, Math.max(0, this.position - 1));
        // The flag is raised before removeImageAt, so it is already set when the list shrinks.
        InitLoaders.stopRendering = true;
        this.adapter.loaders.removeImageAt(this.position);

        if (this.adapter.callback != null) {
            this.adapter.callback.onItemClick(view, this.item);
        }
        // Every later cell's number and position shift after a removal, so all cells are rebound.
        this.adapter.notifyDataSetChanged();
    }
}
