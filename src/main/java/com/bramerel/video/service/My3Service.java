package com.bramerel.video.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.bramerel.video.act.ShareActivity;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import tasks.ShareNotifier;

import storage.FileStorage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the music track, waits for the frames to be rendered, encodes the video, then publishes
 * it to the media store and notifies the user.
 */
public class My3Service extends IntentService {
    public InitLoaders loaders;
    public NotificationManager notificationManager;
    public Notification.Builder notificationBuilder;
    public float durationSeconds;
    public File concatList, audioFile;
    public float speedFactor = 2;


    public My3Service() {
        super(My3Service.class.getName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        loaders = InitLoaders.instance;

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setContentTitle("Creating Video")
                .setContentText("Making in progress")
                .setSmallIcon(R.drawable.iv_notification);

        long startTime = System.currentTimeMillis();

        // For example, with speedFactor 2 and sizeFactor 5, this gives 2 * 5 - 1 = 9 seconds.
        durationSeconds = (speedFactor * loaders.sizeFactor) - 1;
        concatList = new File(FileStorage.getWorkDir(this), "audio.txt");
        audioFile = new File(FileStorage.getAudioDir(this), "audio.mp3");
        // Both files are cleared first because the list is written in append mode, so old lines
        // would otherwise carry over.
        audioFile.delete();
        concatList.delete();
        File concat_file;
        // repeat the song in the concat list until it covers the whole video; with no song chosen
        // (listener null) no list is written and the images are encoded alone below
        for (int i = 0; loaders.song != null; i++) {
            String line = String.format("file '%s'", loaders.song.path);

            if (!FileStorage.getWorkDir(this).exists()) {
                FileStorage.getWorkDir(this).mkdirs();
            }
            concat_file = new File(FileStorage.getWorkDir(this), "audio.txt");
            if (!concat_file.exists()) {
                try {
                    concat_file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(concat_file, true));
                writer.append(line);
                writer.newLine();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (durationSeconds * 1000 > loaders.song.duration * i)
                continue;
            break;
        }
        // With "-c copy", the joined song is copied without re-encoding. "-safe 0" lets the list
        // hold absolute paths.
        String[] cmd = new String[]{"ffmpeg", "-f", "concat", "-safe", "0", "-i", concatList.getAbsolutePath(), "-c", "copy", "-preset", "ultrafast", "-ac", "2", audioFile.getAbsolutePath()};
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // The error stream is drained to the end so that ffmpeg cannot block on a full pipe.
            // End of stream is taken as the process being done.
            while (reader.readLine() != null) {
            }
            // ffmpeg has exited; destroy closes the process's streams.
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // wait until the frames have been rendered
        while (!My1Service.running) {
        }

            File concat_file_;
            concat_file_ = new File(FileStorage.getWorkDir(this), "video.txt");

        // A list left by an encode that did not finish is cleared too, as lines are appended to it.
        if (concat_file_.exists()){
            concat_file_.delete();
        }
            // Each selected image path is added as one "file" line of the concat list, in
            // selection order.
            for (int j = 0; j < loaders.framePaths.size(); j++) {
                String line1 = String.format("file '%s'", loaders.framePaths.get(j));
                if (!FileStorage.getWorkDir(this).exists()) {
                    FileStorage.getWorkDir(this).mkdirs();
                }
                concat_file_ = new File(FileStorage.getWorkDir(this), "video.txt");
                if (!concat_file_.exists()) {
                    try {
                        concat_file_.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                BufferedWriter writer1 = null;
                try {
                    writer1 = new BufferedWriter(new FileWriter(concat_file_, true));
                    writer1.append(line1);
                    writer1.newLine();
                    writer1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            concat_file_ = new File(FileStorage.getWorkDir(this), "video.txt");
            FileStorage.ensureDirectory(FileStorage.getVideoDirectory(this).getAbsolutePath());
            String out_ = new File(FileStorage.getVideoDirectory(this).getAbsolutePath(), "video_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4").getAbsolutePath();
            String[] commads1;
        // Three encodings are possible. With no song, the images only are encoded. With a filter,
        // the overlay frames go over effectImagePath. Otherwise, the images are joined with the song.
        if (loaders.song == null ){
            // An input rate of 30 / secondsPerImage shows the 30 frames of each image over
            // secondsPerImage seconds at 30 fps output. For example, 2 gives 15 frames per second.
            commads1 = new String[]{"ffmpeg", "-r", "" + 30 / loaders.secondsPerImage, "-f", "concat", "-safe", "0", "-i", concat_file_.getAbsolutePath(), "-r", "30", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", out_};
        } else {
            if (loaders.selectedFilter != "none") {
                // The %d pattern has ffmpeg read the numbered overlay frames d1.png, d2.png and so
                // on from the filter folder.
                String overlay = loaders.selectedFilter + "/image/d%d.png";
                // -t cuts the output to durationSeconds, so the extra song copies past the video
                // are dropped.
                commads1 = new String[]{"ffmpeg", "-i", loaders.effectImagePath, "-loop", "1", "-i", overlay, "-i", audioFile.getAbsolutePath(), "-filter_complex", "overlay= 0:0", "-strict", "experimental", "-r", "" + (30 / speedFactor), "-t", "" + durationSeconds, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", out_};
            } else {
                commads1 = new String[]{"ffmpeg", "-r", "" + 30 / loaders.secondsPerImage, "-f", "concat", "-safe", "0", "-i", concat_file_.getAbsolutePath(), "-i", audioFile.getAbsolutePath(), "-strict", "experimental", "-r", "30", "-t", "" + durationSeconds, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", out_};
            }
        }
            System.gc();
            try {
                Process process = Runtime.getRuntime().exec(commads1);
                // wait for the encoder to finish before the file is published
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                while (reader.readLine() != null) {
                }
                process.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            }

        // The reported time runs from the start of this intent and covers the audio build, the
        // wait for rendering and the encode.
        notificationBuilder.setContentText("Video created :" + FileStorage.formatElapsed(System.currentTimeMillis() - startTime)).setProgress(0, 0, false);
        notificationManager.notify(1001, notificationBuilder.build());

        try {
            // The size is read only after the encoder's stream has closed, so it reflects the
            // finished file.
            long mDate = new File(out_).length();
            String title = (String) getResources().getText(R.string.title_msg);
            ContentValues values = new ContentValues();
            values.put("_data", out_);
            values.put("_size", Long.valueOf(mDate));
            values.put("mime_type", "video/mp4");
            values.put("artist", title);
            // The duration is stored in milliseconds, for example 9 seconds becomes 9000.
            values.put("duration", Float.valueOf(this.durationSeconds * ((float) 1000)));
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e2) {
        }
        try {
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(out_))));
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // The images are cleared only after the encode, since the encode reads them through
        // framePaths.
        loaders.clearImages();
        Intent intent12 = new Intent(this, ShareActivity.class);

        intent12.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent12.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent12.putExtra("android.intent.extra.TEXT", out_);
        PendingIntent contentIntent1 = PendingIntent.getActivity(this, 0, intent12, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Resources res = getResources();

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentIntent(contentIntent1)
                .setSmallIcon(R.drawable.iv_notification)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher_round))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Video Created");
        Notification n = builder.build();
        // OR-ing with -1 turns on every default flag, so the notification uses sound, vibration
        // and lights.
        n.defaults = n.defaults | -1;
        // Reusing id 1001 replaces the progress notification instead of adding a second one.
        notificationManager.notify(1001, n);

        new Handler(Looper.getMainLooper()).post(new ShareNotifier(this,out_));
        FileStorage.clearTempFiles(this);
        // The filter is reset so that the next video starts without an overlay.
        loaders.selectedFilter = "none";
        stopSelf();
    }

}
