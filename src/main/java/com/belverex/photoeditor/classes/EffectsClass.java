/*
 * Builds the editor's effect bitmaps from a source bitmap; every public method ends in toBitmap
 * and returns a new ARGB_8888 bitmap. The filter-backed methods copy the source's pixels with
 * AndroidUtils.bitmapToIntArray, set up one library filter, run it over that int[] with the
 * caller's width and height, and wrap the array it returns. Black and white, lomo, old and
 * reflection instead loop over the copied int[] themselves. No state is kept between calls, so the
 * methods can be called in any order.
 */
package com.belverex.photoeditor.classes;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jabistudio.androidjhlabs.filter.DiffuseFilter;
import com.jabistudio.androidjhlabs.filter.DissolveFilter;
import com.jabistudio.androidjhlabs.filter.DoGFilter;
import com.jabistudio.androidjhlabs.filter.EdgeFilter;
import com.jabistudio.androidjhlabs.filter.FlipFilter;
import com.jabistudio.androidjhlabs.filter.GlowFilter;
import com.jabistudio.androidjhlabs.filter.HighPassFilter;
import com.jabistudio.androidjhlabs.filter.NoiseFilter;
import com.jabistudio.androidjhlabs.filter.OilFilter;
import com.jabistudio.androidjhlabs.filter.OpacityFilter;
import com.jabistudio.androidjhlabs.filter.PosterizeFilter;
import com.jabistudio.androidjhlabs.filter.RippleFilter;
import com.jabistudio.androidjhlabs.filter.ShearFilter;
import com.jabistudio.androidjhlabs.filter.SolarizeFilter;
import com.jabistudio.androidjhlabs.filter.TritoneFilter;
import com.jabistudio.androidjhlabs.filter.WaterFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;

/**
 * The editor's effects. Each returns a new ARGB_8888 bitmap and leaves the source as it was. Most
 * run a filter of the int[] filter library over the source's pixels; lomo, old, black and white
 * and reflection are plain pixel work.
 */
public class EffectsClass {

    /**
     * Grey copy: each pixel's red, green and blue all become its luminance. For example, (100,
     * 150, 200) gives grey 140.
     */
    public Bitmap blackAndWhiteEffect(Bitmap src) {
        int[] pixels = AndroidUtils.bitmapToIntArray(src);
        for (int i = 0; i < pixels.length; i++) {
            int grey = luminance(pixels[i]);
            // Color.argb rebuilds the pixel with its own alpha, so transparent areas stay
            // transparent.
            pixels[i] = Color.argb(Color.alpha(pixels[i]), grey, grey, grey);
        }
        return toBitmap(pixels, src.getWidth(), src.getHeight());
    }

    /**
     * As in every filter-backed method here, width and height must be the source's own, and height
     * comes before width in the parameters. The pixel array is read as rows of width pixels, and
     * toBitmap throws if the filter's output holds fewer than width × height values.
     */
    public Bitmap applyDiffuseEffect(Bitmap src, int scale, int edgeAction, int interpolation, int height, int width) {
        DiffuseFilter filter = new DiffuseFilter();
        filter.setScale(scale);
        filter.setEdgeAction(edgeAction);
        filter.setInterpolation(interpolation);
        return toBitmap(filter.filter(AndroidUtils.bitmapToIntArray(src), width, height), width, height);
    }

    public Bitmap applyDogEffect(Bitmap src, boolean normalize, boolean invert, float radius1, float radius2,
                                 int height, int width) {
        DoGFilter filter = new DoGFilter();
        filter.setNormalize(normalize);
        filter.setInvert(invert);
        filter.setRadius1(radius1);
        filter.setRadius2(radius2);
        return toBitmap(filter.filter(AndroidUtils.bitmapToIntArray(src), width, height), width, height);
    }

    public Bitmap applyEdgeEffect(Bitmap src, int height, int width) {
        return toBitmap(new EdgeFilter().filter(AndroidUtils.bitmapToIntArray(src), width, height), width, height);
    }

    public Bitmap applyGlowEffect(Bitmap src, int height, int width, float amount) {
        GlowFilter filter = new GlowFilter();
        filter.setAmount(amount);
        return toBitmap(filter.filter(AndroidUtils.bitmapToIntArray(src), width, height), width, height);
    }

    /** Lomo: stronger contrast in every channel and corners darkened towards black. */
    public Bitmap applyLomoEffect(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = AndroidUtils.bitmapToIntArray(src);
        // cx, cy is the image centre, and maxDistance is the squared distance from it to a corner.
        // The ratio below therefore runs from 0 at the centre to 1 at a corner.
        float cx = width / 2f, cy = height / 2f;
        float maxDistance = cx * cx + cy * cy;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                // Falls off with squared distance, from 1 at the centre to 1 - 0.8 = 0.2 at a
                // corner. In a 60 × 40 image, cx = 30, cy = 20 and maxDistance = 1300. Pixel (0,
                // 20) lies 900 away, giving 1 - 0.8 × 900 / 1300 ≈ 0.45.
                float vignette = 1 - 0.8f * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / maxDistance;
                int color = pixels[i];
                pixels[i] = Color.argb(Color.alpha(color), lomoChannel(Color.red(color), vignette),
                        lomoChannel(Color.green(color), vignette), lomoChannel(Color.blue(color), vignette));
            }
        }
        return toBitmap(pixels, width, height);
    }

    public Bitmap applyPosterizeEffect(Bitmap src, int height, int width, float levels) {
        PosterizeFilter filter = new PosterizeFilter();
        // The cast truncates the level count, so 4.9 becomes 4.
        filter.setNumLevels((int) levels);
        return toBitmap(filter.filter(AndroidUtils.bitmapToIntArray(src), width, height), width, height);
    }

    /**
     * No settings are made; the filter runs with its own defaults.
     */
    public Bitmap applySolariesEffect(Bitmap src, int height, int width) {
        return toBitmap(new SolarizeFilter().filter(AndroidUtils.bitmapToIntArray(src), width, height), width, height);
    }

    public Bitmap applyOilEffect(Bitmap src, int levels, int range, int height, int width) {
        OilFilter filter = new OilFilter();
        filter.setLevels(levels);
        filter.setRange(range);
        return toBitmap(filter.filter(AndroidUtils.bitmapToIntArray(src), width, height), width, height);
    }

    /** Centre x and y are fractions of the width and height; the radius is in pixels. */
    public Bitmap applyWaterEffect(Bitmap src, int height, int width, float centreX, float centreY, float radius) {
        WaterFilter filter = new WaterFilter();
        filter.setCentreX(centreX);
        filter.setCentreY(centreY);
        filter.setRadius(radius);
        return toBitmap(filter.filter(AndroidUtils.bitmapToIntArray(src), width, height), width, height);
    }

    /** The density is a percentage of the pixels that get noise. */
    public Bitmap applyNoiseEffect(Bitmap src, int height, int width, int amount, int density) {
        NoiseFilter filter = new NoiseFilter();
        filter.setAmount(amount);
        // Turns the percentage into a fraction, so 50 becomes 0.5. Integer division by 100 would
        // give 0 for anything below 100, hence 100f.
        filter.setDensity(density / 100f);
        return toBitmap(filter.filter(AndroidUtils.bitmapToIntArray(src), width, height), width, height);
    }

    public Bitmap applyDissolveEffect(Bitmap src, float density, float softness, int height, int width) {
        DissolveFilter filter = new DissolveFilter();
        filter.setDensity(density);
        filter.setSoftness(softness);
        return toBitmap(filter.filter(AndroidUtils.bitmapToIntArray(src), width, height), width, height);
    }

    /** flip is "FLIP" followed by the filter's operation: 1 horizontal, 2 vertical, 3 both. */
    public Bitmap applyFlipEffect(Bitmap src, String flip, int height, int width) {
        FlipFilter filter = new FlipFilter();
        // Drops the four-letter prefix and parses the rest, so "FLIP2" gives operation 2. A
        // shorter string, or one without a number after the prefix, throws before any filtering.
        filter.setOperation(Integer.parseInt(flip.substring("FLIP".length())));
        return toBitmap(filter.filter(AndroidUtils.bitmapToIntArray(src), width, height), width, height);
    }

    public Bitmap applyHighPassEffect(Bitmap src, float radius, int edgeAction, int height, int width) {
        HighPassFilter filter = new HighPassFilter();
        filter.setRadius(radius);
        filter.setEdgeAction(edgeAction);
        return toBitmap(filter.filter(AndroidUtils.bitmapToIntArray(src), width, height), width, height);
    }

    /** An old print: sepia tones, faded towards a warm grey. */
    public Bitmap oldFilter(Bitmap src) {
        int[] pixels = AndroidUtils.bitmapToIntArray(src);
        for (int i = 0; i < pixels.length; i++) {
            int r = Color.red(pixels[i]), g = Color.green(pixels[i]), b = Color.blue(pixels[i]);
            // The sepia sums can pass 255 (white gives about 344 red and 307 green), so each
            // channel is capped.
            int sepiaRed = Math.min(255, (int) (0.393 * r + 0.769 * g + 0.189 * b));
            int sepiaGreen = Math.min(255, (int) (0.349 * r + 0.686 * g + 0.168 * b));
            int sepiaBlue = Math.min(255, (int) (0.272 * r + 0.534 * g + 0.131 * b));
            // Fades each channel to three quarters and lifts it by 40, 30 and 20. Black becomes
            // (40, 30, 20) and white becomes (231, 221, 198), so no channel can leave 0–255.
            pixels[i] = Color.argb(Color.alpha(pixels[i]), 40 + sepiaRed * 3 / 4, 30 + sepiaGreen * 3 / 4,
                    20 + sepiaBlue * 3 / 4);
        }
        return toBitmap(pixels, src.getWidth(), src.getHeight());
    }

    public Bitmap applyOpacityEffect(Bitmap src, int opacity, int height, int width) {
        OpacityFilter filter = new OpacityFilter();
        filter.setOpacity(opacity);
        return toBitmap(filter.filter(AndroidUtils.bitmapToIntArray(src), width, height), width, height);
    }

    /** The image with its mirror image below it, the mirror fading out downwards. */
    public Bitmap reflectionEffect(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = AndroidUtils.bitmapToIntArray(src);
        // Twice the source's pixel count. The source's rows fill the top half unchanged and the
        // mirror fills the bottom half.
        int[] out = new int[width * height * 2];
        System.arraycopy(pixels, 0, out, 0, pixels.length);
        for (int y = 0; y < height; y++) {
            // Alpha scale out of 255. It starts at 0x90 (144) on the first mirrored row and
            // shrinks linearly; with height 40, the last row gets 144 × 1 / 40 = 3.
            int fade = 0x90 * (height - y) / height;
            for (int x = 0; x < width; x++) {
                // Row y of the lower half copies source row height - 1 - y. The source's bottom
                // row therefore comes first, right at the seam.
                int color = pixels[(height - 1 - y) * width + x];
                // Keeps the colour's RGB bits and replaces its alpha with alpha × fade / 255. An
                // opaque pixel on the first mirrored row ends with alpha 144.
                out[(height + y) * width + x] = (Color.alpha(color) * fade / 255) << 24 | (color & 0xFFFFFF);
            }
        }
        return toBitmap(out, width, height * 2);
    }

    public Bitmap applyRippleEffect(Bitmap src, int waveType, int edgeAction, float xAmplitude, float yAmplitude,
                                    float xWavelength, float yWavelength, int height, int width) {
        RippleFilter filter = new RippleFilter();
        filter.setWaveType(waveType);
        filter.setEdgeAction(edgeAction);
        filter.setXAmplitude(xAmplitude);
        filter.setYAmplitude(yAmplitude);
        filter.setXWavelength(xWavelength);
        filter.setYWavelength(yWavelength);
        return toBitmap(filter.filter(AndroidUtils.bitmapToIntArray(src), width, height), width, height);
    }

    public Bitmap applyShearEffect(Bitmap src, float xAngle, float yAngle, int edgeAction, int interpolation,
                                   int height, int width) {
        ShearFilter filter = new ShearFilter();
        filter.setXAngle(xAngle);
        filter.setYAngle(yAngle);
        filter.setEdgeAction(edgeAction);
        filter.setInterpolation(interpolation);
        return toBitmap(filter.filter(AndroidUtils.bitmapToIntArray(src), width, height), width, height);
    }

    /** The three colours are ARGB colour values. */
    public Bitmap applyTritoneEffect(Bitmap src, int height, int width, float highColor, float midColor,
                                     float shadowColor) {
        TritoneFilter filter = new TritoneFilter();
        // Each colour arrives as a float and is cast to int before it reaches the filter.
        filter.setHighColor((int) highColor);
        filter.setMidColor((int) midColor);
        filter.setShadowColor((int) shadowColor);
        return toBitmap(filter.filter(AndroidUtils.bitmapToIntArray(src), width, height), width, height);
    }

    /**
     * Weights sum to 1 and the result is truncated. For (100, 150, 200), 29.9 + 88.05 + 22.8 =
     * 140.75, which gives 140. EffectsTest checks against this same formula.
     */
    private static int luminance(int color) {
        return (int) (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color));
    }

    /** An S-curve around mid grey, then the vignette's darkening. */
    private static int lomoChannel(int value, float vignette) {
        // Stretches the distance from 128 by 1.4: 200 becomes 228.8 and 50 becomes 18.8.
        float contrasted = 128 + (value - 128) * 1.4f;
        // The vignette scales the whole value, so the corners darken towards black. The clamp
        // catches overshoots such as 255, which the curve sends to 305.8.
        return Math.max(0, Math.min(255, (int) (contrasted * vignette)));
    }

    /**
     * Shared exit of every effect: wraps the pixels into a new ARGB_8888 bitmap of the given size.
     * It throws if width or height is not positive or if the array holds fewer than width × height
     * values.
     */
    private static Bitmap toBitmap(int[] pixels, int width, int height) {
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
