/*
 * Runs the template photo picker from start to export. onCreate resets the static slot lists,
 * loads the gallery, copies a bundled song to a temp file and builds the export dialog. It then
 * starts LoadConfigTask, which reads the template's JSON config and creates one empty slot per
 * template photo. Tapping the selected grid runs PrepareCropTask, which opens CropActivity on the
 * first chosen image; onActivityResult then writes the cropped path into slot currentIndex and
 * moves to the next empty slot. An audio result loops loaders.song into audio.mp3 with ffmpeg, and
 * the export button hands config, lists, audioFile and clipSeconds to ExportClickListener.
 */
package com.privanex.videos.act;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FolderAdapter;
import app.adapters.ItemClickCallback;
import app.adapters.SelectedFolderAdapter;

import app.ads.AdBodyBinder;
import app.ads.AdCallToActionBinder;
import app.ads.AdLoaderHelper;
import app.ads.AdvertiserBinder;
import app.ads.AdvertiserTextBinder;
import app.ads.MediaContentBinder;
import app.ads.GalleryAdapter;
import app.ads.HeadlineBinder;
import app.ads.IconBinder;
import app.ads.LottieRenderListener;
import app.ads.NativeAdBinder;
import app.ads.PhotosLifecycleCallback;
import app.ads.PriceViewBinder;
import app.ads.PrimaryAdViewBinder;
import app.ads.RecyclerUtils;
import app.ads.SecondaryAdViewBinder;
import app.ads.SelectedImagesAdapter;
import app.ads.StarRatingBinder;
import app.ads.StoreViewBinder;

import app.media.MediaUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.privanex.videos.picture.crop.CropActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.bramerel.video.view.EmptyRecyclerView;
import com.bramerel.video.view.ExpandIconView;
import com.bramerel.video.view.VerticalSlidingPanel;
import com.safedk.android.utils.Logger;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import media.AudioSource;
import media.GalleryItem;

import banner.BannerAdLoader;

import ads.AdManager;
import ads.AdUnitIds;
import ads.InterstitialCallback;
import ads.AdSettings;

import storage.FileStorage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picker screen that fills the template's image slots, crops each one and builds an ffmpeg command
 * from the template config to export the video. Slot lists are static, so they outlive the
 * activity; they are reset each time the screen opens and on back navigation.
 */
public class PhotosActivity extends Activity implements VerticalSlidingPanel.PanelSlideListener {

    /**
     * Source for the thumbnail strip: one empty string per slot, added in
     * LoadConfigTask.onPostExecute. It stays bound to selectAdapter until the first crop switches
     * the adapter to selectedPaths.
     */
    public static ArrayList<String> thumbnailPaths = new ArrayList<>();
    /**
     * Slot state checked by the export: "" means empty, otherwise the slot holds the cropped file
     * path. Its size matches imagePaths.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Paths fed to ffmpeg, with index i paired with config images[i]. Filled in
     * LoadConfigTask.doInBackground and overwritten slot by slot on each crop.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * The slot that the next crop result fills; after each crop it moves to the first empty slot.
     */
    public static int currentIndex;
    /**
     * True when the screen is opened with the extra_from_preview extra. It stops the selected grid
     * from starting a crop and makes back return RESULT_OK instead of resetting the slots.
     */
    public static boolean fromPreview = false;

    /**
     * Separate request codes keep pick, audio and crop results apart in onActivityResult.
     */
    private final int REQUEST_CROP = 100;
    private final int REQUEST_PICK = 102;
    private final int REQUEST_AUDIO = 101;
    public EmptyRecyclerView galleryRecycler;
    public VerticalSlidingPanel slidingPanel;
    public ExpandIconView expandIcon;
    public FolderAdapter horizontalAdapter;
    public SelectedFolderAdapter selectGridAdapter;
    public View selectGalleryView;
    public Button clearButton;
    public GalleryAdapter galleryAdapter;
    public ProgressDialog progressDialog;
    public TextView totalImagesText;
    public TextView countView;

    public File audioFile;
    public File audioListFile;
    public RecyclerView selectRecycler;
    public static SelectedImagesAdapter selectAdapter;
    public RecyclerView horizontalRecycler;
    public RecyclerView gridRecycler;
    public ImageView backView;
    /**
     * The first empty slot found by a scan. It is written only while null and reset to null by
     * PrepareCropTask.
     */
    public Integer firstEmptyIndex;
    public Uri cropUri;
    public Dialog exportDialog;
    public InitLoaders loaders;
    public JSONObject config;
    public TextView percentText;
    /**
     * Path of the export file, set by startExport just before the ffmpeg arguments are built.
     */
    public String outputPath;
    public LottieAnimationView lottieView;
    /**
     * Clip length in seconds, used to decide how often a picked track repeats. It is replaced by
     * d[1] from the config when that parses.
     */
    public int clipSeconds = 17;

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, crop or audio choice only closes the progress dialog that
        // PrepareCropTask may have opened.
        if (resultCode == RESULT_CANCELED) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            return;
        }

        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_AUDIO) {
                // From here on, the export adds audioFile as an extra ffmpeg input.
                this.loaders.isSongAttached = true;

                AudioSource audioSource = this.loaders.song;
                this.audioFile = new File(audioSource.path);
                this.audioListFile = new File(FileStorage.getWorkDir(this), "audio.txt");
                // The merged track goes to audio.mp3 in the audio folder. Both it and the old
                // concat list are deleted first, so the list starts empty and no old output is
                // left.
                this.audioFile = new File(FileStorage.getAudioDir(this), "audio.mp3");
                this.audioFile.delete();
                this.audioListFile.delete();

                int loopCount = 0;
                // Repeat the track in the concat list until it covers the clip length, then merge it.
                while (true) {
                    // Each pass appends one concat line naming the same track, so the list holds
                    // that file loopCount + 1 times when the check passes.
                    String concatLine = String.format("file '%s'", this.loaders.song.path);
                    // The work folder and list file are created inside the loop, since the delete
                    // above may have removed the list.
                    if (!FileStorage.getWorkDir(this).exists()) {
                        FileStorage.getWorkDir(this).mkdirs();
                    }
                    File listTxt = new File(FileStorage.getWorkDir(this), "audio.txt");
                    if (!listTxt.exists()) {
                        try {
                            listTxt.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // FileWriter in append mode adds one line per pass instead of rewriting
                        // the file.
                        BufferedWriter writer = new BufferedWriter(new FileWriter(listTxt, true));
                        writer.append(concatLine);
                        writer.newLine();
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Compares milliseconds. With clipSeconds 17 and a 6000 ms track, the check
                    // first passes at loopCount 3 (18000 >= 17000), after four lines are written,
                    // because the check comes after the append. A zero (unknown) duration passes
                    // at once, so such a track is written once.
                    if (this.loaders.song.duration <= 0 || this.clipSeconds * 1000.0f <= ((float) (this.loaders.song.duration * loopCount))) {
                        try {
                            // -safe 0 lets the concat demuxer accept the absolute path in the
                            // list, and -c copy joins the repeats without re-encoding.
                            Process process = Runtime.getRuntime().exec(new String[]{"ffmpeg", "-f", "concat", "-safe", "0", "-i", this.audioListFile.getAbsolutePath(), "-c", "copy", "-preset", "ultrafast", "-ac", "2", this.audioFile.getAbsolutePath()});
                            // stderr is read to the end so the process can't block on a full pipe.
                            // This also keeps the method waiting until ffmpeg closes the stream.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                            while (reader.readLine() != null) {
                            }
                            reader.close();
                            process.destroy();
                            // Returning here ends result handling, so the pick and crop branches
                            // below are never reached for an audio result.
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("audio 2", "io", e);
                            return;
                        } catch (Throwable th) {
                            throw th;
                        }
                    }

                    loopCount++;
                }

            }

            if (requestCode == REQUEST_PICK) {

                // The picker returns its image as a string extra. A usable URI clears the temp
                // files and opens CropActivity with REQUEST_CROP.
                Uri uri = Uri.parse(data.getStringExtra("imgUrl"));
                Intent intent;
                if (uri != null) {
                    FileStorage.clearTempFiles(PhotosActivity.this);
                    intent = new Intent(PhotosActivity.this, CropActivity.class);
                    intent.putExtra("mUrl", uri);
                    safeStartActivityForResult(this, intent, REQUEST_CROP);
                } else {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PhotosActivity.this, "can not retrieve selected image", Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e) {
                    }
                    return;
                }
            }

            if (requestCode == REQUEST_CROP) {

                // Crop result: the cropped file replaces the current slot in both path lists, and
                // currentIndex moves to the first slot that is still empty. A failed crop save
                // returns no "cropUrl", and the slots stay as they were.
                String cropUrl = data.getStringExtra("cropUrl");
                Uri croppedUri = cropUrl == null ? null : Uri.parse(cropUrl);
                if (croppedUri != null) {

                    String croppedPath = croppedUri.getPath();
                    File photoFile = new File(croppedPath);
                    File outputDir = FileStorage.getVideoDirectory(this);
                    // The scan broadcast asks the media scanner to index the cropped file so
                    // gallery apps can list it.
                    Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    scanIntent.setData(Uri.fromFile(photoFile));
                    sendBroadcast(scanIntent);

                    // Removing and then adding at currentIndex swaps the slot in place, so the
                    // list size stays the same.
                    imagePaths.remove(currentIndex);
                    imagePaths.add(currentIndex, croppedPath);

                    selectedPaths.remove(currentIndex);
                    selectedPaths.add(currentIndex, croppedPath);

                    Boolean first = true;

                    // For example, with slots ["p0", "", ""] after cropping slot 0, currentIndex
                    // becomes 1. If no slot is empty, currentIndex keeps its value.
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        if (selectedPaths.get(i) == "") {

                            if (firstEmptyIndex == null) {
                                firstEmptyIndex = i;
                            }

                            if (first) {
                                currentIndex = i;
                                first = false;
                            }
                        }
                    }

                    // From here the strip shows selectedPaths instead of the empty thumbnail list.
                    selectAdapter.paths = selectedPaths;
                    selectAdapter.notifyDataSetChanged();


                }


                // The progress dialog closes whether or not the crop produced a file.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
        }
    }

    /**
     * Logs a fixed line, then starts the activity for a result; a null intent is skipped.
     */
    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) return;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_magic_compat);

        this.loaders = InitLoaders.instance;
        this.loaders.isSongAttached = false;
        PhotosActivity.fromPreview = getIntent().hasExtra("extra_from_preview");
        // LoadConfigTask appends the slots, so the lists start empty whichever way the screen was
        // left.
        thumbnailPaths = new ArrayList<>();
        selectedPaths = new ArrayList<>();
        imagePaths = new ArrayList<>();
        // Starting at 0 makes the first crop fill the first slot.
        currentIndex = 0;

        try {
            FrameLayout adContainer = findViewById(R.id.ad_view_container);
            // Without a network the ad container is set to height 0 so it takes no space; with a
            // network but native ads switched off, a banner is loaded instead of the native ad.
            if (InitLoaders.isNetworkAvailable(getApplicationContext())) {
                if (AdSettings.isAdEnabled(this)) {
                    // The completion listener does nothing; the native ad request follows right
                    // away.
                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });

                    loadNativeAd(adContainer);
                } else {
                    BannerAdLoader.load(this, adContainer);
                }
            } else {
                FrameLayout container = findViewById(R.id.ad_view_container);
                container.getLayoutParams().height = 0;
            }
        } catch (Exception ignored) {
        }

        totalImagesText = findViewById(R.id.total_images);
        countView = findViewById(R.id.nouse5);
        expandIcon = findViewById(R.id.nouse4);
        horizontalRecycler = findViewById(R.id.gv_pic_1);
        gridRecycler = findViewById(R.id.gv_pic_2);
        galleryRecycler = findViewById(R.id.nouse6);
        slidingPanel = findViewById(R.id.gallery_layout1);
        slidingPanel.setEnableDragViewTouchEvents(true);
        slidingPanel.setDragView(findViewById(R.id.nouse2));
        slidingPanel.setPanelSlideListener(this);
        selectGalleryView = findViewById(R.id.select_gallery);
        clearButton = findViewById(R.id.nouse3);
        backView = findViewById(R.id.back_views);

        // The folders and photos come from a fresh scan of the media store.
        this.loaders.loadImages();
        horizontalAdapter = new FolderAdapter(this);
        selectGridAdapter = new SelectedFolderAdapter(this);
        galleryAdapter = new GalleryAdapter(this);

        // Folders show in a horizontal strip, the selected images in a three-column grid, and the
        // folder's photos in a four-column grid with an empty view.
        horizontalRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        RecyclerUtils.setDefaultAnimator(horizontalRecycler);
        horizontalRecycler.setAdapter(this.horizontalAdapter);

        gridRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        RecyclerUtils.setDefaultAnimator(gridRecycler);
        gridRecycler.setAdapter(this.selectGridAdapter);

        galleryRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        galleryRecycler.setItemAnimator(new DefaultItemAnimator());
        galleryRecycler.setAdapter(this.galleryAdapter);
        galleryRecycler.setEmptyView(findViewById(R.id.nouse7));

        // The count shows how many gallery images are currently chosen in loaders.images.
        countView.setText(String.valueOf(this.loaders.images.size()));

        clearButton.setOnClickListener(new ClearClickListener());
        // A folder tap only refreshes the selected grid. A gallery tap updates the count and that
        // grid, and a tap on the selected grid starts the crop flow.
        horizontalAdapter.callback = new RefreshListener();

        selectGridAdapter.callback = new StartTaskListener();

        galleryAdapter.listener = new CountUpdateListener();

        backView.setOnClickListener(new BackClickListener());


        // The export button works through ExportClickListener, which reads config, audioFile,
        // clipSeconds and the static lists from this screen.
        findViewById(R.id.export_magic_videp).setOnClickListener(new ExportClickListener(this));

        // Copies the bundled song into a temp file as the default audio source. isSongAttached
        // stays false, so export adds no "-i" audio input until a track is picked.
        try {
            FileStorage.getTempDir(this).mkdirs();
            File audioFile = new File(FileStorage.getTempDir(this), "temp.mp3");
            this.audioFile = audioFile;
            if (audioFile.exists()) {
                FileStorage.deleteRecursive(audioFile);
            }
            InputStream is = getResources().openRawResource(R.raw.anni_song1);
            FileOutputStream fos = new FileOutputStream(this.audioFile);
            // Copies in 1 KB chunks until read signals the end of the stream.
            byte[] buffer = new byte[1024];
            while (true) {
                int length = is.read(buffer);
                if (length <= 0) {
                    break;
                }
                fos.write(buffer, 0, length);
            }
            is.close();
            fos.close();
            AudioSource source = new AudioSource();
            source.path = this.audioFile.getAbsolutePath();
            this.loaders.isSongAttached = false;
            this.loaders.song = source;
        } catch (Exception e) {
        }

        // The export dialog is built once, full screen, and can't be cancelled. Only a dismiss
        // call closes it, and startExport's failure path makes one.
        exportDialog = new Dialog(this, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        exportDialog.setContentView(R.layout.dwn_popup);
        exportDialog.setCancelable(false);

        percentText = exportDialog.findViewById(R.id.save_value);
        percentText.setText("0%");

        lottieView = exportDialog.findViewById(R.id.lottie_data_no);
        lottieView.enableMergePathsForKitKatAndAbove(true);

        lottieView.setAnimation(R.raw.anim_save_file);
        lottieView.addLottieOnCompositionLoadedListener(new LottieRenderListener(this));
        lottieView.loop(true);


        // Config and slots load in the background, so the slot lists stay empty until its
        // onPostExecute has run.
        new LoadConfigTask().execute();

        // Shown by PrepareCropTask and closed after a crop result or a cancel.
        progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        progressDialog.setMessage("Please wait...loading");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Removes every chosen gallery image from the last index down, so each index stays valid while
     * the list shrinks: a size of 3 removes 2, 1, then 0.
     */
    public class ClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            for (int i = PhotosActivity.this.loaders.images.size() - 1; i >= 0; i--) {
                PhotosActivity.this.loaders.removeImageAt(i);
            }
            PhotosActivity.this.countView.setText("0");
            PhotosActivity.this.galleryAdapter.notifyDataSetChanged();
            PhotosActivity.this.selectGridAdapter.notifyDataSetChanged();
        }
    }

    public class RefreshListener implements ItemClickCallback<Object> {
        @Override
        public void onItemClick(View view, Object data) {
            PhotosActivity.this.selectGridAdapter.notifyDataSetChanged();
        }
    }

    public class CountUpdateListener implements ItemClickCallback<Object> {

        @Override
        public void onItemClick(View view, Object data) {

            PhotosActivity.this.countView.setText(String.valueOf(PhotosActivity.this.loaders.images.size()));
            PhotosActivity.this.selectGridAdapter.notifyDataSetChanged();
        }
    }

    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * A tap on the selected grid starts cropping only when images are chosen and the screen did
     * not come from the preview.
     */
    public class StartTaskListener implements ItemClickCallback<Object> {
        @Override
        public void onItemClick(View view, Object data) {
            if (PhotosActivity.this.loaders.images.size() > 0) {
                if (!PhotosActivity.fromPreview) {
                    new PrepareCropTask().execute("");
                }
            }
        }
    }

    /**
     * Takes the first chosen gallery image and clears the selection. It sizes the video from the
     * current slot's config entry, then opens CropActivity on that image.
     */
    public class PrepareCropTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!PhotosActivity.this.progressDialog.isShowing()) {
                PhotosActivity.this.progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... objects) {

            int count = PhotosActivity.this.loaders.images.size();
            String firstImage = count > 0 ? PhotosActivity.this.loaders.images.get(0).path : new GalleryItem().path;

            // The first path is read before clearing, so index 0 is captured before it is removed.
            for (int i = PhotosActivity.this.loaders.images.size() - 1; i >= 0; i--) {
                PhotosActivity.this.loaders.removeImageAt(i);
            }

            PhotosActivity.this.cropUri = Uri.parse(firstImage);

            if (PhotosActivity.this.cropUri != null) {
                int selectedIndex = PhotosActivity.currentIndex;

                try {
                    // The w and h of images[currentIndex] become the video size in loaders. A
                    // missing config or entry only prints the error and keeps the previous size.
                    JSONArray images = PhotosActivity.this.config.getJSONArray("images");
                    JSONObject imageObj = images.getJSONObject(selectedIndex);
                    PhotosActivity.this.loaders.videoWidth = Integer.valueOf(imageObj.getString("w"));
                    PhotosActivity.this.loaders.videoHeight = Integer.valueOf(imageObj.getString("h"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                currentIndex = selectedIndex;
                // Resetting this lets the next scan after the crop record a new first empty slot.
                PhotosActivity.this.firstEmptyIndex = null;
                FileStorage.clearTempFiles(PhotosActivity.this);

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The selection was cleared in the background, so the count resets to 0 and both grids
            // refresh before the crop screen opens.
            PhotosActivity.this.countView.setText("0");
            PhotosActivity.this.galleryAdapter.notifyDataSetChanged();
            PhotosActivity.this.selectGridAdapter.notifyDataSetChanged();
            Intent intent = new Intent(PhotosActivity.this, CropActivity.class);
            intent.putExtra("mUrl", PhotosActivity.this.cropUri);
            safeStartActivityForResult(PhotosActivity.this, intent, PhotosActivity.this.REQUEST_CROP);
        }
    }


    /**
     * Reads the template config and creates the empty slots; onPostExecute builds the strip and
     * selectedPaths from the slot count.
     */
    public class LoadConfigTask extends AsyncTask<Void, Void, Void> {
        public LoadConfigTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The config is system_log.json inside the template folder. If reading or parsing
                // fails, config keeps its old value (null on a new screen) and the next block's
                // exception is swallowed.
                PhotosActivity.this.config = new JSONObject(MediaUtils.readFileText(PhotosActivity.this.loaders.templateDir + "/system_log.json"));
                PhotosActivity.this.config.toString();
            } catch (Throwable th) {
            }
            try {
                // clipSeconds comes from d[1] after token mapping, so a d[1] of "20" gives 20. A
                // one-entry d or a non-numeric value throws here, and clipSeconds keeps its
                // previous value.
                JSONArray dataArray = PhotosActivity.this.config.getJSONArray("d");
                if (dataArray.length() > 0) {
                    PhotosActivity.this.clipSeconds = Integer.valueOf(PhotosActivity.this.mapFilterTokens(dataArray.getString(1))).intValue();
                }
            } catch (Exception ignored) {
            }
            // One empty slot per loader column, appended to the list onCreate emptied.
            for (int i = 0; i < PhotosActivity.this.loaders.templatePhotoCount; i++) {
                PhotosActivity.imagePaths.add("");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This runs on the main thread after doInBackground, so imagePaths already holds its
            // slots when the other lists are sized from it.
            for (int i = 0; i < PhotosActivity.imagePaths.size(); i++) {
                PhotosActivity.thumbnailPaths.add("");
            }

            selectRecycler = findViewById(R.id.gv_select_pics);
            LinearLayoutManager layoutManager = new LinearLayoutManager(PhotosActivity.this, LinearLayoutManager.HORIZONTAL, false);
            selectRecycler.setLayoutManager(layoutManager);
            // The strip first shows thumbnailPaths, all empty; the first crop result switches it
            // to selectedPaths.
            selectAdapter = new SelectedImagesAdapter(PhotosActivity.this, PhotosActivity.thumbnailPaths);
            selectRecycler.setAdapter(selectAdapter);
            // The prompt uses the slot count, for example "This requires 5 images" for five slots.
            totalImagesText.setText("This requires " + PhotosActivity.thumbnailPaths.size() + " images");
            // selectedPaths gets one empty slot per imagePaths entry, so the export check starts
            // with every slot empty.
            for (int i = 0; i < PhotosActivity.imagePaths.size(); i++) {
                PhotosActivity.selectedPaths.add("");
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that the gallery selection may have changed while the screen was away, for example
        // during a crop.
        this.needsRefresh = true;

    }

    public boolean needsRefresh = false;

    @Override
    public void onResume() {
        super.onResume();
        // After a pause, the count and both grids are rebuilt from loaders.images once.
        if (needsRefresh) {
            needsRefresh = false;

            countView.setText(String.valueOf(loaders.images.size()));
            this.selectGridAdapter.notifyDataSetChanged();
            this.galleryAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Requests one muted native ad and inflates it into adContainer. A load failure falls back to
     * a banner in the ad container.
     */
    public final void loadNativeAd(final FrameLayout adContainer) {
        AdLoader.Builder builder = new AdLoader.Builder(this, AdUnitIds.getNativeAdId(this));

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Show the ad.

                if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                    nativeAd.destroy();
                    return;
                }
                // If this callback occurs after the activity is destroyed, you must call
                // destroy and return or you may get a memory leak.

                if (PhotosActivity.this.loadedNativeAd != null) {
                    // Only the newest ad is kept; the earlier one is destroyed before it is
                    // replaced.
                    PhotosActivity.this.loadedNativeAd.destroy();
                }
                // Assign native ad object to our NativeAd instance.
                PhotosActivity.this.loadedNativeAd = nativeAd;

                NativeAdView adView = (NativeAdView) PhotosActivity.this.getLayoutInflater().inflate(R.layout.ad_unified_banner_120dp, null);
                // Set the media view.
                PhotosActivity hostActivity = PhotosActivity.this;
                Objects.requireNonNull(hostActivity);
                PrimaryAdViewBinder.bindPrimaryViews(adView, (MediaView) adView.findViewById(R.id.ad_media), R.id.ad_headline, R.id.ad_body, R.id.ad_call_to_action);

                // Set other ad assets.
                SecondaryAdViewBinder.bindSecondaryViews(adView, R.id.ad_app_icon, R.id.ad_price, R.id.ad_stars, R.id.ad_store);

                TextView advertiser = (TextView) AdvertiserBinder.bindAdvertiserView(adView, R.id.ad_advertiser);

                // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
                // check before trying to display them.
                if (MediaContentBinder.bindMediaContent(nativeAd, HeadlineBinder.bindHeadline(nativeAd, advertiser, adView)) == null) {
                    // The body view is hidden when bindMediaContent returns null.
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    TextView body = (TextView) AdBodyBinder.bindBody(adView, 0);
                    body.setText(nativeAd.getBody());
                }

                if (nativeAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    Button cta = (Button) AdCallToActionBinder.bindCallToAction(adView, 0);
                    cta.setText(nativeAd.getCallToAction());
                }

                if (nativeAd.getIcon() == null) {
                    // A missing icon removes its view from the layout with GONE. The other missing
                    // assets use INVISIBLE and keep their space.
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    ImageView imgView = (ImageView) adView.getIconView();
                    IconBinder.bindIcon(nativeAd, imgView, adView, 0);
                }

                if (nativeAd.getPrice() == null) {
                    adView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    TextView price = (TextView) PriceViewBinder.bindPriceView(adView, 0);
                    price.setText(nativeAd.getPrice());
                }

                if (nativeAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    TextView store = (TextView) StoreViewBinder.bindStoreView(adView, 0);
                    store.setText(nativeAd.getStore());
                }

                if (nativeAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    RatingBar ratingBar = (RatingBar) adView.getStarRatingView();
                    StarRatingBinder.bindStarRating(nativeAd, ratingBar, adView, 0);
                }

                if (nativeAd.getAdvertiser() == null) {
                    adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    TextView advertiserView = (TextView) adView.getAdvertiserView();
                    AdvertiserTextBinder.bindAdvertiserText(nativeAd, advertiserView, adView, 0);
                }

                VideoController videoController = NativeAdBinder.bindNativeAd(adView, nativeAd);


                // Video lifecycle callbacks are set only for ads with video content.
                if (videoController.hasVideoContent()) {
                    videoController.setVideoLifecycleCallbacks(new PhotosLifecycleCallback(hostActivity));
                }

                // Any earlier ad view is removed so the container holds a single ad.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        com.google.android.gms.ads.nativead.NativeAdOptions adOptions = new com.google.android.gms.ads.nativead.NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {

                // The failure path looks up the same container by id and loads a banner into it.
                FrameLayout adContainer = findViewById(R.id.ad_view_container);
                BannerAdLoader.load(PhotosActivity.this, adContainer);
            }
        }).build();

        AdLoaderHelper.loadAdRequest(adLoader);
    }

    public NativeAd nativeAd;
    public NativeAd loadedNativeAd;


    @Override
    public void onBackPressed() {
        try {

            // When an interstitial is shown, back handling only runs once the ad closes.
            if (AdManager.handleInterstitialClick()) {
                // Back handling is parked in pendingCallback. Its onDismissed repeats the same
                // three-way choice as the branches below and calls the Activity's onBackPressed
                // through PhotosActivity.super.
                AdManager.pendingCallback = new InterstitialCallback(0) {
                    @Override
                    public void onDismissed() {
                        if (slidingPanel.isExpanded()) {
                            slidingPanel.collapse();
                        } else if (PhotosActivity.fromPreview) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            try {
                                PhotosActivity.this.loaders.framePaths.clear();
                                PhotosActivity.this.loaders.clearImages();
                                PhotosActivity.thumbnailPaths.clear();
                                PhotosActivity.selectedPaths.clear();
                                PhotosActivity.imagePaths.clear();
                                PhotosActivity.thumbnailPaths = new ArrayList<>();
                                PhotosActivity.selectedPaths = new ArrayList<>();
                                PhotosActivity.imagePaths = new ArrayList<>();
                                PhotosActivity.currentIndex = 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            PhotosActivity.super.onBackPressed();
                        }


                    }
                };

            } else if (slidingPanel.isExpanded()) {
                slidingPanel.collapse();
            } else if (PhotosActivity.fromPreview) {
                setResult(RESULT_OK);
                finish();
            } else {
                try {
                    loaders.framePaths.clear();
                    loaders.clearImages();
                    // clear() empties list objects an adapter may still hold, such as
                    // selectAdapter.paths after a crop. New lists then replace the static fields.
                    thumbnailPaths.clear();
                    selectedPaths.clear();
                    imagePaths.clear();
                    thumbnailPaths = new ArrayList<>();
                    selectedPaths = new ArrayList<>();
                    imagePaths = new ArrayList<>();
                    currentIndex = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.onBackPressed();

            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Both native ad fields are destroyed with the screen; any failure is ignored.
            if (loadedNativeAd != null) {
                loadedNativeAd.destroy();
            }
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        } catch (Exception e) {
        }
        // The static strip adapter would keep this screen after it is gone.
        if (selectAdapter != null && selectAdapter.context == this) {
            selectAdapter = null;
        }

        super.onDestroy();
    }


    @Override
    public void onPanelSlide(View view, float slideOffset) {
        if (expandIcon != null) {
            expandIcon.setProgress(slideOffset, false);
        }
        // A slide offset of 0.005 or more shows selectGalleryView and a smaller one hides it. The
        // visibility checks avoid setting the same state twice.
        if (slideOffset >= 0.005f) {
            if (selectGalleryView != null && selectGalleryView.getVisibility() != View.VISIBLE) {
                selectGalleryView.setVisibility(View.VISIBLE);
            }
        } else {

            if (selectGalleryView != null && selectGalleryView.getVisibility() == View.VISIBLE) {
                selectGalleryView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }


    @Override
    public void onPanelCollapsed(View view) {
        if (selectGalleryView != null) {
            selectGalleryView.setVisibility(View.VISIBLE);
        }
        // allLoaded is false while the panel is collapsed and true while it is expanded, and the
        // gallery grid is rebuilt on each change.
        this.galleryAdapter.allLoaded = false;
        this.galleryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPanelExpanded(View view) {
        if (selectGalleryView != null) {
            selectGalleryView.setVisibility(View.GONE);
        }
        this.galleryAdapter.allLoaded = true;
        this.galleryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPanelAnchored(View view) {
    }

    @Override
    public void onPanelShown(View view) {
    }

    // Expands the placeholder tokens of the template config into ffmpeg arguments.
    public String mapFilterTokens(String setting) {
        // Replacements run in order and hit every occurrence. Each token includes its braces, so
        // "{system}" does not match inside "{systembeta}". For example "{system}" becomes
        // "-filter_complex", while "{pythoncomplex}" becomes "filter_complex" without the dash.
        return setting.replace("{pythoncomplex}", "filter_complex").replace("{pythonmerge}", "alphamerge").replace("{pythono}", "overlay").replace("{pythonz}", "zoom").replace("{pythonf}", "fade").replace("{system}", "-filter_complex").replace("{systembeta}", "alphamerge").replace("{sarlog}", "setsar").replace("{alphaversion}", "zoompan").replace("{scancode}", "fade").replace("{syscon}", "concat").replace("{logdash}", "overlay").replace("{dashcode}", "-map");
    }

}
