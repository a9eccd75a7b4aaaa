/*
 * Lets the user crop the bitmap held in LaunchActivity.pickedBitmap inside a square frame. On
 * confirm, the cropped bitmap replaces that static field, so the screen that opened this one reads
 * the result from it after this one finishes. Home, cancel and back leave the field unchanged.
 */
package com.belverex.photoeditor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.edmodo.cropper.CropImageView;

public class CropActivity extends ActionBarActivity {

	/**
	 * Null if the layout lookup fails. Confirming then throws, and the exception is caught and
	 * logged.
	 */
	CropImageView cropImageView;

	// Sets default aspect ratio values to a 1/1 ratio, i.e. a Square
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 16;

	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_crop);

			ctx = this;

			setToolBar();
			initCropView();
		} catch (Exception ex) {
			Log.e("onCreate: ", "" + ex);
		}
	}

	private void setToolBar() {
		try {
			Toolbar toolbar = (Toolbar) findViewById(R.id.layoutToolbar_crop);
			toolbar.setTitle(getString(R.string.crop));
			toolbar.setNavigationIcon(R.drawable.ic_back);
			setSupportActionBar(toolbar);
		} catch (Exception ex) {
			Log.e("setToolBar: ", "" + ex);
		}
	}

	private void initCropView() {
		try {
			cropImageView = (CropImageView) findViewById(R.id.CropImageView);
			// Equal width and height values lock the crop frame to a square.
			cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,
					DEFAULT_ASPECT_RATIO_VALUES);

			// With no picked bitmap, the view stays empty.
			if (LaunchActivity.pickedBitmap != null) {
				cropImageView.setImageBitmap(LaunchActivity.pickedBitmap);
			}
		} catch (Exception ex) {
			Log.e("initCropView: ", "" + ex);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_crop, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();

			
			if (id == android.R.id.home) {
				finish();
			} else if (id == R.id.action_crop_ok) {
				// getCroppedImage returns the area inside the frame, which overwrites the shared
				// bitmap before the screen closes.
				LaunchActivity.pickedBitmap = cropImageView.getCroppedImage();
				finish();
			} else if (id == R.id.action_crop_cancel) {
				finish();
			}
		} catch (Exception ex) {
			Log.e("onOptionsItemSelected: ", "" + ex);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity, and the crop result is not saved on
		// this path.
		super.onBackPressed();
		finish();
	}
}
