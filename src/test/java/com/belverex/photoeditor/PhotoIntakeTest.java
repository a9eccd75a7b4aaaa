/*
 * Each test makes a picture reachable through FakeMediaProvider (a temporary file, or a URL on a
 * local HTTP server), drives LaunchActivity's gallery or camera button, and returns a result with
 * receiveResult. It then checks that EditorActivity was started and how large
 * LaunchActivity.pickedBitmap is, the static field through which the picture is handed on. The
 * static fields of FakeMediaProvider and LaunchActivity outlive a single test, so setUp resets
 * them and every test sets data itself.
 */
package com.belverex.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Camera, gallery and URL pictures reach the editor, scaled to the screen and turned upright. */
@RunWith(RobolectricTestRunner.class)
public class PhotoIntakeTest {

    /**
     * The rule deletes the folder and each file written by writePng after every test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<LaunchActivity> controller;
    private LaunchActivity activity;
    private ShadowActivity shadow;
    private int screenWidth;

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(FakeMediaProvider.class).create(MediaStore.AUTHORITY);
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        LaunchActivity.pickedBitmap = null;
        FakeMediaProvider.pathHidden = false;
    }

    @After
    public void tearDown() {
        LaunchActivity.pickedBitmap = null;
    }

    @Test
    public void galleryPickLargerThanTheScreenReachesTheEditorScaledToTheScreenWidth() throws IOException {
        // A picture twice the screen wide and one screen high: on a 480-pixel screen, 960 by 480
        // must arrive as 480 by 240.
        FakeMediaProvider.data = writePng(screenWidth * 2, screenWidth).getAbsolutePath();

        pickFromGallery(Uri.parse("content://media/external/images/media/7"));

        assertEditorOpened();
        assertEquals(screenWidth, LaunchActivity.pickedBitmap.getWidth());
        assertEquals(screenWidth / 2, LaunchActivity.pickedBitmap.getHeight());
    }

    @Test
    public void cameraCaptureReachesTheEditorScaledToTheScreenWidthAfterTheScreenWasRecreated() throws IOException {
        FakeMediaProvider.data = writePng(screenWidth * 2, screenWidth).getAbsolutePath();

        activity.findViewById(R.id.ibCamera).performClick();
        // This intent carries the EXTRA_OUTPUT URI that is given a size below.
        Intent camera = shadow.getNextStartedActivity();
        // The system may recreate the screen while the camera app is in front.
        activity = controller.recreate().get();
        // The shadow has to come from the new instance, so the result goes to the live activity
        // and its started intents are recorded there.
        shadow = shadowOf(activity);
        // Robolectric's MediaStore.getBitmap only fakes a bitmap: give it the camera file's size.
        ShadowBitmapFactory.provideWidthAndHeightHints(
                (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), screenWidth * 2, screenWidth);
        // The result Intent is empty, so the test passes only if the output URI outlives the
        // recreation.
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent());

        assertEditorOpened();
        assertEquals(screenWidth, LaunchActivity.pickedBitmap.getWidth());
    }

    @Test
    public void galleryPickWithoutAFilePathStillReachesTheEditor() throws IOException {
        // 30 by 20 is smaller than the screen, so the test expects it unscaled.
        FakeMediaProvider.data = writePng(30, 20).getAbsolutePath();
        // With DATA null, the picture can only be read through the provider's openFile.
        FakeMediaProvider.pathHidden = true;

        pickFromGallery(Uri.parse("content://media/external/images/media/11"));

        assertEditorOpened();
        assertEquals(30, LaunchActivity.pickedBitmap.getWidth());
    }

    @Test
    public void jpegWithExifRotation90ArrivesTurned() throws IOException {
        File jpeg = new File(folder.getRoot(), "turned.jpg");
        try (OutputStream out = new FileOutputStream(jpeg)) {
            // Compressing writes no orientation tag, so it is added to the saved file afterwards.
            bitmap(40, 20).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        FakeMediaProvider.data = jpeg.getAbsolutePath();

        pickFromGallery(Uri.parse("content://media/external/images/media/8"));

        assertEditorOpened();
        // A 90-degree turn swaps the sides: 40 by 20 must arrive as 20 by 40.
        assertEquals(20, LaunchActivity.pickedBitmap.getWidth());
        assertEquals(40, LaunchActivity.pickedBitmap.getHeight());
    }

    @Test
    public void pickedUrlIsDownloadedToTheEditorAndAFailedDownloadSaysSo() throws Exception {
        final byte[] png = Files.readAllBytes(writePng(30, 20).toPath());
        // Port 0 lets the system choose a free port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path is served; the server answers any other path, such as /missing.png, with
        // an error status.
        server.createContext("/photo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            FakeMediaProvider.data = base + "/photo.png";
            pickFromGallery(Uri.parse("content://media/external/images/media/9"));
            // The download runs off the main thread; this waits for a toast or a started screen.
            // waitUntil gives up after 1000 rounds of 10 ms without failing, leaving the
            // assertions to catch a timeout.
            Pictures.waitUntil(() -> ShadowToast.getLatestToast() != null || shadow.peekNextStartedActivity() != null);
            assertEditorOpened();
            assertEquals(30, LaunchActivity.pickedBitmap.getWidth());

            // Cleared so the last assertion can show that a failed download leaves no picture.
            LaunchActivity.pickedBitmap = null;
            FakeMediaProvider.data = base + "/missing.png";
            pickFromGallery(Uri.parse("content://media/external/images/media/10"));
            Pictures.waitUntil(() -> ShadowToast.getLatestToast() != null || shadow.peekNextStartedActivity() != null);
            assertEquals("Cannot download image.", ShadowToast.getTextOfLatestToast());
            assertNull(shadow.getNextStartedActivity());
            assertNull(LaunchActivity.pickedBitmap);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Clicks the gallery button and answers the recorded pick intent with RESULT_OK and the picked
     * URI as its data.
     */
    private void pickFromGallery(Uri picked) {
        activity.findViewById(R.id.ibGallery).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
    }

    /**
     * Reading the next started intent removes it from the record, so each call checks the newest
     * screen start.
     */
    private void assertEditorOpened() {
        assertEquals(EditorActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    private File writePng(int width, int height) throws IOException {
        File png = folder.newFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    private static Bitmap bitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        return bitmap;
    }
}
