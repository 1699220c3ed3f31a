/*
 * Builds a slideshow video in the background with the ffmpeg command-line tool, then publishes and
 * announces it. onHandleIntent runs top to bottom on the IntentService worker thread. It writes a
 * concat list that repeats the chosen song, joins that list into audio.mp3, and busy-waits on
 * My1Service.running. It then writes a concat list of the frames, runs a second encode whose
 * arguments depend on whether a song and a filter are set, and finally registers the file, posts
 * notifications and passes the path to ShareNotifier on the main thread. Its inputs come from
 * InitLoaders.instance, whose images and selectedFilter are reset at the end.
 */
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

public class My3Service extends IntentService {
    public InitLoaders loaders;
    public NotificationManager notificationManager;
    public Notification.Builder notificationBuilder;
    /**
     * Target video length in seconds, set at the start of each run and used for ffmpeg's -t and
     * the MediaStore duration.
     */
    public float durationSeconds;
    public File concatList, audioFile;
    /**
     * Fixed at 2 in the shown code; it scales the duration and gives the filter branch its input
     * rate, 30 / 2 = 15.
     */
    public float speedFactor = 2;


    public My3Service() {
        // The name passed to IntentService is used for its worker thread.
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

        // Used at the end to report how long the whole run took.
        long startTime = System.currentTimeMillis();

        // Example: with sizeFactor 5 the target is 2 * 5 - 1 = 9 seconds.
        durationSeconds = (speedFactor * loaders.sizeFactor) - 1;
        concatList = new File(FileStorage.getWorkDir(this), "audio.txt");
        audioFile = new File(FileStorage.getAudioDir(this), "audio.mp3");
        // Both files are deleted first because lines are appended to the list, so an old list
        // would add its entries to this run.
        audioFile.delete();
        concatList.delete();
        File audioList;
        // repeat the song in the concat list until it covers the whole video; with no song chosen
        // (listener null) no list is written and the images are encoded alone below
        for (int i = 0; loaders.song != null; i++) {
            String line = String.format("file '%s'", loaders.song.path);

            if (!FileStorage.getWorkDir(this).exists()) {
                FileStorage.getWorkDir(this).mkdirs();
            }
            audioList = new File(FileStorage.getWorkDir(this), "audio.txt");
            if (!audioList.exists()) {
                try {
                    audioList.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            BufferedWriter writer = null;
            try {
                // Opening in append mode (true) adds one line per pass instead of overwriting the
                // file.
                writer = new BufferedWriter(new FileWriter(audioList, true));
                writer.append(line);
                writer.newLine();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // song.duration is compared with milliseconds, and a line is written before each
            // check. For a 9 s target and a 4000 ms song, the checks are 9000 > 0, 4000 and 8000,
            // and 9000 > 12000 fails, leaving four lines (16 s of audio), which -t trims later.
            if (durationSeconds * 1000 > loaders.song.duration * i)
                continue;
            break;
        }
        // -c copy joins the repeated song without re-encoding it.
        String[] audioCommand = new String[]{"ffmpeg", "-f", "concat", "-safe", "0", "-i", concatList.getAbsolutePath(), "-c", "copy", "-preset", "ultrafast", "-ac", "2", audioFile.getAbsolutePath()};
        try {
            Process process = Runtime.getRuntime().exec(audioCommand);
            // Reading stderr to the end keeps ffmpeg from stalling on a full pipe, and the loop
            // returns only once ffmpeg closes the stream.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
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

            File videoList;
            videoList = new File(FileStorage.getWorkDir(this), "video.txt");

        // A list left by an encode that did not finish is cleared too, as lines are appended to it.
        if (videoList.exists()){
            videoList.delete();
        }
            // One line per frame path, in framePaths order, which sets the order of the slideshow.
            for (int j = 0; j < loaders.framePaths.size(); j++) {
                String line = String.format("file '%s'", loaders.framePaths.get(j));
                if (!FileStorage.getWorkDir(this).exists()) {
                    FileStorage.getWorkDir(this).mkdirs();
                }
                videoList = new File(FileStorage.getWorkDir(this), "video.txt");
                if (!videoList.exists()) {
                    try {
                        videoList.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                BufferedWriter writer = null;
                try {
                    writer = new BufferedWriter(new FileWriter(videoList, true));
                    writer.append(line);
                    writer.newLine();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            videoList = new File(FileStorage.getWorkDir(this), "video.txt");
            FileStorage.ensureDirectory(FileStorage.getVideoDirectory(this).getAbsolutePath());
            // The timestamp pattern is formatted with Locale.ENGLISH, so the abbreviated month in
            // the file name does not depend on the device language.
            String outputPath = new File(FileStorage.getVideoDirectory(this).getAbsolutePath(), "video_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4").getAbsolutePath();
            String[] videoCommand;
        if (loaders.song == null ){
            // With no song there is no audio input and no -t, so the length follows the frame
            // count. The input rate is 30 / secondsPerImage, for example 15 when secondsPerImage
            // is 2, and the output is resampled to 30 fps.
            videoCommand = new String[]{"ffmpeg", "-r", "" + 30 / loaders.secondsPerImage, "-f", "concat", "-safe", "0", "-i", videoList.getAbsolutePath(), "-r", "30", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", outputPath};
        } else {
            if (loaders.selectedFilter != "none") {
                // %d makes ffmpeg read a numbered image sequence from the filter folder.
                String overlay = loaders.selectedFilter + "/image/d%d.png";
                // This branch does not use the frame list. It overlays the looped sequence at the
                // top-left corner of effectImagePath, adds the joined audio and stops at
                // durationSeconds.
                videoCommand = new String[]{"ffmpeg", "-i", loaders.effectImagePath, "-loop", "1", "-i", overlay, "-i", audioFile.getAbsolutePath(), "-filter_complex", "overlay= 0:0", "-strict", "experimental", "-r", "" + (30 / speedFactor), "-t", "" + durationSeconds, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", outputPath};
            } else {
                // Frames and the repeated audio are muxed, and -t cuts both to durationSeconds,
                // since the audio list was built to be at least that long.
                videoCommand = new String[]{"ffmpeg", "-r", "" + 30 / loaders.secondsPerImage, "-f", "concat", "-safe", "0", "-i", videoList.getAbsolutePath(), "-i", audioFile.getAbsolutePath(), "-strict", "experimental", "-r", "30", "-t", "" + durationSeconds, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", outputPath};
            }
        }
            System.gc();
            try {
                Process process = Runtime.getRuntime().exec(videoCommand);
                // wait for the encoder to finish before the file is published
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                while (reader.readLine() != null) {
                }
                process.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            }

        // setProgress(0, 0, false) removes any progress bar, and id 1001 is reused at 314, so the
        // finished notification replaces this one.
        notificationBuilder.setContentText("Video created :" + FileStorage.formatElapsed(System.currentTimeMillis() - startTime)).setProgress(0, 0, false);
        notificationManager.notify(1001, notificationBuilder.build());

        try {
            // The size is read after the encode has ended; File.length gives 0 if no file was
            // written.
            long size = new File(outputPath).length();
            String title = (String) getResources().getText(R.string.title_msg);
            ContentValues values = new ContentValues();
            // The MediaStore duration is in milliseconds, so 9 s is stored as 9000.0. Any failure
            // here is swallowed, so the broadcast and notifications still follow.
            values.put("_data", outputPath);
            values.put("_size", Long.valueOf(size));
            values.put("mime_type", "video/mp4");
            values.put("artist", title);
            values.put("duration", Float.valueOf(this.durationSeconds * 1000));
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
        }
        try {
            // The scan request asks the media scanner to index the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The images are cleared only after the encode, since the encode reads them through
        // framePaths.
        loaders.clearImages();
        Intent shareIntent = new Intent(this, ShareActivity.class);

        // NEW_TASK is needed to start an activity from a service context, and EXTRA_TEXT carries
        // the output path to ShareActivity.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shareIntent.putExtra(Intent.EXTRA_TEXT, outputPath);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
        // 0, so tapping opens the latest video.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Resources res = getResources();

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.iv_notification)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher_round))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Video Created");
        Notification notification = builder.build();
        // Every default is turned on, so the notification uses sound, vibration and lights.
        notification.defaults = notification.defaults | Notification.DEFAULT_ALL;
        notificationManager.notify(1001, notification);

        // onHandleIntent runs off the main thread, so ShareNotifier is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new ShareNotifier(this,outputPath));
        // The temporary lists and audio are removed only after both encodes and the publishing
        // steps have used them.
        FileStorage.clearTempFiles(this);
        // Resetting to "none" makes a later run skip the overlay branch unless a filter is picked
        // again.
        loaders.selectedFilter = "none";
        stopSelf();
    }

}
