/*
 * Lists the JPEG files in an external-storage folder named after the app, in reverse name order,
 * in a grid, with a banner ad and an interstitial shown on leaving. onCreate starts the background
 * scan before the grid is looked up. This is fine because onPostExecute runs on the main thread
 * only after onCreate has returned. Back, whether from the key or the back image, shows the
 * interstitial when online and loaded, and the activity then finishes when that ad closes.
 * Otherwise it finishes at once.
 */
package com.calbevan.beauty;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calbevan.beauty.util.ClsCommon;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyCreationActivity extends Activity {

	GridView lvImageList;
	ArrayList<String> imgList;
	ImageLoader imgLoader;
	TextView textViewTitle;
	Typeface typefaceTitle;
	ImageView imageViewBack;
	RelativeLayout rlNoData;
	/**
	 * Created in onCreate by setupInterstialAd; onBackPressed relies on it being non-null.
	 */
	InterstitialAd mInterstitialAd;
	AdView mAdView;
	FirebaseAnalytics mFirebaseAnalytics;
	RelativeLayout rlAdContainer;

	/**
	 * Loading starts as soon as the screen opens, so the ad may be ready by the time the user goes
	 * back.
	 */
	private void setupInterstialAd() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(ClsCommon.ADV_INTERSTITIAL_ID);
		mInterstitialAd.loadAd(ClsCommon.GetAdRequest());
		mInterstitialAd.setAdListener(new InterstitialAdListener());
	}

	@Override
	public void onBackPressed() {
		// Offline, or while the ad is still loading, back finishes at once; otherwise show()
		// defers the finish to InterstitialAdListener.onAdClosed.
		if (ClsCommon.isNetworkAvailable(this)) {
			Log.e("1", "1");
			if (mInterstitialAd.isLoaded()) {
				Log.e("2", "2");
				mInterstitialAd.show();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	public void bindAdvertisement() {

		mAdView = new AdView(getApplicationContext());
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(ClsCommon.ADV_BANNER_ID);
		mAdView.setAdListener(new CreationBannerAdListener());
		mAdView.loadAd(ClsCommon.GetAdRequest());
		rlAdContainer.addView(mAdView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my__creation);
		initImageLoader();
		new loadCursordata().execute();
		lvImageList = findViewById(R.id.lvImageList);
		imageViewBack = findViewById(R.id.imageViewBack);
		textViewTitle = findViewById(R.id.textViewTitle);
		imageViewBack.setOnClickListener(new BackClickListener());
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		rlAdContainer = findViewById(R.id.adViewBanner);
		bindAdvertisement();
		setupInterstialAd();


	}

	private void initImageLoader() {

		imgLoader = ImageLoader.getInstance();
		// Initialises the shared singleton with memory and disc caching; resetViewBeforeLoading
		// clears an ImageView before it is given a new image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(
				new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true)
						.build()).build();

		imgLoader.init(config);

	}

	class loadCursordata extends AsyncTask<Void, Void, Boolean> {

		Cursor ecursor = null;
		SaveGallaryAlbumAdapter imageadapter;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// The folder name comes from the app_name string resource, so renaming the app changes
			// which folder is read.
			final String path = Environment.getExternalStorageDirectory().getPath() + "/"
					+ getResources().getString(R.string.app_name);
			imgList = new ArrayList<String>();
			File directory = new File(path);
			// list() returns null when the folder is missing or unreadable, which skips the loop
			// and the sort.
			String[] names = directory.list();
			if (names != null) {
				for (String ss : names) {
					File f = new File(directory.getPath() + "/" + ss);
					// Matches any name ending in "jpg", so "a.jpg" is kept, while ".jpeg" and
					// ".JPG" files are left out.
					if (f.getName().endsWith("jpg")) {
						imgList.add(f.getPath());
					}
				}
				// Descending string order; all paths share the folder prefix, so names decide,
				// e.g. img_3.jpg before img_20.jpg because characters, not numbers, are compared.
				Collections.sort(imgList, Collections.reverseOrder());
			}
			// Always true. A missing or unreadable folder leaves imgList empty, and the adapter
			// receives an empty list.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Runs on the main thread once the scan is done; imgList is a new list on every run.
			imageadapter = new SaveGallaryAlbumAdapter(MyCreationActivity.this, imgList, imgLoader);
			lvImageList.setAdapter(imageadapter);

		}
	}

	class BackClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The back image takes the same ad-or-finish path as the back key.
			onBackPressed();

		}
	}

	class CreationBannerAdListener extends AdListener {
		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, MyCreationActivity.this.getResources().getString(R.string.app_name) + " Banner");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, MyCreationActivity.this.getResources().getString(R.string.app_name) + " Banner");
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, MyCreationActivity.this.getResources().getString(R.string.app_name) + " Banner");
			// The same analytics event the home screen logs for its banner.
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
		}

		@Override
		public void onAdFailedToLoad(int error) {
			super.onAdFailedToLoad(error);
			// A failed banner load hides the whole container, and GONE also frees its layout
			// space.
			rlAdContainer.setVisibility(View.GONE);
		}
	}

	class InterstitialAdListener extends AdListener {

		@Override
		public void onAdLoaded() {
			Log.e("onAdLoaded", "onAdLoaded");
			super.onAdLoaded();
		}

		@Override
		public void onAdClosed() {
			Log.e("onAdClosed", "onAdClosed");
			super.onAdClosed();
			// Finishing on close completes the back action that show() had deferred.
			finish();
		}
	}
}
