package com.belverex.photoeditor.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * Decodes an image file scaled to a given width, keeping its aspect ratio. The file is first read
 * for its size only and then decoded subsampled, so the full image never sits in memory.
 */
public class BitmapScaler {

    private Bitmap scaled;

    public BitmapScaler(File file, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return;
        }

        // The largest power of two that still leaves the image at least as wide as asked.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap sampled = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (sampled == null) {
            return;
        }

        int height = Math.max(1, Math.round((float) options.outHeight * width / options.outWidth));
        scaled = Bitmap.createScaledBitmap(sampled, width, height, true);
    }

    /** The scaled bitmap, or null when the file could not be decoded. */
    public Bitmap getScaled() {
        return scaled;
    }

    /**
     * Turns bmp upright by the EXIF orientation of the file at path. Without an orientation, or
     * when path is null or no readable file (a downloaded URL, say), bmp itself is returned.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bmp) {
        int degrees;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bmp;
            }
        } catch (IOException | RuntimeException ex) {
            return bmp;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }
}
