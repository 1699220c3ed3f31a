/*
 * Shows the long "select all images" toast on the picker activity held by the ExportClickListener,
 * so it needs the PhotosActivity form.
 */
package com.privanex.videos.act;

import android.widget.Toast;

public class SelectAllToastRunnable implements Runnable {

    private final ExportClickListener exportListener;

    public SelectAllToastRunnable(ExportClickListener exportListener) {
        this.exportListener = exportListener;
    }

    @Override
    public void run() {
        Toast.makeText(exportListener.activity, "Please select all image first!", Toast.LENGTH_LONG).show();
    }
}
