/*
 * Removes one image from the shared list when an album cell's remove button is tapped. It then
 * passes the removed item to the adapter's callback if one is set, shows a toast if edit mode is
 * now down to 3 or fewer images, and rebinds the whole grid.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Toast;

import media.GalleryItem;

public class AlbumRemoveClickListener implements View.OnClickListener {
    public final AlbumImageAdapter adapter;
    public final GalleryItem item;
    public final int position;

    public AlbumRemoveClickListener(
            AlbumImageAdapter adapter, GalleryItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    @SuppressLint("ShowToast")
    public void onClick(View view) {

        this.adapter.loaders.images.indexOf(this.item);
        // firstChangedIndex is only clamped in edit mode.
        if (this.adapter.activity.isEditMode) {
            // Lowers firstChangedIndex to one before the removed position, but not below 0:
            // position 0 gives 0 and position 6 gives 5, and a lower existing value is kept.
            this.adapter.loaders.firstChangedIndex = Math.min(this.adapter.loaders.firstChangedIndex, Math.max(0, this.position - 1));
        }

        this.adapter.loaders.removeImageAt(this.position);

        if (this.adapter.callback != null) {
            this.adapter.callback.onItemClick(view, this.item);
        }
        if (this.adapter.needsMoreImages()) {
            Toast.makeText(this.adapter.activity, "At least 3 images require \nif you want to remove this images than add more images.", Toast.LENGTH_LONG).show();
        }

        // A full refresh is needed because every later cell's position, and the position stored in
        // its listener, shifts after the removal.
        this.adapter.notifyDataSetChanged();
    }
}
