/*
 * Builds a preview dialog for a picture. The chained setters only store the bitmap and the three
 * callbacks, and show() reads them to create an ImageView inside a MaterialDialog with Share
 * (positive), Save (neutral) and Cancel buttons. Setters called after show() do not change a
 * dialog that is already showing. Every setter and show() return the same object, so the calls can
 * be chained.
 */
package com.mellario.classschedule.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mellario.classschedule.R;

/**
 * Preview of the schedule picture with Share, Save and Cancel; Cancel and back run the cancel listener.
 */
public class ShareDialog {

    private final Context mContext;
    private Bitmap mBitmap;
    private MaterialDialog.SingleButtonCallback mPositiveCallback;
    private MaterialDialog.SingleButtonCallback mNeutralCallback;
    private DialogInterface.OnCancelListener mOnCancelListener;

    public ShareDialog(Context context) {
        mContext = context;
    }

    public ShareDialog setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        return this;
    }

    public ShareDialog onPositive(MaterialDialog.SingleButtonCallback callback) {
        mPositiveCallback = callback;
        return this;
    }

    public ShareDialog onNeutral(MaterialDialog.SingleButtonCallback callback) {
        mNeutralCallback = callback;
        return this;
    }

    public ShareDialog onCancel(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
        return this;
    }

    public ShareDialog show() {
        ImageView image = new ImageView(mContext);
        // Keeps the picture's aspect ratio when the view is scaled to the dialog's width.
        image.setAdjustViewBounds(true);
        image.setImageBitmap(mBitmap);
        // The negative button cancels (not just dismisses) the dialog, so the cancel listener runs.
        new MaterialDialog.Builder(mContext)
                .customView(image, true)
                .positiveText(R.string.dialog_share)
                .neutralText(R.string.dialog_save)
                .negativeText(android.R.string.cancel)
                .onPositive(mPositiveCallback)
                .onNeutral(mNeutralCallback)
                .cancelListener(mOnCancelListener)
                .show();
        // Returns this rather than the dialog, so the caller holds no handle with which to dismiss
        // it.
        return this;
    }
}
