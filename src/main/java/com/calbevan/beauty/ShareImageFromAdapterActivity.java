/*
 * Shows an image opened from a list of saved files, with share, delete and ad handling, and
 * tolerates a missing "ImagePath" extra. findById wires controls that work without a path: share
 * buttons, the delete bar, and the overlay's yes/no. onCreate adds the back button and a
 * dialog-based delete button only when a path exists. Both confirm routes call deleteTmpFile,
 * which removes the file and its MediaStore row and opens MyCreationActivity; the caller then
 * finishes. Back and a closed interstitial lead to EditorActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.calbevan.beauty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calbevan.beauty.util.ClsCommon;

import java.io.File;
import java.io.IOException;

public class ShareImageFromAdapterActivity extends Activity {

	/**
	 * rl_delete is the confirm-delete overlay, hidden in findById.
	 */
	RelativeLayout rlNoData,rl_delete;
	Bitmap bmp;
	ImageView iv_image, btnShare,del_no,del_yes;
	Uri selectedImageUri;
	/**
	 * May be null when no extra was passed; the share listeners and deleteTmpFile return early in
	 * that case.
	 */
	String ImagePath;
	FirebaseAnalytics mFirebaseAnalytics;
	RelativeLayout rlAdContainer;
	ImageView btnback,img_delete;
	AdView mAdView;
	InterstitialAd mInterstitialAd;

	/**
	 * Called from onCreate whatever the path, so onBackPressed can always read mInterstitialAd.
	 */
	private void setupInterstialAd() {
		mInterstitialAd = new InterstitialAd(ShareImageFromAdapterActivity.this);
		mInterstitialAd.setAdUnitId(ClsCommon.ADV_INTERSTITIAL_ID);
		mInterstitialAd.loadAd(ClsCommon.GetAdRequest());
		mInterstitialAd.setAdListener(new FromAdapterInterstitialAdListener());
	}

	/**
	 * Closing the ad leads to the same EditorActivity return as the direct branch in
	 * onBackPressed.
	 */
	class FromAdapterInterstitialAdListener extends AdListener
	{
		// Called when an ad is loaded.
		@Override
		public void onAdLoaded() {
			Log.e("onAdLoaded","onAdLoaded");
			super.onAdLoaded();
		}

		@Override
		public void onAdClosed() {
			Log.e("onAdClosed","onAdClosed");
			super.onAdClosed();
			Intent i=new Intent(ShareImageFromAdapterActivity.this,EditorActivity.class);
			// Reuses an EditorActivity already in the back stack and clears what sits above it.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Any open overlay is hidden, and then the screen is left anyway. The ad is shown only with
	 * network and a finished load, and navigation then waits for onAdClosed.
	 */
	@Override
	public void onBackPressed() {
		if(rl_delete.getVisibility()==View.VISIBLE)
		{
			rl_delete.setVisibility(View.GONE);
		}
		if(ClsCommon.isNetworkAvailable(ShareImageFromAdapterActivity.this)) {
			Log.e("1","1");
			if (mInterstitialAd.isLoaded()) {
				Log.e("2","2");
				mInterstitialAd.show();
			} else {
				Intent i=new Intent(ShareImageFromAdapterActivity.this,EditorActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		}
		else
		{
			Intent i=new Intent(ShareImageFromAdapterActivity.this,EditorActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Requires rlAdContainer, which onCreate assigns just before calling this.
	 */
	public void bindAdvertisement() {
		mAdView = new AdView(getApplicationContext());
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(ClsCommon.ADV_BANNER_ID);
		mAdView.setAdListener(new FromAdapterBannerAdListener());
		mAdView.loadAd(ClsCommon.GetAdRequest());
		rlAdContainer.addView(mAdView);
	}

	/**
	 * Leaving the app through a banner click logs an analytics event named with the app name plus
	 * " Banner". A load failure hides the container.
	 */
	class FromAdapterBannerAdListener extends AdListener
	{
		// Called when an ad is clicked and going to start a new activity that will leave the application (e.g. breaking out to the Browser or Maps application).
		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_ID, getResources().getString(R.string.app_name) + " Banner");
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name) + " Banner");
			params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getResources().getString(R.string.app_name) + " Banner");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			rlAdContainer.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.share_image);

		// Runs before the path check because it sets rl_delete, which onBackPressed reads, and
		// iv_image, used below.
		findById();

		ImagePath = getIntent().getStringExtra("ImagePath");
		// Without a path, no image loads and back and img_delete get no listeners. The share and
		// delete buttons wired in findById then do nothing.
		if (ImagePath!=null)
		{
			Log.d("ImagePath","ImagePath : "+ImagePath);
			bmp=BitmapFactory.decodeFile(ImagePath);
			bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
			iv_image.setImageBitmap(bmp);

			btnback=findViewById(R.id.btnBack);
			// This R.id.img_delete control confirms through an AlertDialog, while the R.id.delete
			// bar wired in findById uses the rl_delete overlay.
			img_delete=findViewById(R.id.img_delete);

			btnback.setOnClickListener(new FromAdapterBackClickListener());
			img_delete.setOnClickListener(new FromAdapterDeleteDialogClickListener());
		}

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		rlAdContainer = findViewById(R.id.adViewBanner);
		bindAdvertisement();
		setupInterstialAd();
	}

	/**
	 * Deletes the file first, then its MediaStore row, toasts, and opens MyCreationActivity. Since
	 * every caller then finishes this activity, the user lands on that list rather than back here.
	 */
	public void deleteTmpFile(){
		if (ImagePath == null) return;
		File TmpFile = new File(ImagePath);
		// deletes the file and its media store entry
		if(TmpFile.exists()){
			TmpFile.delete();
			deleteFileFromMediaStore(getApplicationContext().getContentResolver() , TmpFile);
		}
		Toast.makeText(getApplicationContext(), "Delete Successfully..", Toast.LENGTH_SHORT).show();
		startActivity(new Intent(getApplicationContext(),MyCreationActivity.class));
	}

	/**
	 * Removes the MediaStore row by canonical path. The absolute path is tried only if the first
	 * delete matched no rows and the two strings differ.
	 */
	public static void deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			canonicalPath = file.getAbsolutePath();
		}
		Uri uri = MediaStore.Files.getContentUri("external");
		if (contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath}) == 0 && !file.getAbsolutePath().equals(canonicalPath)) {
			contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Wires every control that works without a path. The share and confirm handlers it installs
	 * check ImagePath themselves.
	 */
	void findById() {
		iv_image = findViewById(R.id.iv_image);

		btnShare = findViewById(R.id.btnShare);
		rl_delete=findViewById(R.id.rl_delete);
		rl_delete.setVisibility(View.GONE);
		btnShare.setOnClickListener(new FromAdapterShareClickListener());
		LinearLayout shareb=findViewById(R.id.share);
		shareb.setOnClickListener(new FromAdapterShareBarClickListener());
		LinearLayout deleteb=findViewById(R.id.delete);
		deleteb.setOnClickListener(new FromAdapterDeleteShowClickListener());
		del_no=findViewById(R.id.del_no);
		del_no.setOnClickListener(new FromAdapterCancelDeleteClickListener());
		del_yes=findViewById(R.id.del_yes);
		del_yes.setOnClickListener(new FromAdapterConfirmDeleteClickListener());

	}

	class FromAdapterShareClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Without a path there is nothing to share, so the click is ignored.
			if (ImagePath == null) return;
			String appnameString=getResources().getString(R.string.app_name);

			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT,appnameString);
			Uri screenshotUri = Uri.fromFile(new File(ImagePath));
			sharingIntent.setType("image/jpg");
			sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
			startActivity(Intent.createChooser(sharingIntent, "Share Image"));
		}
	}

	class FromAdapterBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// clear FLAG_KEEP_SCREEN_ON
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onDestroy();
	}

	/**
	 * Builds a fresh YES/NO dialog on each click. YES deletes and finishes; NO only dismisses.
	 */
	class FromAdapterDeleteDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			final AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(ShareImageFromAdapterActivity.this);

			// Setting Dialog Title
			alertDialog2.setTitle("Confirm Delete...");

			// Setting Dialog Message
			alertDialog2.setMessage("Are you sure you want delete this file?");

			// Setting Positive "Yes" Btn
			alertDialog2.setPositiveButton("YES",
					new FromAdapterDialogConfirmListener());

			// Setting Negative "NO" Btn
			alertDialog2.setNegativeButton("NO",
					new FromAdapterDialogCancelListener());


			alertDialog2.show();

		}
	}

	/**
	 * Reveals the overlay; the file is removed only when del_yes is pressed.
	 */
	class FromAdapterDeleteShowClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if(rl_delete.getVisibility()==View.GONE)
			{
				rl_delete.setVisibility(View.VISIBLE);
			}
		}
	}

	class FromAdapterShareBarClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (ImagePath == null) return;
			String appnameString=getResources().getString(R.string.app_name);
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT,appnameString);
			Uri screenshotUri = Uri.fromFile(new File(ImagePath));
			sharingIntent.setType("image/jpg");
			sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
			startActivity(Intent.createChooser(sharingIntent, "Share Image"));
		}
	}

	/**
	 * deleteTmpFile already opens MyCreationActivity, and finish then removes this screen beneath
	 * it.
	 */
	private class FromAdapterDialogConfirmListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			deleteTmpFile();
			finish();
		}
	}

	/**
	 * Hides the overlay without a toast, unlike the dialog's NO.
	 */
	class FromAdapterCancelDeleteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if(rl_delete.getVisibility()==View.VISIBLE)
			{
				rl_delete.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same delete-then-finish sequence as the dialog's YES, reached from the overlay instead.
	 */
	class FromAdapterConfirmDeleteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			deleteTmpFile();
			finish();
		}
	}

	/**
	 * Toasts, then cancels the dialog; the file and screen are left as they were.
	 */
	private class FromAdapterDialogCancelListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Toast.makeText(getApplicationContext(), "You clicked on NO", Toast.LENGTH_SHORT).show();
			dialog.cancel();
		}
	}
}
