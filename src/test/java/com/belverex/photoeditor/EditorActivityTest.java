/*
 * Robolectric tests of EditorActivity, opened by Pictures.openEditor on a 60 × 40 picture, with
 * storage mounted and FakeMediaProvider registered under the media store's authority. Save and
 * share write into the PhotoEditor folder after a delayed post, so click() advances the main
 * looper past that delay, and onlySavedFile() then expects exactly one file there. The tests cover
 * saving, sharing, a failed write, rotation by dragging, the crop screen's OK and cancel, and back
 * with and without unsaved changes. LaunchActivity.pickedBitmap is a static field shared with the
 * activities, so tearDown clears it.
 */
package com.belverex.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The editor's rotate, crop, save, share and back, as the app opens it on a picked picture. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    private Bitmap picked;
    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;

    @Before
    public void setUp() throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers FakeMediaProvider under MediaStore.AUTHORITY, so the save's media-store insert
        // can be read back from FakeMediaProvider.inserted.
        Robolectric.buildContentProvider(FakeMediaProvider.class).create(MediaStore.AUTHORITY);
        picked = Pictures.picture(60, 40);
        controller = Pictures.openEditor(picked);
        editor = controller.get();
    }

    @After
    public void tearDown() {
        // The picture passes through this static field; clearing it keeps one test's bitmap out of
        // the next.
        LaunchActivity.pickedBitmap = null;
    }

    @Test
    public void saveWritesTheShownPictureIntoTheAppFolderAndSaysSo() {
        click(R.id.ibSave);

        File saved = onlySavedFile();
        // IMG_, then digits, then .png; the value of the digits is not checked.
        assertTrue(saved.getName().matches("IMG_\\d+\\.png"));
        // No effect was applied, so the saved PNG must decode to exactly the picked pixels.
        assertTrue(Pictures.samePixels(picked, BitmapFactory.decodeFile(saved.getAbsolutePath())));
        assertEquals("Image Saved Successfully !", ShadowToast.getTextOfLatestToast());
        // The media-store row's DATA column must hold the saved file's path.
        assertEquals(saved.getAbsolutePath(), FakeMediaProvider.inserted.getAsString(MediaStore.Images.ImageColumns.DATA));
    }

    @Test
    public void shareSavesThenSendsTheFileWithoutToast() {
        click(R.id.ibShare);

        File saved = onlySavedFile();
        Intent sent = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sharing saves silently, with no toast at all.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aFailedWriteSaysSoKeepsTheChangeUnsavedAndTheNextSaveIsNoShare() throws Exception {
        // Item 16 applies Invert, by EffectsTest's list. Waiting for the wheel to hide makes sure
        // the change is complete and still unsaved.
        editor.lvEffects.performItemClick(null, 16, 16);
        Pictures.waitUntil(() -> editor.progressWheel.getVisibility() == View.GONE);
        // A file where the folder should be: the folder cannot be made and nothing can be written.
        File blocker = new File(Environment.getExternalStorageDirectory(), "PhotoEditor");
        assertTrue(blocker.createNewFile());

        click(R.id.ibShare);
        assertEquals("Something went wrong while saving image. Please Try Again !", ShadowToast.getTextOfLatestToast());
        // The failed write must not start a share.
        assertNull(shadowOf(editor).getNextStartedActivity());
        editor.onBackPressed();
        // The change still counts as unsaved, so back asks instead of leaving.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        assertTrue(blocker.delete());
        click(R.id.ibSave);
        assertEquals("Image Saved Successfully !", ShadowToast.getTextOfLatestToast());
        // Once the folder can be made again, Save only saves; the earlier failed share is not sent
        // now.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void dragAfterRotateTurnsTheSavedPicture() {
        View image = editor.findViewById(R.id.ivMainImage);
        float cx = image.getWidth() / 2f, cy = image.getHeight() / 2f;
        editor.findViewById(R.id.ibRotate).performClick();
        // The touches sit 50 px from the view's centre, at 0°, then 45°, then 90° (y grows
        // downward). The two moves add 45° each, a quarter turn in all, and only after the rotate
        // button has allowed dragging.
        touch(image, MotionEvent.ACTION_DOWN, cx + 50, cy);
        touch(image, MotionEvent.ACTION_MOVE, cx + 35, cy + 35);
        touch(image, MotionEvent.ACTION_MOVE, cx, cy + 50);
        touch(image, MotionEvent.ACTION_UP, cx, cy + 50);

        click(R.id.ibSave);

        Bitmap saved = BitmapFactory.decodeFile(onlySavedFile().getAbsolutePath());
        // A quarter turn swaps the 60 × 40 picture to 40 × 60 in the saved file.
        assertEquals(40, saved.getWidth());
        assertEquals(60, saved.getHeight());
    }

    @Test
    public void cropOkStoresASquareWhichTheEditorReloadsAndCancelLeavesThePicture() throws InterruptedException {
        CropActivity crop = openCrop();
        Bitmap beforeCrop = LaunchActivity.pickedBitmap;
        shadowOf(crop).clickMenuItem(R.id.action_crop_cancel);
        assertTrue(crop.isFinishing());
        // Cancel must leave the very same bitmap object in the shared field.
        assertSame(beforeCrop, LaunchActivity.pickedBitmap);

        crop = openCrop();
        shadowOf(crop).clickMenuItem(R.id.action_crop_ok);
        assertTrue(crop.isFinishing());
        Bitmap cropped = LaunchActivity.pickedBitmap;
        // OK must store a square crop of non-zero size.
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertTrue(cropped.getWidth() > 0);

        // Restarting the editor must show the cropped bitmap object itself and rebuild all 28
        // thumbnails.
        controller.restart().start().resume();
        Pictures.waitForThumbnails(editor);
        assertSame(cropped, ((BitmapDrawable) editor.ivMainImage.getDrawable()).getBitmap());
        assertEquals(28, editor.lvEffects.getAdapter().getCount());
    }

    @Test
    public void backClosesTheStripThenAsksAfterAnEffectNoStaysYesLeaves() throws InterruptedException {
        click(R.id.ibEffects);
        editor.lvEffects.performItemClick(null, 16, 16);
        Pictures.waitUntil(() -> editor.progressWheel.getVisibility() == View.GONE);

        // With the strip open, the first back only hides it and opens no dialog.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.lvEffects.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        editor.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button closes the dialog and keeps the editor open.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backWithNothingUnsavedFinishesAtOnce() {
        // Nothing was changed, so back finishes without a dialog.
        editor.onBackPressed();

        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(editor.isFinishing());
    }

    private CropActivity openCrop() {
        click(R.id.ibCrop);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    /** Clicks a button and lets the editor's 50 ms delayed save run. */
    private void click(int id) {
        editor.findViewById(id).performClick();
        // 100 ms of looper time covers the 50 ms delay with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta keys.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static File onlySavedFile() {
        File folder = new File(Environment.getExternalStorageDirectory(), "PhotoEditor");
        File[] files = folder.listFiles();
        // Fails unless the folder holds exactly one file.
        assertEquals(1, files.length);
        return files[0];
    }
}
