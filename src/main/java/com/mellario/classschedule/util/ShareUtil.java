/*
 * Opens a chooser to send one PNG file to another app.
 */
package com.mellario.classschedule.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.mellario.classschedule.R;

import java.io.File;

/**
 * Sends a picture file to another app through the app's FileProvider.
 */
public class ShareUtil {

    public static void shareFile(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        // The authority must match a FileProvider declared for the app, and the file must lie in
        // one of its configured paths; otherwise getUriForFile throws.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                "com.mellario.classschedule.fileprovider", new File(path)));
        // Lets the chosen app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.dialog_share)));
    }
}
