/*
 * Checks that the app's launcher entry is LaunchActivity and that its three buttons start the
 * expected screens: library opens CollectionsActivity, gallery asks for an image pick, and camera
 * asks for a capture with an output URI. Robolectric records each started intent instead of
 * launching it, so every click is checked by reading the recorded intent just after that click.
 */
package com.belverex.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void launcherOpensTheLaunchScreenWhoseButtonsStartCameraGalleryAndLibrary() {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent is resolved from the manifest; if no launcher activity were declared
        // it would be null and the next line would throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so its buttons exist and
        // respond to clicks.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.ibLibrary).performClick();
        assertEquals(CollectionsActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.ibGallery).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The test requires only that some output URI is passed to the camera app, not any
        // particular one.
        activity.findViewById(R.id.ibCamera).performClick();
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }
}
