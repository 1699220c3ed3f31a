/*
 * Lists the app's saved videos in a one-column grid and lets the user go back or start a new photo
 * selection. onCreate first broadcasts a media-mounted intent for the video directory. It then
 * queries MediaStore for videos under that directory, newest first, and keeps only rows whose file
 * still exists. The list is passed to a SavedVideoAdapter, and a separate empty view is shown when
 * there is nothing to list. A static helper decodes Base64 input and decrypts it with DES.
 */
package com.privanex.videos.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import app.adapters.SavedVideoAdapter;
import app.ads.GridSpacingDecoration;

import com.bramerel.video.view.EmptyRecyclerView;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import models.VideoItem;

import navigation.IntentLauncher;

import storage.FileStorage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class ShareBackActivity extends Activity {
    public static final int DEFAULT_VALUE = 0;
    /**
     * The recycler that shows the saved videos; its empty view is the same nouse7 view that starts
     * photo selection.
     */
    public EmptyRecyclerView videoList;
    /**
     * Filled once in onCreate from the MediaStore query and handed to the adapter.
     */
    public ArrayList<VideoItem> videos;

    /**
     * Attached to the share_message view; delegates to onBackPressed, so back handling stays in
     * one place.
     */
    class BackClickListener implements OnClickListener {
        BackClickListener() {
        }

        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Clears the song held by the shared InitLoaders instance, then opens PhotosActivity through
     * IntentLauncher, anchored at the tapped view.
     */
    public class PhotosClickListener implements OnClickListener {
        public PhotosClickListener() {
        }

        public void onClick(View v) {
            InitLoaders.instance.setSong(null);
            IntentLauncher.launch(v, new Intent(ShareBackActivity.this, PhotosActivity.class));
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            // Runs before super.onCreate; any failure is only logged, so the list still loads.
            sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(FileStorage.getVideoDirectory(this))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creation_compat);
        this.videoList = findViewById(R.id.gvCreation);
        this.videos = new ArrayList();
        // The selection concatenates the absolute directory path into a LIKE pattern, so any
        // stored path containing it matches. For example, a directory of /x/Videos matches
        // /x/Videos/a.mp4 and also files in its subfolders. Rows are sorted by datetaken, newest
        // first.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_id", "bucket_display_name", "duration", "title", "datetaken", "_display_name"}, "_data like '%" + FileStorage.getVideoDirectory(this).getAbsolutePath() + "%'", null, "datetaken DESC");
        // On an empty result moveToFirst is false, the list stays empty and the empty view
        // appears.
        if (cursor.moveToFirst()) {
            int durationColumn = cursor.getColumnIndex("duration");
            int pathColumn = cursor.getColumnIndex("_data");
            int titleColumn = cursor.getColumnIndex("title");
            int dateColumn = cursor.getColumnIndex("datetaken");
            do {
                VideoItem item = new VideoItem();
                item.duration = cursor.getLong(durationColumn);
                item.path = cursor.getString(pathColumn);
                item.title = cursor.getString(titleColumn);
                // The size is read from the file on disk; File.length gives 0 for a missing file.
                item.size = new File(item.path).length();
                cursor.getLong(dateColumn);
                // MediaStore rows can outlive their files, so only paths that exist right now are
                // listed.
                if (new File(item.path).exists()) {
                    this.videos.add(item);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // A span count of 1 gives a single column, which matches the 1-column spacing decoration
        // below.
        this.videoList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        this.videoList.setEmptyView(findViewById(R.id.nouse7));
        this.videoList.setItemAnimator(new DefaultItemAnimator());
        this.videoList.addItemDecoration(new GridSpacingDecoration(1, getResources().getDimensionPixelSize(R.dimen.view_height_6_2), false));
        this.videoList.setAdapter(new SavedVideoAdapter(this, this.videos));
        findViewById(R.id.nouse7).setOnClickListener(new PhotosClickListener());
        findViewById(R.id.share_message).setOnClickListener(new BackClickListener());
    }

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    // Decodes Base64 and decrypts with DES; returns the input unchanged on failure.
    public static String decryptString(String encryptedData) {
        try {
            // DESKeySpec uses the first 8 bytes of the UTF-8 encoded key string.
            DESKeySpec keySpec = new DESKeySpec("YOUR_DES_KEY".getBytes("UTF8"));
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
            // Flag 0 is Base64.DEFAULT.
            byte[] arrayB64 = Base64.decode(encryptedData, 0);
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, key);
            // The plaintext bytes are turned into a String with the platform default charset.
            return new String(cipher.doFinal(arrayB64));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        } catch (InvalidKeySpecException e3) {
            e3.printStackTrace();
        } catch (NoSuchAlgorithmException e4) {
            e4.printStackTrace();
        } catch (BadPaddingException e5) {
            e5.printStackTrace();
        } catch (NoSuchPaddingException e6) {
            e6.printStackTrace();
        } catch (IllegalBlockSizeException e7) {
            e7.printStackTrace();
        }
        // Reached only after one of the caught exceptions.
        return encryptedData;
    }
}
