/*
 * A click handler that builds a six-line text from the template fields of the activity's settings
 * object. It shows the text in a light device-default dialog titled Information. The OK button has
 * no listener, so it only closes the dialog.
 */
package com.privanex.videos.act;

import android.app.AlertDialog;
import android.view.View;

import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;

/**
 * Shows the template's song, artist, album, credits, uploader and description, which
 * VideoItemClickListener copied into InitLoaders before the preview opened.
 */
public class InformationClickListener implements View.OnClickListener {

    public final ShowVideoActivity activity;

    public InformationClickListener(ShowVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        InitLoaders settings = activity.settings;
        // Fields are read at click time, so the dialog shows their current values; a null field
        // appears as "null" through string concatenation.
        String message = "Song : " + settings.templateSong
                + "\nArtist : " + settings.templateArtist
                + "\nAlbum : " + settings.templateAlbum
                + "\nCredit by : " + settings.templateCreditBy
                + "\nUpload by : " + settings.templateUploadBy
                + "\nDescription : " + settings.templateDescription;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setTitle("Information");
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}
