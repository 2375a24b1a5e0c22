package com.mellario.classschedule.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws laid-out views into a PNG picture file, and the callback that reports that file.
 */
public class ShareView {

    public interface OnResult {
        void onSuccess(String path);

        void onFail(String message);
    }

    /**
     * Draws the views one under another on white, writes the PNG and returns its path; null when
     * the views have no size or the file cannot be written.
     */
    public static String saveView(File file, View... views) {
        int width = 0;
        int height = 0;
        for (View view : views) {
            width = Math.max(width, view.getWidth());
            height += view.getHeight();
        }
        if (width == 0 || height == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View view : views) {
            view.draw(canvas);
            canvas.translate(0, view.getHeight());
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
