package com.belverex.photoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Test pictures, opening the editor on one, and waiting for the app's background work. */
final class Pictures {

    private Pictures() {
    }

    /** A picture with detail in every channel: colour ramps and a bright square. */
    static Bitmap picture(int width, int height) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean square = x > width / 4 && x < width / 2 && y > height / 4 && y < height / 2;
                pixels[y * width + x] = square ? Color.rgb(250, 240, 230)
                        : Color.rgb(255 * x / width, 255 * y / height, (x * y) % 256);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    static boolean samePixels(Bitmap a, Bitmap b) {
        return a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight()
                && java.util.Arrays.equals(pixels(a), pixels(b));
    }

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** Opens the editor on a picked picture, as the app does, and waits for its effect thumbnails. */
    static ActivityController<EditorActivity> openEditor(Bitmap picked) throws InterruptedException {
        LaunchActivity.pickedBitmap = picked;
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class).setup();
        waitForThumbnails(controller.get());
        return controller;
    }

    /** Waits until the latest thumbnail load, onResume's reload included, has ended. */
    static void waitForThumbnails(EditorActivity editor) throws InterruptedException {
        waitUntil(() -> {
            AsyncTask<?, ?, ?> load = editor.objLoadEffect;
            return load.getStatus() == AsyncTask.Status.FINISHED && editor.isEffectsLoaded;
        });
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
