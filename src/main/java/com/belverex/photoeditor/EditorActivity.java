/*
 * Shows the bitmap held in the shared LaunchActivity.pickedBitmap and lets the user apply one of
 * 28 named filters, rotate it, crop it, save it as a PNG or share it. Opening the screen builds
 * one thumbnail per filter on a background AsyncTask and shows them in a horizontal strip. Tapping
 * a thumbnail runs the same filter on the full original image on a worker thread, then swaps the
 * shown bitmap on the UI thread. Crop and save both bake the view's rotation matrix into a new
 * bitmap; crop hands it back through pickedBitmap, and onResume reloads from that field. The
 * isEditingDone and isShare flags connect the effect taps, saveImage and the back handling.
 */
package com.belverex.photoeditor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jabistudio.androidjhlabs.filter.InvertFilter;
import com.jabistudio.androidjhlabs.filter.MarbleFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.belverex.photoeditor.adapters.EffectsAdapter;
import com.belverex.photoeditor.classes.EffectsClass;
import com.belverex.photoeditor.classes.ProgressDialogWheel;
import com.belverex.photoeditor.classes.RotateImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The UI thread and the worker threads started here share the bitmap fields and effectList, with
 * no locking.
 */
public class EditorActivity extends ActionBarActivity {
    Context ctx;
    ImageButton ibImageAdjustments, ibEffects, ibSave, ibShare, ibCrop, ibRotate;
    RotateImageView ivMainImage;
    HorizontalListView lvEffects;
    ProgressDialogWheel progressWheel;
    EffectsAdapter adpEffects;
    /**
     * bmpOriginalImage is the input for every full-size filter, so effects replace each other
     * rather than stack; bmpEffectImage is the bitmap currently shown and the source for the
     * thumbnails.
     */
    Bitmap bmpOriginalImage, bmpEffectImage;
    /**
     * Holds one thumbnail per entry of effectName, in the same order, so list position equals
     * effect ID; entries can be null where a filter failed.
     */
    ArrayList<Bitmap> effectList = new ArrayList<Bitmap>();
    LinearLayout lytAdjustmentTools;
    Animation topBottom, bottomUp;
    EffectsClass objEffects;
    /**
     * Stays false until onPostExecute has filled the strip; while it is false, the effects button
     * also shows the progress wheel.
     */
    boolean isEffectsLoaded = false;
    LoadEffects objLoadEffect;

    // VARIABLES
    int imgNewWidth = 0, imgNewHeight = 0;
    /**
     * The array index is the effect ID used by getFilterImage's switch (cases 0 to 27), and the
     * names become the strip labels, so any reordering here must be mirrored in the switch.
     */
    private String[] effectName = {"Original", "BlackNWhite", "Diffuse", "Dog", "Edge", "Glow", "Lomo", "Posterize",
            "Solarize", "Oil", "Sepia1", "Sepia2", "Sepia3", "Sepia4", "Sepia5", "Marble", "Invert", "Water", "Noise",
            "Dissolve", "Flip", "High Pass", "Old", "Opacity", "Reflection", "Ripple", "Shear", "Tritone"};
    /**
     * Read only by the Flip case, which flips the image when this holds "FLIP1".
     */
    private String flipNo = "FLIP1";
    /**
     * Fixed filter parameters, passed unchanged to the EffectsClass calls of the matching cases.
     */
    private int noiseAmt = 40, noiseDensity = 25, highEdge = 8, imgOpacity = 200, rippleWave = 3, rippleEdge = 2, shearEdge = 1, shInterpolation = 1;
    /**
     * The tritone values are passed as they are to applyTritoneEffect and are not interpreted
     * here.
     */
    private float glowAmt = 0.1f, posterizeValue = 7f, waterCenterX = 0.50f, waterCenterY = 0.40f, waterRadius = 185,
            fdensity = 0.50f, fsoftness = 50.0f, highRadius = 6.9f, xamp = 4.2f, xwave = 4.4f, yamp = 4.2f, ywave = 3.2f,
            xangle = 0.1f, yangle = 0.1f, tritoneHigh = -734003, tritoneMid = -8688202, tritoneShadow = -1.35565f;
    /**
     * Set by the share button just before saveImage runs; it chooses between the saved toast and
     * the share intent, and saveImage clears it on every outcome.
     */
    boolean isShare = false;
    /**
     * Set by any thumbnail tap, Original included, and cleared once saveImage has written the
     * file; backPage asks for confirmation only while it is true.
     */
    boolean isEditingDone = false;

    /**
     * Rebuilds the screen from LaunchActivity.pickedBitmap on each resume, for example after the
     * crop button stored the rotated bitmap there and started CropActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Requiring a non-empty effectList means the reload happens only after a thumbnail
            // list has been built, so a resume with no loaded effects does not start a second
            // LoadEffects.
            if (LaunchActivity.pickedBitmap != null && ivMainImage != null && effectList.size() > 0) {
                bmpOriginalImage = LaunchActivity.pickedBitmap;
                bmpEffectImage = LaunchActivity.pickedBitmap;
                ivMainImage.setImageBitmap(bmpOriginalImage);

                // The posted runnable runs after the pending layout pass, so updateView receives
                // the view's laid-out width and height rather than values from before the new
                // bitmap was set.
                ivMainImage.post(new Runnable() {
                    @Override
                    public void run() {
                        ivMainImage.updateView(ivMainImage.getWidth(), ivMainImage.getHeight());
                    }
                });

                // A fresh LoadEffects is needed because an AsyncTask instance can run only once;
                // resetting the flag makes the effects button show the wheel until the new
                // thumbnails arrive.
                isEffectsLoaded = false;
                objLoadEffect = new LoadEffects();
                objLoadEffect.execute(effectName);
            }
        } catch (Exception ex) {
            Log.e("onResume: ", "" + ex);
        }
    }

    /**
     * init must run before setData, because setData uses the views and the EffectsClass that init
     * creates; an exception in either is only logged, and the activity stays open with whatever
     * was set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        try {
            init();
            setData();
        } catch (Exception ex) {
            Log.e("onCreate: ", "" + ex);
        }
    }

    /**
     * The navigation icon set here triggers android.R.id.home, which onOptionsItemSelected routes
     * to backPage.
     */
    private void setToolBar() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.layoutToolbar_editor);
            toolbar.setTitle(getString(R.string.editor));
            toolbar.setNavigationIcon(R.drawable.ic_back);
            setSupportActionBar(toolbar);
        } catch (Exception ex) {
            Log.e("setToolBar: ", "" + ex);
        }
    }

    /**
     * objEffects is created here, before setData starts LoadEffects, because every
     * EffectsClass-based case of getFilterImage calls through it.
     */
    private void init() {
        try {
            ctx = this;
            setToolBar();

            ibImageAdjustments = (ImageButton) findViewById(R.id.ibImageAdjustments);
            ibEffects = (ImageButton) findViewById(R.id.ibEffects);
            ibSave = (ImageButton) findViewById(R.id.ibSave);
            ibShare = (ImageButton) findViewById(R.id.ibShare);
            ibCrop = (ImageButton) findViewById(R.id.ibCrop);
            ibRotate = (ImageButton) findViewById(R.id.ibRotate);

            ivMainImage = (RotateImageView) findViewById(R.id.ivMainImage);
            lvEffects = (HorizontalListView) findViewById(R.id.lvEffects);
            progressWheel = (ProgressDialogWheel) findViewById(R.id.progress_wheel);

            lytAdjustmentTools = (LinearLayout) findViewById(R.id.lytAdjustmentTools);
            objEffects = new EffectsClass();
        } catch (Exception ex) {
            Log.e("init: ", "" + ex);
        }
    }

    /**
     * Loads the panel animations, shows the picked bitmap, starts the first thumbnail build and
     * wires every button, the effect strip and the layout listener.
     */
    private void setData() {
        try {
            // LOAD ANIMATIONS
            bottomUp = AnimationUtils.loadAnimation(ctx, R.anim.bottom_up);
            topBottom = AnimationUtils.loadAnimation(ctx, R.anim.top_bottom);

            // SET IMAGES
            if (LaunchActivity.pickedBitmap != null) {
                bmpOriginalImage = LaunchActivity.pickedBitmap;
                bmpEffectImage = LaunchActivity.pickedBitmap;
                ivMainImage.setImageBitmap(bmpOriginalImage);
            }


            // LOAD EFFECTS
            objLoadEffect = new LoadEffects();
            // doInBackground builds the thumbnails off the UI thread; onPostExecute then attaches
            // them to the strip on the UI thread.
            objLoadEffect.execute(effectName);

            // Toggles the adjustment panel with a slide animation, after turning off rotation and
            // hiding the effect strip and the wheel.
            ibImageAdjustments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ivMainImage.setAllowedRotation(false);
                        // Hiding the wheel here does not stop a running LoadEffects; its
                        // onPostExecute still fills the strip later.
                        if (progressWheel.getVisibility() == View.VISIBLE){
                            progressWheel.setVisibility(View.GONE);
                        }
                        if (lvEffects.getVisibility() == View.VISIBLE) {
                            lvEffects.setVisibility(View.GONE);
                        }

                        if (lytAdjustmentTools.getVisibility() == View.VISIBLE) {
                            lytAdjustmentTools.startAnimation(topBottom);
                            lytAdjustmentTools.setVisibility(View.GONE);
                        } else {
                            lytAdjustmentTools.startAnimation(bottomUp);
                            lytAdjustmentTools.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception ex) {
                        Log.e("ibImageAdjustments: ", "" + ex);
                    }
                }
            });

            // The adjustment panel is always animated out, even when it is already hidden, and
            // then the effect strip is toggled.
            ibEffects.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ivMainImage.setAllowedRotation(false);
                        lytAdjustmentTools.startAnimation(topBottom);
                        lytAdjustmentTools.setVisibility(View.GONE);
                        if (lvEffects.getVisibility() == View.VISIBLE) {
                            lvEffects.setVisibility(View.GONE);
                        } else {
                            lvEffects.setVisibility(View.VISIBLE);
                        }

                        // The wheel covers the gap until the thumbnails exist; onPostExecute hides
                        // it again.
                        if (!isEffectsLoaded) {
                            progressWheel.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception ex) {
                        Log.e("ibEffects: ", "" + ex);
                    }
                }
            });

            // saveImage runs on the main thread 50 ms after the tap, not inside the click
            // callback, so the PNG encode and file write block the UI while they run.
            ibSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Handler handler_call = new Handler();
                        Runnable runnable_call = new Runnable() {
                            @Override
                            public void run() {
                                saveImage();
                            }
                        };
                        handler_call.postDelayed(runnable_call, 50);
                    } catch (Exception ex) {
                        Log.e("ibSave: ", "" + ex);
                    }
                }
            });

            ibShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Handler handler_call = new Handler();
                        Runnable runnable_call = new Runnable() {
                            @Override
                            public void run() {
                                // The flag is set inside the delayed runnable, right before the
                                // call, so it is true only for that one saveImage call, whose
                                // finally block resets it.
                                isShare = true;
                                saveImage();
                            }
                        };
                        handler_call.postDelayed(runnable_call, 50);
                    } catch (Exception ex) {
                        Log.e("ibShare: ", "" + ex);
                    }
                }
            });

            // EFFECTS LISTVIEW
            lvEffects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Applies the tapped effect to the full-size original on a worker thread and shows
                // the result only if that effect is still the selected one.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    try {
                        // Any tap counts as an edit, position 0 (Original) included, so leaving
                        // afterwards asks for confirmation until the image is saved.
                        isEditingDone = true;
                        // The selection is recorded before the filter starts, because the
                        // UI-thread check below compares each result against the latest selection.
                        adpEffects.setSelectedItem(position);
                        progressWheel.setVisibility(View.VISIBLE);

                        // Filters run here because full-size work is slow; applySepia, for
                        // instance, makes one getPixel and one setPixel call per pixel, which is
                        // 3,000,000 of each for a 2000 by 1500 image.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // The 100 ms pause comes before filtering starts; if the
                                    // thread is interrupted, the pause just ends early.
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                }
                                // Reading bmpOriginalImage from this thread takes whatever the
                                // field holds when this line runs, so a concurrent onResume reload
                                // can change the input.
                                final Bitmap effectImage = getFilterImage(position, bmpOriginalImage);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An earlier tap whose filter ends last is dropped, so the
                                        // shown effect stays the highlighted one.
                                        if (position == adpEffects.getSelectedItem()) {
                                            bmpEffectImage = effectImage;
                                            ivMainImage.setImageBitmap(bmpEffectImage);
                                            // Only the result of the most recent tap hides the
                                            // wheel, so it stays up while that filter is still
                                            // running.
                                            progressWheel.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }.start();

                    } catch (Exception ex) {
                        Log.e("lvEffects: ", "" + ex);
                    }
                }
            });

            // Turns off rotation, bakes the current rotation into a new bitmap and passes it to
            // CropActivity through the shared static field.
            ibCrop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ivMainImage.setAllowedRotation(false);
                        ivMainImage.setDrawingCacheEnabled(true);
                        ivMainImage.buildDrawingCache(true);

                        // If the image is rotated
                        Bitmap src = ((BitmapDrawable)ivMainImage.getDrawable()).getBitmap();
                        // src is the displayed bitmap, so the current effect is carried into the
                        // crop; with a 90-degree matrix, a 400 by 300 source gives a 300 by 400
                        // result, and filter=true smooths the resampling.
                        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), ivMainImage.getCustomMatrix(), true);
                        // onResume reads this field back after the crop screen, so the rotated and
                        // cropped image replaces both the original and the effect bitmap.
                        LaunchActivity.pickedBitmap = bmp;

                        Intent intent = new Intent(ctx, CropActivity.class);
                        startActivity(intent);
                        ivMainImage.setDrawingCacheEnabled(false);

                    } catch (Exception ex) {
                        Log.e("ibCrop: ", "" + ex);
                    }
                }
            });

            // Only this button enables rotation in RotateImageView; the adjustments, effects, crop
            // and save paths all turn it off again.
            ibRotate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ivMainImage.setAllowedRotation(true);
                        lytAdjustmentTools.startAnimation(topBottom);
                        lytAdjustmentTools.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        Log.e("ibRotate: ", "" + ex);
                    }
                }
            });

            // Records the image view's size after layout changes.
            ivMainImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // A callback whose bounds are all zero is skipped, so the stored size is never
                    // reset to 0 by it.
                    if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                        try {
                            int wt = view.getWidth();
                            int ht = view.getHeight();
                            // The size is updated only when width and height both differ from the
                            // stored pair, or when nothing has been stored yet; a change from
                            // 1080x1200 to 1080x900 keeps the old pair because the width did not
                            // change.
                            if ((wt != imgNewWidth && ht != imgNewHeight) || (imgNewWidth == 0 && imgNewHeight == 0)) {
                                imgNewWidth = wt;
                                imgNewHeight = ht;
                            }
                        } catch (Exception ex) {
                            Log.e("onLayoutChange: ", "" + ex);
                        }
                    }
                }
            });

        } catch (Exception ex) {
            Log.e("setData: ", "" + ex);
        }
    }

    /**
     * Writes the displayed image, with its rotation matrix applied, as a PNG named IMG_<current
     * millis>.png in the folder named by R.string.folder_name on external storage, then registers
     * it with MediaStore. It resets isEditingDone once the file is written, so leaving afterwards
     * needs no confirmation.
     */
    private void saveImage() {
        try {
            // Rotation is turned off and both panels are closed before the image is captured.
            ivMainImage.setAllowedRotation(false);
            if (lytAdjustmentTools.getVisibility() == View.VISIBLE) {
                lytAdjustmentTools.startAnimation(topBottom);
                lytAdjustmentTools.setVisibility(View.GONE);
            }

            if (lvEffects.getVisibility() == View.VISIBLE) {
                lvEffects.setVisibility(View.GONE);
            }

            ivMainImage.setDrawingCacheEnabled(true);
            ivMainImage.buildDrawingCache(true);

            // The cast requires a BitmapDrawable; with another drawable or none, the exception
            // reaches the outer catch and is only logged, with no toast.
            Bitmap src = ((BitmapDrawable)ivMainImage.getDrawable()).getBitmap();
            if (src != null) {
                // The same matrix bake as in crop, so the saved file matches what the view shows,
                // rotation included.
                Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), ivMainImage.getCustomMatrix(), true);
                if (bmp != null) {
                    // The result of mkdirs is not checked; if the folder still cannot be created,
                    // the FileOutputStream below throws FileNotFoundException and the failure
                    // toast is shown.
                    File file = new File(Environment.getExternalStorageDirectory(), "/" + getString(R.string.folder_name));
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.folder_name);
                    // Millisecond timestamps make each save a new file, such as IMG_123456789.png,
                    // rather than overwriting an earlier one.
                    File f = new File(dirPath + "/", "IMG_" + System.currentTimeMillis() + ".png");

                    // try-with-resources closes the stream on every exit, including the
                    // IOException thrown just below.
                    try (FileOutputStream out = new FileOutputStream(f)) {
                        // For PNG the quality argument is ignored because the format is lossless;
                        // a false return becomes an IOException, so the user sees the failure
                        // toast.
                        if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                            throw new IOException("Cannot write " + f);
                        }
                        out.flush();
                        // Cleared only after the bytes are written and flushed, so a failed write
                        // keeps the exit confirmation.
                        isEditingDone = false;

                        // When sharing, no toast is shown; the share intent follows instead.
                        if (!isShare) {
                            Toast.makeText(ctx, "Image Saved Successfully !", Toast.LENGTH_SHORT).show();
                        }

                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.TITLE, getString(R.string.img_desc));
                        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, getString(R.string.img_desc));
                        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                        // The bucket ID is the hash code of the lowercased folder path, and the
                        // display name is the lowercased folder name, so saved images share one album.
                        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, f.getParent().toLowerCase(Locale.US).hashCode());
                        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, f.getParentFile().getName().toLowerCase(Locale.US));
                        // DATA stores the absolute file path, which links the new MediaStore row
                        // to the file just written.
                        values.put(MediaStore.Images.ImageColumns.DATA, f.getAbsolutePath());

                        ContentResolver cr = getContentResolver();
                        // The row URI returned by insert is not used; sharing below builds its own
                        // URI from the file.
                        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        if (isShare) {
                            if (f.getAbsolutePath() != null) {
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("image/*");
                                // EXTRA_STREAM carries a file URI to the written PNG for the
                                // receiving app.
                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(f.getAbsolutePath())));
                                startActivity(share);
                            }
                            isShare = false;
                        }
                    } catch (FileNotFoundException e) {
                        // FileNotFoundException is a subclass of IOException, so it has to be
                        // caught first; both show the same toast.
                        e.printStackTrace();
                        Toast.makeText(ctx, "Something went wrong while saving image. Please Try Again !", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(ctx, "Something went wrong while saving image. Please Try Again !", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        // Any other exception here is only logged, with no toast to the user.
                        Log.e("save: ", "" + ex);
                    } finally {
                        // Cleared on any outcome, so a failed share does not make the next save a share.
                        isShare = false;
                    }
                    // Reached only when the rotated bitmap was created; the failure branches below
                    // leave the drawing cache enabled.
                    ivMainImage.setDrawingCacheEnabled(false);

                } else {
                    Toast.makeText(ctx, "Something went wrong while saving image. Please Try Again !", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ctx, "Something went wrong while saving image. Please Try Again !", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            Log.e("saveImage: ", "" + ex);
        }
    }

    /**
     * Builds the thumbnail list off the UI thread and attaches it to the strip on the UI thread;
     * each load needs a new instance.
     */
    private class LoadEffects extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                // setBitmapEffects fills and returns the same effectList object, so this
                // assignment keeps the field pointing at it; if bmpEffectImage is null, scaling
                // throws, the list stays empty and onPostExecute changes nothing.
                effectList = setBitmapEffects();
            } catch (Exception ex) {
                Log.e("doInBackground: ", "" + ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // An empty list leaves the adapter unset, isEffectsLoaded false and the wheel as
                // it was.
                if (effectList.size() > 0) {
                    adpEffects = new EffectsAdapter(effectList, effectName, ctx);
                    lvEffects.setAdapter(adpEffects);

                    // The first row is measured with UNSPECIFIED specs to get its natural height,
                    // and the strip is set to exactly that height; a row measuring 120 px gives a
                    // 120 px strip.
                    View childView = adpEffects.getView(0, null, lvEffects);
                    childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int listHeight = childView.getMeasuredHeight();
                    lvEffects.getLayoutParams().height = listHeight;
                    // Each load highlights Original, matching the unfiltered bitmap just shown.
                    adpEffects.setSelectedItem(0);
                    isEffectsLoaded = true;
                    progressWheel.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                Log.e("onPostExecute: ", "" + ex);
            }
        }
    }

    /**
     * Scales bmpEffectImage once to the row size from R.dimen, with filter=false (no smoothing),
     * then runs every effect on that small copy; with 28 names the list ends with 28 entries,
     * entry i being effect i.
     */
    private ArrayList<Bitmap> setBitmapEffects() {
        effectList.clear();
        Bitmap bmpThumb = Bitmap.createScaledBitmap(bmpEffectImage,
                getResources().getDimensionPixelSize(R.dimen.row_imgWidth),
                getResources().getDimensionPixelSize(R.dimen.row_imgHeight), false);
        for (int effectID = 0; effectID < effectName.length; effectID++) {
            Bitmap img = getFilterImage(effectID, bmpThumb);
            effectList.add(img);
        }
        return effectList;
    }

    /**
     * Maps an effect ID to its filter; IDs outside 0 to 27 return null. Cases that call
     * EffectsClass or applySepia directly return null if the filter throws, the apply* wrappers
     * (except applyMarble) return their input unchanged on failure, and applyMarble returns null.
     */
    private Bitmap getFilterImage(int effectID, Bitmap bmp) {
        Bitmap filterBitmap = null;
        switch (effectID) {
            case 0:
                // Original returns the same bitmap object, not a copy.
                filterBitmap = bmp;
                break;
            case 1:
                try {
                    filterBitmap = objEffects.blackAndWhiteEffect(bmp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                try {
                    filterBitmap = applyDiffuse(bmp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 3:
                try {
                    filterBitmap = applyDog(bmp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 4:
                try {
                    filterBitmap = objEffects.applyEdgeEffect(bmp, bmp.getHeight(), bmp.getWidth());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 5:
                try {
                    filterBitmap = objEffects.applyGlowEffect(bmp, bmp.getHeight(), bmp.getWidth(), glowAmt);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 6:
                try {
                    filterBitmap = objEffects.applyLomoEffect(bmp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 7:
                try {
                    filterBitmap = objEffects.applyPosterizeEffect(bmp, bmp.getHeight(), bmp.getWidth(), posterizeValue);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 8:
                try {
                    filterBitmap = objEffects.applySolariesEffect(bmp, bmp.getHeight(), bmp.getWidth());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 9:
                try {
                    filterBitmap = applyOil(bmp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 10:
                try {
                    // The five Sepia cases multiply depth 12 by their weights: Sepia1 adds 144 to
                    // red and green, Sepia2 adds 144 red and 108 green, Sepia3 adds 144 red and
                    // 144 blue, Sepia4 adds 60 red and 24 blue, Sepia5 adds 108 red and 108 green.
                    filterBitmap = applySepia(bmp, 12, 12, 0, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 11:
                try {
                    filterBitmap = applySepia(bmp, 12, 0, 9, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 12:
                try {
                    filterBitmap = applySepia(bmp, 12, 0, 0, 12);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 13:
                try {
                    filterBitmap = applySepia(bmp, 12, 5, 0, 2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 14:
                try {
                    filterBitmap = applySepia(bmp, 12, 9, 9, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 15:
                try {
                    filterBitmap = applyMarble(bmp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 16:
                try {
                    filterBitmap = applyInvert(bmp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 17:
                try {
                    // The water fields are reassigned before each call, so every Water result uses
                    // center 0.50, 0.50 and radius 150; like the other EffectsClass calls, this
                    // one passes height before width.
                    waterCenterX = 0.50f;
                    waterCenterY = 0.50f;
                    waterRadius = 150;
                    filterBitmap = objEffects.applyWaterEffect(bmp, bmp.getHeight(), bmp.getWidth(), waterCenterX, waterCenterY, waterRadius);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 18:
                try {
                    filterBitmap = objEffects.applyNoiseEffect(bmp, bmp.getHeight(), bmp.getWidth(), noiseAmt, noiseDensity);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 19:
                try {
                    filterBitmap = objEffects.applyDissolveEffect(bmp, fdensity, fsoftness, bmp.getHeight(), bmp.getWidth());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 20:
                try {
                    // With flipNo holding "FLIP1", bmp is flipped; if flipNo were null, bmp would
                    // be returned unflipped.
                    if (flipNo != null) {
                        if (flipNo.equals("FLIP1")) {
                            filterBitmap = bmp;
                        }
                        filterBitmap = objEffects.applyFlipEffect(filterBitmap, flipNo, filterBitmap.getHeight(), filterBitmap.getWidth());
                    } else {
                        filterBitmap = bmp;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 21:
                try {
                    filterBitmap = applyHighPass(bmp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 22:
                try {
                    filterBitmap = objEffects.oldFilter(bmp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 23:
                try {
                    filterBitmap = applyOpacity(bmp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 24:
                try {
                    filterBitmap = objEffects.reflectionEffect(bmp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 25:
                try {
                    filterBitmap = applyRipple(bmp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 26:
                try {
                    filterBitmap = applyShear(bmp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 27:
                try {
                    filterBitmap = objEffects.applyTritoneEffect(bmp, bmp.getHeight(), bmp.getWidth(), tritoneHigh, tritoneMid, tritoneShadow);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
        return filterBitmap;
    }

    /**
     * Fixed diffuse parameters; on failure the source is logged and returned unfiltered.
     */
    private Bitmap applyDiffuse(Bitmap bmpSource) {
        try {
            bmpSource = objEffects.applyDiffuseEffect(bmpSource, 30, 20, 20, bmpSource.getHeight(), bmpSource.getWidth());
        } catch (Exception e) {
            Log.e("applyDiffuse: ", "" + e);
        }
        return bmpSource;
    }

    /**
     * Fixed DoG parameters; on failure the source is logged and returned unfiltered.
     */
    private Bitmap applyDog(Bitmap bmpSource) {
        try {
            bmpSource = objEffects.applyDogEffect(bmpSource, false, false, 50, 1, bmpSource.getHeight(), bmpSource.getWidth());
        } catch (Exception e) {
            Log.e("applyDog: ", "" + e);
        }
        return bmpSource;
    }


    /**
     * Fixed oil parameters; on failure the source is logged and returned unfiltered.
     */
    private Bitmap applyOil(Bitmap bmpSource) {
        try {
            bmpSource = objEffects.applyOilEffect(bmpSource, 12, 3, bmpSource.getHeight(), bmpSource.getWidth());
        } catch (Exception e) {
            Log.e("applyOil: ", "" + e);
        }
        return bmpSource;
    }

    /**
     * Converts each pixel to grey and adds depth times each channel weight, capping at 255 and
     * keeping alpha. For a pixel (200, 100, 50), grey is (int) 124.5 = 124; Sepia1 adds 144 to red
     * and green, giving (255, 255, 124).
     */
    private Bitmap applySepia(Bitmap bmpSource, int depth, double red, double green, double blue) {
        int width = bmpSource.getWidth();
        int height = bmpSource.getHeight();
        // The output copies the source's config, so the pixel format of the thumbnail or original
        // carries through.
        Bitmap bmOut = Bitmap.createBitmap(width, height, bmpSource.getConfig());

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = bmpSource.getPixel(x, y);
                int A = Color.alpha(pixel);
                int R = Color.red(pixel);
                int G = Color.green(pixel);
                int B = Color.blue(pixel);

                // Convert the pixel to grey.
                R = (int) ((0.3 * R) + (0.59 * G) + (0.11 * B));
                G = R;
                B = R;

                // Provide depth, red, green and blue highlights to the sepia tones.
                R = (int) (R + (depth * red));
                if (R > 255) {
                    R = 255;
                }
                G = (int) (G + (depth * green));
                if (G > 255) {
                    G = 255;
                }
                B = (int) (B + (depth * blue));
                if (B > 255) {
                    B = 255;
                }
                bmOut.setPixel(x, y, (Color.argb(A, R, G, B)));
            }
        }
        return bmOut;
    }

    /**
     * Unlike the other wrappers, this one starts from null and returns null if the filter fails,
     * not the source.
     */
    private Bitmap applyMarble(Bitmap bmpSource) {
        Bitmap bitmap = null;
        try {
            MarbleFilter objMarbleFilter = new MarbleFilter();
            objMarbleFilter.setXScale(11.0f);
            objMarbleFilter.setYScale(10.0f);
            objMarbleFilter.setAmount(9.0f);
            objMarbleFilter.setTurbulence(2.0f);
            // The jhlabs filter works on a packed int pixel array, so the bitmap goes through
            // AndroidUtils, is filtered, then rebuilt as ARGB_8888 at the same size.
            int[] src = AndroidUtils.bitmapToIntArray(bmpSource);
            int[] result = objMarbleFilter.filter(src, bmpSource.getWidth(), bmpSource.getHeight());
            bitmap = Bitmap.createBitmap(result, bmpSource.getWidth(), bmpSource.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception ex) {
            Log.e("applyMarble: ", "" + ex);
        }
        return bitmap;
    }

    /**
     * Same int-array round trip as marble; on failure the unchanged source is returned.
     */
    private Bitmap applyInvert(Bitmap bmpSource) {
        try {
            InvertFilter invertFilter = new InvertFilter();
            int[] src = AndroidUtils.bitmapToIntArray(bmpSource);
            int[] result = invertFilter.filter(src, bmpSource.getWidth(), bmpSource.getHeight());
            bmpSource = Bitmap.createBitmap(result, bmpSource.getWidth(), bmpSource.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception ex) {
            Log.e("applyInvert: ", "" + ex);
        }
        return bmpSource;
    }

    /**
     * Uses the highRadius and highEdge fields; on failure the source is returned unfiltered.
     */
    private Bitmap applyHighPass(Bitmap bmpSource) {
        try {
            bmpSource = objEffects.applyHighPassEffect(bmpSource, highRadius, highEdge, bmpSource.getHeight(), bmpSource.getWidth());
        } catch (Exception e) {
            Log.e("applyHighPass: ", "" + e);
        }
        return bmpSource;
    }

    /**
     * imgOpacity (200) is passed straight to applyOpacityEffect; on failure the source is
     * returned.
     */
    private Bitmap applyOpacity(Bitmap bmpSource) {
        try {
            bmpSource = objEffects.applyOpacityEffect(bmpSource, imgOpacity, bmpSource.getHeight(), bmpSource.getWidth());
        } catch (Exception e) {
            Log.e("applyOpacity: ", "" + e);
        }
        return bmpSource;
    }

    /**
     * All eight ripple parameters come from fields; on failure the source is returned.
     */
    private Bitmap applyRipple(Bitmap bmpSource) {
        try {
            bmpSource = objEffects.applyRippleEffect(bmpSource, rippleWave, rippleEdge, xamp, yamp, xwave, ywave, bmpSource.getHeight(), bmpSource.getWidth());
        } catch (Exception e) {
            Log.e("applyRipple: ", "" + e);
        }
        return bmpSource;
    }

    /**
     * Angles, edge and interpolation come from fields; on failure the source is returned.
     */
    private Bitmap applyShear(Bitmap bmpSource) {
        try {
            bmpSource = objEffects.applyShearEffect(bmpSource, xangle, yangle, shearEdge, shInterpolation, bmpSource.getHeight(), bmpSource.getWidth());
        } catch (Exception e) {
            Log.e("applyShear: ", "" + e);
        }
        return bmpSource;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The toolbar's back arrow follows the same path as the hardware back key; super is
            // still called and its result returned.
            if (item.getItemId() == android.R.id.home) {
                backPage();
            }
        } catch (Exception ex) {
            Log.e("onOptionsItemSelected: ", "" + ex);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests an interstitial with the unit ID from resources and shows it as soon as it loads;
     * both callers call finish() straight after, so the ad appears while the activity is closing.
     */
    private void loadInterstitial() {
        try {
            final InterstitialAd mInterstitial = new InterstitialAd(ctx);
            mInterstitial.setAdUnitId(getResources().getString(R.string.admob_intertestial_id));
            AdRequest adRequest = new AdRequest.Builder().build();

            mInterstitial.loadAd(adRequest);
            mInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (mInterstitial.isLoaded()) {
                        mInterstitial.show();
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("loadInterstitial: ", "" + ex);
        }
    }

    /**
     * Back first closes an open effect strip; otherwise it asks for confirmation if there are
     * unsaved edits, or exits at once. For example, tapping an effect and then saving clears
     * isEditingDone, so the next back exits with no dialog.
     */
    private void backPage() {
        try {
            if (lvEffects.getVisibility() == View.VISIBLE){
                lvEffects.setVisibility(View.GONE);
            }else {
                if (isEditingDone) {
                    MaterialDialog dialog = new MaterialDialog.Builder(this)
                            .title("Confirm")
                            .content("You will lose all the changes. Do you want to Exit?")
                            .positiveText("Yes").negativeText("No")
                            .positiveColor(Color.BLACK).negativeColor(Color.BLACK)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    // The ad is requested before finish(), on the Yes path only;
                                    // No just closes the dialog and stays in the editor.
                                    loadInterstitial();
                                    finish();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).build();
                    dialog.show();
                } else {
                    loadInterstitial();
                    finish();
                }
            }
        } catch (Exception ex) {
            Log.e("onBackPressed: ", "" + ex);
        }
    }

    /**
     * super.onBackPressed is not called, so the back key closes the activity only through
     * backPage's finish().
     */
    @Override
    public void onBackPressed() {
        backPage();
    }

}
