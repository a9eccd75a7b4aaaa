/*
 * Robolectric tests of EditorActivity's effects, opened through Pictures.openEditor on a 60 × 40
 * picture. They check that the strip holds 28 pairwise different thumbnails as wide as
 * row_imgWidth, and that the effects and adjustments buttons toggle their panels. They also check
 * that each tapped effect starts from the original picture, and that the last tap wins over a
 * slower earlier one. The last check is that the adapter scales a reused row's thumbnail back down
 * once it is no longer selected.
 */
package com.belverex.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The editor's effects strip and its 28 effects, as the app opens the editor on a picture. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    private Bitmap picked;
    private EditorActivity editor;

    @Before
    public void setUp() throws InterruptedException {
        picked = Pictures.picture(60, 40);
        editor = Pictures.openEditor(picked).get();
    }

    @After
    public void tearDown() {
        // Clears the static picture so it does not carry into the next test.
        LaunchActivity.pickedBitmap = null;
    }

    @Test
    public void editorShowsThePictureAndFillsTheStripWith28Thumbnails() {
        assertSame(picked, shown());
        assertEquals(28, editor.lvEffects.getAdapter().getCount());
        assertEquals(View.GONE, editor.progressWheel.getVisibility());
    }

    @Test
    public void effectsButtonTogglesTheStripAndAdjustmentsButtonThePanel() {
        editor.ibEffects.performClick();
        assertEquals(View.VISIBLE, editor.lvEffects.getVisibility());
        editor.ibEffects.performClick();
        assertEquals(View.GONE, editor.lvEffects.getVisibility());

        editor.ibImageAdjustments.performClick();
        assertEquals(View.VISIBLE, editor.lytAdjustmentTools.getVisibility());
        editor.ibImageAdjustments.performClick();
        assertEquals(View.GONE, editor.lytAdjustmentTools.getVisibility());
    }

    @Test
    public void tappedEffectIsAppliedToTheOriginalNotStacked() throws InterruptedException {
        // An arbitrary pixel, read before any effect is applied.
        int original = picked.getPixel(5, 30);

        apply(16); // Invert
        int inverted = shown().getPixel(5, 30);
        // Invert maps each colour channel to 255 - value.
        assertEquals(Color.rgb(255 - Color.red(original), 255 - Color.green(original), 255 - Color.blue(original)),
                inverted);

        apply(1); // BlackNWhite, from the original rather than the inverted picture
        int grey = shown().getPixel(5, 30);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
        // Same weights and truncation as EffectsClass.luminance, applied to the original pixel. A
        // match shows the grey came from the original and not from the inverted picture.
        int luminance = (int) (0.299 * Color.red(original) + 0.587 * Color.green(original)
                + 0.114 * Color.blue(original));
        assertEquals(luminance, Color.red(grey));
    }

    @Test
    public void theLastTappedEffectStaysShownWhenAnEarlierSlowerOneEndsLater() throws InterruptedException {
        // A larger 120 × 90 picture makes the oil effect slower on the full image.
        picked = Pictures.picture(120, 90);
        editor = Pictures.openEditor(picked).get();

        editor.lvEffects.performItemClick(null, 9, 9); // Oil, slow on the full picture
        editor.lvEffects.performItemClick(null, 0, 0); // Original, at once
        // Joins every thread whose class is nested in EditorActivity, then idles the main looper
        // so the results those threads posted are handled.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(EditorActivity.class.getName() + "$")) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The Original tap came last, so the picked bitmap itself must be what remains on screen.
        assertSame(picked, shown());
        assertEquals(View.GONE, editor.progressWheel.getVisibility());
    }

    @Test
    public void aThumbnailNoLongerSelectedReturnsToItsSizeWhenItsRowIsReused() {
        editor.adpEffects.setSelectedItem(5);
        View row = editor.adpEffects.getView(5, null, editor.lvEffects);
        View thumbnail = row.findViewById(R.id.ivEffect);
        // A second of looper time lets the selection animation reach its 1.1 scale.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1.1f, thumbnail.getScaleX(), 0.001f);

        editor.adpEffects.setSelectedItem(6);
        // Rebinding position 5 into the same row after the selection moved to 6 must scale it back
        // to 1.
        editor.adpEffects.getView(5, row, editor.lvEffects);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, thumbnail.getScaleX(), 0.001f);
        assertEquals(1f, thumbnail.getScaleY(), 0.001f);
    }

    @Test
    public void everyEffectGivesItsOwnPicture() {
        Bitmap thumbnail = editor.effectList.get(0);
        // Compares each of the 28 thumbnails with every earlier one, 378 pairs in all; no two may
        // be pixel-identical.
        for (int i = 0; i < 28; i++) {
            assertNotNull("effect " + i, editor.effectList.get(i));
            for (int j = 0; j < i; j++) {
                assertFalse("effects " + j + " and " + i + " give the same picture",
                        Pictures.samePixels(editor.effectList.get(i), editor.effectList.get(j)));
            }
        }
        // Thumbnails are built at the row's image width, not at the picture's 60.
        assertEquals(editor.getResources().getDimensionPixelSize(R.dimen.row_imgWidth), thumbnail.getWidth());
    }

    private void apply(final int effect) throws InterruptedException {
        final Bitmap before = shown();
        editor.lvEffects.performItemClick(null, effect, effect);
        // Waits for both a new bitmap and the hidden wheel, so the effect has finished before the
        // test reads the result.
        Pictures.waitUntil(() -> shown() != before && editor.progressWheel.getVisibility() == View.GONE);
        assertTrue(shown() != before);
    }

    private Bitmap shown() {
        return ((BitmapDrawable) editor.ivMainImage.getDrawable()).getBitmap();
    }
}
