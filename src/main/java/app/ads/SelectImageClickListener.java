package app.ads;

import android.view.View;

import com.privanex.videos.act.PhotosActivity;

public class SelectImageClickListener implements View.OnClickListener {

    public final SelectedImagesAdapter adapter;
    public final int position;

    public SelectImageClickListener(SelectedImagesAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Marks the tapped slot as current and rebinds the strip so the highlight moves.
     */
    public void onClick(View v) {
        PhotosActivity.currentIndex = this.position;
        PhotosActivity.selectAdapter.paths = PhotosActivity.selectedPaths;
        PhotosActivity.selectAdapter.notifyDataSetChanged();

    }

}
