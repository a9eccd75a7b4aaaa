/*
 * Shows the images saved in the app's folder on external storage as a three-column grid, and
 * passes a tapped image to other apps through a share intent. onCreate sets up the toolbar and
 * grid. fetchAllImages then scans the folder, keeps .png, .jpg and .jpeg files newest first, and
 * fills imagePath. Both the grid adapter and the click listener read imagePath by position.
 * Leaving through the toolbar home button or back requests an interstitial ad and closes the
 * screen with a slide animation.
 */
package com.belverex.photoeditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CollectionsActivity extends ActionBarActivity {

	/**
	 * A new instance is built on each showInterstitialAd call, and its listener shows it once
	 * loading finishes.
	 */
	private InterstitialAd mInterstitial;
	private AdView mAdView;

	/**
	 * Holds this activity as the Context passed to the adapter and the interstitial.
	 */
	Context ctx;

	/**
	 * Absolute paths of the shown images, newest first; entry i belongs to grid cell i. It is
	 * replaced only together with a new adapter, so positions in the click listener match what the
	 * grid shows.
	 */
	String[] imagePath;

	GridView gvCollections;
	TextView tvNoImgMsg;

	@Override
	protected void onResume() {
		super.onResume();
		// Rescans on every return to this screen, so images saved elsewhere appear. On first start
		// this runs after the scan in setData.
		fetchAllImages();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.setContentView(R.layout.activity_collections);

			ctx = this;

			setToolBar();
			setData();
		} catch (Exception ex) {
			Log.e("onCreate: ", "" + ex);
		}
	}

	private void setToolBar() {
		try {
			Toolbar toolbar = (Toolbar) findViewById(R.id.layoutToolbar);
			toolbar.setTitle("Collections");
			toolbar.setNavigationIcon(R.drawable.ic_back);
			setSupportActionBar(toolbar);
		} catch (Exception ex) {
			Log.e("setToolBar: ", "" + ex);
		}
	}

	private void setData() {
		try {
			gvCollections = (GridView) findViewById(R.id.gvCollections);
			tvNoImgMsg = (TextView) findViewById(R.id.tvNoImgMsg);

			// With three columns, STRETCH_COLUMN_WIDTH spreads the spare width evenly across them
			// instead of leaving a gap.
			gvCollections.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gvCollections.setNumColumns(3);

			gvCollections.setHorizontalSpacing(2);
			gvCollections.setVerticalSpacing(2);

			gvCollections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// ACTION_SEND with a file Uri lets the user choose the receiving app.
						// Failures such as a position outside imagePath are caught and logged.
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("image/*");
						share.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(new File(imagePath[position])));
						startActivity(share);
					} catch (Exception ex) {
						Log.e("onItemClick: ", "" + ex);
					}
				}
			});

			// Needs gvCollections and tvNoImgMsg to be looked up first, because the scan toggles
			// their visibility.
			fetchAllImages();

			mAdView = (AdView) findViewById(R.id.adView_collection);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} catch (Exception ex) {
			Log.e("setData: ", "" + ex);
		}
	}

	private void fetchAllImages() {
		try {
			// When storage is not mounted, nothing changes and the grid keeps its previous state.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				File mediaStorageDir = new File(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/"
								+ getString(R.string.folder_name));
				if (!mediaStorageDir.exists()) {
					// A folder created just now has no files, so the empty message is shown
					// without listing.
					mediaStorageDir.mkdirs();

					gvCollections.setVisibility(View.GONE);
					tvNoImgMsg.setVisibility(View.VISIBLE);
				} else {
					File f = new File(
							Environment.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/" + getString(R.string.folder_name));
					// listFiles gives null on an I/O error. Both null and zero entries fall
					// through to the empty message.
					File[] files = f.listFiles();

					if (files != null && files.length > 0) {
						// Newest files first
						Arrays.sort(files, new Comparator<File>() {
							public int compare(File o1, File o2) {

								if (o1.lastModified() > o2.lastModified()) {
									return -1;
								} else if (o1.lastModified() < o2.lastModified()) {
									return +1;
								} else {
									return 0;
								}
							}

						});
						List<String> tmpFilesList = new ArrayList<String>();
						for (int i = 0; i < files.length; i++) {
							// The suffix match is case-sensitive, so "photo.JPG" is skipped, as
							// are folders and other files.
							if (files[i].getName().endsWith(".png")
									|| files[i].getName().endsWith(".jpg")
									|| files[i].getName().endsWith(".jpeg"))
								tmpFilesList.add(files[i].getAbsolutePath());
						}
						imagePath = new String[tmpFilesList.size()];
						imagePath = tmpFilesList.toArray(imagePath);

						// A folder holding only non-image files gives a zero-length array here and
						// shows the empty message.
						if (imagePath != null && imagePath.length > 0) {
							gvCollections.setVisibility(View.VISIBLE);
							tvNoImgMsg.setVisibility(View.GONE);

							// A new adapter is built on each scan. The resource id 0 is never used
							// because getView inflates its own row layout.
							gvCollections.setAdapter(new WorkspaceImageAdapter(
									ctx, 0, imagePath));
						} else {
							gvCollections.setVisibility(View.GONE);
							tvNoImgMsg.setVisibility(View.VISIBLE);
						}
					} else {
						gvCollections.setVisibility(View.GONE);
						tvNoImgMsg.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception ex) {
			Log.e("fetchAllImages: ", "" + ex);
		}
	}

	/**
	 * Feeds file paths to the grid cells and loads each one through Universal Image Loader with
	 * disk and memory caching.
	 */
	private class WorkspaceImageAdapter extends ArrayAdapter<String> {

		DisplayImageOptions options;
		Context context;
		LayoutInflater inflater;
		com.nostra13.universalimageloader.core.ImageLoader imageLoader;
		String[] arrayFilePath;

		public WorkspaceImageAdapter(Context context, int layoutResourceId,
				String[] data) {
			super(context, layoutResourceId, data);

			this.arrayFilePath = data;
			this.context = context;
			inflater = LayoutInflater.from(this.context);

			imageLoader = com.nostra13.universalimageloader.core.ImageLoader
					.getInstance();
			// The loader is a process-wide singleton, and it is initialised here each time an
			// adapter is built.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));

			// RGB_565 takes 2 bytes per pixel instead of 4, so thumbnails use half the memory but
			// have no alpha. considerExifParams honours EXIF orientation. The launcher icon is
			// shown for an empty path or a decode failure.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_launcher)
					.resetViewBeforeLoading(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.cacheInMemory(true).displayer(new FadeInBitmapDisplayer(300))
					.build();
		}

		@Override
		public int getCount() {
			return arrayFilePath.length;
		}

		@Override
		public String getItem(int position) {
			return arrayFilePath[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered. A reused row carries its
			// ViewHolder in the tag.
			if (convertView == null) {

				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.row_item_collection, null);

				holder = new ViewHolder();

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.img_workspace = (ImageView) convertView
					.findViewById(R.id.ivTemplate_row);
			imageLoader.displayImage("file://" + arrayFilePath[position],
					holder.img_workspace, options);

			return convertView;
		}

		class ViewHolder {
			ImageView img_workspace;
		}
	}

	/**
	 * Loading is asynchronous, so the ad appears only when onAdLoaded fires, after this method has
	 * returned.
	 */
	private void showInterstitialAd() {
		try {
			mInterstitial = new InterstitialAd(ctx);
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
			Log.e("showInterstitialAd: ", "" + ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			// The back arrow set through setNavigationIcon and setSupportActionBar arrives as
			// android.R.id.home.
			case android.R.id.home:
				showInterstitialAd();
				finish();
				// The outgoing screen slides out to the right and the previous one slides in from
				// the left.
				overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
				break;
			}
		} catch (Exception ex) {
			Log.e("onOptionsItemSelected: ", "" + ex);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Takes the same exit path as the toolbar home button: request an interstitial, then slide
		// out.
		showInterstitialAd();
		
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
}
