/*
 * Click handler for a gallery cell's remove button. It deletes the cell's image from the shared
 * loaders, notifies the adapter's listener and refreshes the grid.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Toast;

import media.GalleryItem;
import com.privanex.videos.act.PhotosActivity;

public class RemoveImageClickListener implements View.OnClickListener {

    public final GalleryAdapter adapter;

    public final GalleryItem item;

    public final int position;

    public RemoveImageClickListener(GalleryAdapter adapter, GalleryItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @SuppressLint("ShowToast")
    @Override
    public void onClick(View v) {
        // Example: firstChangedIndex 5 and position 3 give min(5, 2) = 2, and position 0 gives
        // min(5, 0) = 0.
        if (PhotosActivity.fromPreview) {
            // When coming from preview, firstChangedIndex is lowered to at most position - 1, and never
            // below 0.
            this.adapter.loaders.firstChangedIndex = Math.min(this.adapter.loaders.firstChangedIndex, Math.max(0, this.position - 1));
        }
        this.adapter.loaders.removeImageAt(this.position);
        if (this.adapter.listener != null) {
            this.adapter.listener.onItemClick(v, item);
        }
        // Checked after the removal, so the new image count decides whether the toast shows. A
        // toast failure is swallowed.
        if (this.adapter.needsMinimumWarning()) {
            try {
                Toast.makeText(this.adapter.activity, "At least 3 images require \nif you want to remove this images than add more images.", Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {

            }
        }
        // A full refresh is needed because every later position shifts down by one.
        this.adapter.notifyDataSetChanged();
    }
}
