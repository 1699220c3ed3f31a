/*
 * Shows saved videos as rows with thumbnail, title, size and modification time, each with a
 * toolbar menu to delete or share and a row click that opens ShareActivity. Rows are bound from
 * the videos list, which the adapter and its menu listener both read and which a delete changes. A
 * row click goes through ShareClickListener, which sets selectedPosition before calling
 * startShare, since startShare reads the path at that index. The menu listener keeps the VideoItem
 * instead of a position and finds its index at click time.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bramerel.video.act.ShareActivity;
import com.safedk.android.utils.Logger;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import models.VideoItem;
import storage.FileStorage;

public class SavedVideoAdapter extends RecyclerView.Adapter {
    public int selectedPosition;
    public Activity activity;
    public ArrayList<VideoItem> videos;

    public SavedVideoAdapter(Activity activity, ArrayList<VideoItem> videos) {
        this.videos = videos;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        SavedViewHolder holder = (SavedViewHolder) viewHolder;

        // The date shown is the file's last-modified time, formatted as year-month-day with
        // 24-hour time in the device's default time zone.
        File file = new File(videos.get(position).path);
        Date lastModDate = new Date(file.lastModified());
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        holder.dateText.setText(df.format(lastModDate));

        holder.sizeText.setText(FileStorage.formatSize(videos.get(position).size));

        // Throws NullPointerException with this message when activity is null, before Glide is
        // asked for a request manager.
        Objects.requireNonNull(this.activity,
                "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        // The request manager is obtained for the activity, so these loads follow the activity's
        // lifecycle.
        Glide.get(this.activity).getRequestManagerRetriever().get(this.activity).load(videos.get(position).path).into(holder.thumbnail);

        holder.titleText.setText(videos.get(position).title);

        holder.itemLayout.setOnClickListener(new ShareClickListener(this, position));

        Toolbar toolbar = holder.menuBar;
        MenuClickListener menuClickListener = new MenuClickListener(videos.get(position));

        // The menu is cleared first because inflateMenu adds items, and a recycled holder would
        // otherwise show the options twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_option1);
        toolbar.setOnMenuItemClickListener(menuClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SavedViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.saved_item, parent, false));
    }

    /**
     * Reads the path at selectedPosition, so callers must set that field first; the path goes to
     * ShareActivity as EXTRA_TEXT, and CLEAR_TOP brings an existing ShareActivity in the task
     * forward, closing the activities above it.
     */
    public static void startShare(SavedVideoAdapter adapter) {
        Intent target = new Intent(adapter.activity, ShareActivity.class);
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        target.putExtra(Intent.EXTRA_TEXT, adapter.videos.get(adapter.selectedPosition).path);
        launchActivity(adapter.activity, target);
    }

    /**
     * Logs a fixed message, then starts the intent unless it is null.
     */
    public static void launchActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class SavedViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public ImageView thumbnail;
        public TextView sizeText;
        public TextView titleText;
        public TextView dateText;
        public Toolbar menuBar;

        public SavedViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.viewItem4);
            thumbnail = view.findViewById(R.id.itemImg4);
            sizeText = view.findViewById(R.id.txtItem3);
            titleText = view.findViewById(R.id.txtItem2);
            dateText = view.findViewById(R.id.txtItem4);
            menuBar = view.findViewById(R.id.mToolbar1);
        }
    }

    public class MenuClickListener implements Toolbar.OnMenuItemClickListener {
        public VideoItem item;

        public MenuClickListener(VideoItem item) {
            this.item = item;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // The index is found when the menu is clicked, not when the row was bound, so it
            // matches the item even after earlier removals shifted the list.
            final int position = videos.indexOf(item);
            switch (menuItem.getItemId()) {
                case R.id.item_menu_delete:
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
                    alert.setTitle("Delete Video !");
                    alert.setMessage("Are you sure to delete "+videos.get(position).title+" ?");
                    alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Removes the entry from the list, deletes the file or folder tree at
                            // its path, tells the RecyclerView the row is gone, then finishes the
                            // hosting activity.
                            FileStorage.deleteRecursive(new File(videos.remove(position).path));
                            notifyItemRemoved(position);
                            activity.finish();
                        }
                    });
                    alert.setNegativeButton("Cancel", null);
                    alert.show();
                    break;
                case R.id.item_menu_share:
                    File file = new File(videos.get(position).path);
                    Context context = activity;
                    String filePath = file.getAbsolutePath();
                    // Looks up the MediaStore row whose _data column equals the absolute path,
                    // asking only for its _id.
                    Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
                    Uri videoUri;
                    // Three cases: a matching row gives a content URI with its _id appended, e.g.
                    // id 42 ends in .../media/42; no row but an existing file inserts a new row
                    // with that path and uses the returned URI; otherwise the stream extra is
                    // null.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        videoUri = Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), "" + id);
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", filePath);
                        videoUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        videoUri = null;
                    }
                    // Closed only after the _id has been read, on every path where the query
                    // returned a cursor.
                    if (cursor != null) {
                        cursor.close();
                    }

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, videos.get(position).title);
                    shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, videos.get(position).title);
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, videoUri);
                    // The chooser lets the user pick which app receives the video.
                    launchChooser(activity, Intent.createChooser(shareIntent, "Share Video"));
                    break;
            }
            // False reports the click as not handled, for both menu items and for any other id,
            // which does nothing.
            return false;
        }

        public void launchChooser(Activity activity, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        }
    }

}
