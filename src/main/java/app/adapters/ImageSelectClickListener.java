/*
 * Adds a tapped image from a bucket grid to the shared selection list, but only after two checks:
 * the file must decode as a bitmap, and the cell's thumbnail must hold a drawable. On success it
 * appends the item, increments its selectCount, refreshes just that cell so the new count shows,
 * and passes the item to the callback if one is set. Any exception is swallowed.
 */
package app.adapters;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import media.GalleryItem;

public class ImageSelectClickListener implements View.OnClickListener {
    public final SelectedFolderAdapter adapter;
    public final SelectedFolderAdapter.SelectedFolderViewHolder holder;
    public final GalleryItem item;
    public final int position;

    public ImageSelectClickListener(
            SelectedFolderAdapter adapter,
            GalleryItem item,
            SelectedFolderAdapter.SelectedFolderViewHolder holder,
            int position) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {
            // The whole file is decoded just to test it; a null result shows a toast and adds
            // nothing.
            if (BitmapFactory.decodeFile(this.item.path) == null) {
                Toast.makeText(this.adapter.loaders, "Image currpted or not support.", Toast.LENGTH_LONG).show();
            } else if (holder.thumbView.getDrawable() == null) {
                Toast.makeText(this.adapter.loaders, "Image currpted or not support.", Toast.LENGTH_LONG).show();
            } else {
                // Repeats are allowed: each tap appends the same item again and bumps its count,
                // so three taps give three entries and a selectCount of 3.
                this.adapter.loaders.images.add(this.item);
                this.item.selectCount = this.item.selectCount + 1;
                this.adapter.notifyItemChanged(this.position);
                if (this.adapter.callback != null) {
                    this.adapter.callback.onItemClick(v, this.item);
                }
            }
        } catch (Exception e) {
        }
    }
}
