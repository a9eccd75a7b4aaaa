/*
 * Entry screen that gets a photo from the camera, the gallery or a web address and passes it on
 * through the static pickedBitmap. Camera and gallery taps start other apps with
 * startActivityForResult. onActivityResult decodes the returned image. scaleBitmapIfNeeded may
 * shrink it to screen width and applies rotation through BitmapScaler. Then redirectToEditorScreen
 * opens EditorActivity. A gallery entry whose path is an http or https address is first fetched by
 * DownloadImageTask.
 */
package com.belverex.photoeditor;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belverex.photoeditor.classes.BitmapScaler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

public class LaunchActivity extends ActionBarActivity {

	Context ctx;

	ImageButton ibCamera;
	ImageButton ibGallery;
	ImageButton ibLibrary;

	/**
	 * Request codes matched in onActivityResult; they must differ from each other.
	 */
	final int TAKE_PICTURE = 2;
	final int IMAGE_PICK = 1;

	/**
	 * Set before the camera starts and read when it returns. It lives in a field because the
	 * result intent does not carry it.
	 */
	Uri mCapturedImageURI;
	Uri selectedImageUri;

	Bitmap imagebitmap;
	/**
	 * Static, so it outlives this activity and is shared with CropActivity, which reads and
	 * replaces it.
	 */
	static Bitmap pickedBitmap;

	private AdView adView_launch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (savedInstanceState != null) {
				mCapturedImageURI = savedInstanceState.getParcelable("mCapturedImageURI");
			}
			setContentView(R.layout.activity_launch);

			ctx = this;

			ibCamera = (ImageButton) findViewById(R.id.ibCamera);
			ibGallery = (ImageButton) findViewById(R.id.ibGallery);
			ibLibrary = (ImageButton) findViewById(R.id.ibLibrary);

			setClickListeners();

			adView_launch = (AdView) findViewById(R.id.adView_launch);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView_launch.loadAd(adRequest);
		} catch (Exception ex) {
			Log.e("onCreate: ", "" + ex);
		}
	}

	/**
	 * Keeps the camera's URI when the system recreates this screen while the camera app is in front.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mCapturedImageURI", mCapturedImageURI);
	}

	private void setClickListeners() {
		try {
			ibCamera.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Inserts an empty MediaStore row first so the camera writes its full-size
						// picture to the returned Uri, passed as EXTRA_OUTPUT.
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.TITLE,
								getString(R.string.img_desc));
						mCapturedImageURI = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values);
						Intent intentPicture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intentPicture.putExtra(MediaStore.EXTRA_OUTPUT,
								mCapturedImageURI);
						startActivityForResult(intentPicture, TAKE_PICTURE);
					} catch (Exception ex) {
						Log.e("ibCamera: ", "" + ex);
					}
				}
			});

			ibGallery.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// ACTION_PICK on the image collection returns the chosen item's content
						// Uri through data.getData().
						Intent intent = new Intent(
								Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						startActivityForResult(intent, IMAGE_PICK);
					} catch (Exception ex) {
						Log.e("ibGallery: ", "" + ex);
					}
				}
			});

			ibLibrary.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, CollectionsActivity.class);
					startActivity(intent);
				}
			});
		} catch (Exception ex) {
			Log.e("setClickListeners: ", "" + ex);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			switch (requestCode) {
			case IMAGE_PICK:
				if (resultCode == RESULT_OK) {
					try {
						selectedImageUri = data.getData();
						String selectedImagePath = getPath(selectedImageUri);
						try {
							// When the DATA column holds a web address, the image is fetched on a
							// background thread instead of being read through the content
							// resolver.
							if (selectedImagePath != null && (selectedImagePath.startsWith("http://")
									|| selectedImagePath.startsWith("https://"))) {
								new DownloadImageTask()
										.execute(selectedImagePath);
							} else {
								InputStream in = getContentResolver().openInputStream(selectedImageUri);
								// decodeStream returns null for content that is not an image, and
								// then the editor is not opened.
								imagebitmap = BitmapFactory.decodeStream(in);
								in.close();
								if (imagebitmap != null) {
									scaleBitmapIfNeeded(imagebitmap,
											selectedImagePath);

									redirectToEditorScreen();
								}
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					} catch (Exception ex) {
						Log.e("onActivityResult 1: ", "" + ex);
					}
				}
				break;
			case TAKE_PICTURE:
				if (resultCode == RESULT_OK) {
					try {
						// The file path is needed so BitmapScaler can re-decode the file and read
						// its EXIF rotation.
						String selectedImagePath = getPath(mCapturedImageURI);
						imagebitmap = MediaStore.Images.Media.getBitmap(
								getContentResolver(), mCapturedImageURI);

						if (imagebitmap != null) {
							scaleBitmapIfNeeded(imagebitmap, selectedImagePath);
							redirectToEditorScreen();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			}
		} catch (Exception ex) {
			Log.e("onActivityResult 2: ", "" + ex);
		}
	}

	private void scaleBitmapIfNeeded(Bitmap bmp, String imgPath) {
		try {
			// Compares against the screen in pixels. On a 1080x1920 screen, a 3000x4000 photo is
			// handed to BitmapScaler with target width 1080, and its result replaces bmp only if
			// it is non-null.
			if (bmp != null
					&& bmp.getHeight() >= getResources().getDisplayMetrics().heightPixels
					|| bmp.getWidth() >= getResources().getDisplayMetrics().widthPixels) {
				File f = new File(imgPath);

				BitmapScaler scale = new BitmapScaler(f, getResources()
						.getDisplayMetrics().widthPixels);
				if (scale.getScaled() != null) {
					bmp = scale.getScaled();
				}
			}
		} catch (Exception ex) {
			Log.e("scale bitmap: ", "" + ex);
		}

		// Rotation runs whether or not scaling succeeded. If it throws, pickedBitmap keeps its
		// earlier value.
		try {
			if (bmp != null) {
				pickedBitmap = BitmapScaler.rotateBitmap(imgPath, bmp);
			}
		} catch (Exception ex) {
			Log.e("scaleBitmapIfNeeded: ", "" + ex);
		}
	}

	/**
	 * Returns the DATA column of the first row, or null when the provider gives no file path. A
	 * null cursor or an empty result throws, and callers catch and log it. managedQuery ties the
	 * cursor to the activity lifecycle.
	 */
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0) {
			return null;
		}
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private void redirectToEditorScreen() {
		try {
			// EditorActivity is opened only after pickedBitmap has been set.
			Intent intent = new Intent(ctx, EditorActivity.class);
			startActivity(intent);
		} catch (Exception ex) {
			Log.e("redirectToEditorScreen: ", "" + ex);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
			finish();
		} catch (Exception ex) {
			Log.e("onBackPressed: ", "" + ex);
		}
	}

	/**
	 * Created on the UI thread, so the constructor can show the dialog. doInBackground fetches the
	 * image off the UI thread, and onPostExecute returns to the UI thread.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ProgressDialog dialog;
		/**
		 * Holds the URL, later passed to scaleBitmapIfNeeded as its image path. AsyncTask makes
		 * the value written in doInBackground visible in onPostExecute.
		 */
		String path = "";

		public DownloadImageTask() {
			dialog = new ProgressDialog(LaunchActivity.this);
			dialog.setMessage("Downloading image...");
			dialog.show();
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			path = urldisplay;
			Bitmap downloadedImage = null;
			// try-with-resources closes the stream. Any exception leaves the result null.
			try (InputStream in = new URL(urldisplay).openStream()) {
				downloadedImage = BitmapFactory.decodeStream(in);
			} catch (Exception ex) {
				Log.e("doInBackground: ", "" + ex);
			}
			return downloadedImage;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			try {
				// Both branches dismiss the dialog. A null result shows a toast and opens nothing.
				if (result != null) {
					dialog.dismiss();
					scaleBitmapIfNeeded(result, path);

					redirectToEditorScreen();
				} else {
					Toast.makeText(ctx, "Cannot download image.", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			} catch (Exception ex) {
				Log.e("onPostExecute: ", "" + ex);
			}
		}
	}
}
