/*
 * Robolectric tests of CollectionsActivity, with external storage marked mounted and pictures
 * placed in its PhotoEditor folder. They check that the grid lists only image files, by absolute
 * path, newest modification time first. They also check that tapping an item sends that file with
 * ACTION_SEND. A missing or empty folder must show the no-images message instead of the grid, and
 * the toolbar's home item and back must both finish the activity.
 */
package com.belverex.photoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

/** The collection of saved pictures, as the library button opens it. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsActivityTest {

    private File folder;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The folder the activity is expected to read, which saved() fills.
        folder = new File(Environment.getExternalStorageDirectory(), "PhotoEditor");
    }

    @Test
    public void savedPicturesAreListedNewestFirstAndATapSharesOne() throws IOException {
        // Times are in milliseconds. The files are created out of time order, so the listing has
        // to sort by modification time rather than keep creation order.
        File oldest = saved("IMG_1.png", 1000000);
        File newest = saved("IMG_3.jpeg", 3000000);
        File middle = saved("IMG_2.jpg", 2000000);
        // The newest file of all, but not a picture, so it must not be listed.
        saved("notes.txt", 4000000);

        CollectionsActivity activity = Robolectric.buildActivity(CollectionsActivity.class).setup().get();

        GridView grid = (GridView) activity.findViewById(R.id.gvCollections);
        ListAdapter adapter = grid.getAdapter();
        String[] listed = new String[adapter.getCount()];
        for (int i = 0; i < listed.length; i++) {
            listed[i] = (String) adapter.getItem(i);
        }
        assertArrayEquals(new String[] {newest.getAbsolutePath(), middle.getAbsolutePath(), oldest.getAbsolutePath()},
                listed);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoImgMsg).getVisibility());

        // Position 1 is the middle picture in the newest-first order.
        grid.performItemClick(null, 1, 1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(middle), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void missingOrEmptyFolderShowsTheMessage() {
        CollectionsActivity activity = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoImgMsg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gvCollections).getVisibility());
        // The first opening found no folder and created it; the second opening covers the
        // empty-folder case.
        assertTrue(folder.isDirectory());

        activity = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoImgMsg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gvCollections).getVisibility());
    }

    @Test
    public void toolbarHomeAndBackLeaveTheScreen() {
        CollectionsActivity activity = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Creates an empty file and sets its modification time. The assertion fails if the file
     * already exists or the time cannot be set.
     */
    private File saved(String name, long modified) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        assertTrue(file.createNewFile());
        assertTrue(file.setLastModified(modified));
        return file;
    }
}
