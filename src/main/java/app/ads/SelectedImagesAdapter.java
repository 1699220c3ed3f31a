/*
 * Adapter over a list of image paths, where an empty path is an empty slot and the slot at
 * PhotosActivity.currentIndex is highlighted. A tap goes through SelectImageClickListener, which
 * sets that index, points the shared PhotosActivity.selectAdapter at PhotosActivity.selectedPaths
 * and rebinds.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privanex.videos.act.PhotosActivity;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import java.util.ArrayList;

public class SelectedImagesAdapter extends RecyclerView.Adapter {

    public Context context;

    /**
     * Replaced by the constructor and by SelectImageClickListener. It may be null, which
     * getItemCount treats as zero items.
     */
    public ArrayList<String> paths = new ArrayList<>();

    public SelectedImagesAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.add_pic_item, parent, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        SelectedImageViewHolder viewHolder = (SelectedImageViewHolder) holder;
        // An empty string marks an unfilled slot, so its image is hidden instead of decoded.
        if (!this.paths.get(position).equals("")) {
            // Decodes the full file with default options each time the cell is bound.
            viewHolder.image.setImageBitmap(BitmapFactory.decodeFile(this.paths.get(position), new BitmapFactory.Options()));
            viewHolder.image.setVisibility(View.VISIBLE);
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

        // Only the cell matching the static currentIndex shows the selection frame, and all others
        // hide it.
        if (PhotosActivity.currentIndex == position) {
            viewHolder.selectedFrame.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedFrame.setVisibility(View.GONE);
        }

        // A new listener is created on each bind and captures the current position.
        viewHolder.itemView.setOnClickListener(new SelectImageClickListener(this, position));

    }

    public int getItemCount() {
        ArrayList<String> arrayList = this.paths;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    public class SelectedImageViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout selectedFrame;
        public FrameLayout emptySlotFrame;
        public ImageView image;

        public SelectedImageViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.itemImg11);
            this.emptySlotFrame = view.findViewById(R.id.frameItem2);
            this.selectedFrame =  view.findViewById(R.id.frameItem1);
        }
    }
}
