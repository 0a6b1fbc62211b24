/*
 * Carries the photo that the crop screen saved to IMAGE_FILE through background choice to a saved
 * creation, with static fields as the hand-off points between screens. Gallery and camera results
 * both go to CropImageActivity2: the gallery Uri is passed through Utils.selectedImageUri2, and
 * null there selects the camera file. The cropped background comes back through Utils.newBit once
 * the crop returns RESULT_OK. Saving composes the two into a new bitmap, writes it, and hands it
 * to ShareImageActivity both as the static selectedImg and as an "ImagePath" extra.
 */
package com.calbevan.beauty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calbevan.beauty.bitmapUtils.Utils;
import com.calbevan.beauty.util.ClsCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Puts the cropped photo over a background from the gallery or the camera, each cropped in
 * CropImageActivity2, and saves both as one JPEG in the app-named folder.
 */
public class EditorActivity extends Activity {

	/**
	 * Request codes for onActivityResult; they must stay distinct, because both picking codes lead
	 * to one crop request and RESULT_CROP_BACKGROUND marks the crop's return.
	 */
	public static final int RESULT_BACKGROUND_CAMERA = 3;
	public static final int RESULT_BACKGROUND_GALLERY = 4;
	public static final int RESULT_CROP_BACKGROUND = 5;

	// The last saved creation, shown by ShareImageActivity.
	public static Bitmap selectedImg;

	/**
	 * photo is decoded once in onCreate; background stays null until a crop returns, and compose
	 * then saves the photo alone.
	 */
	Bitmap photo, background;
	ImageView imgPhoto, imgBackground, imageViewBack;
	LinearLayout btnBgCamera, btnBgGallery, btnSave;
	TextView textViewTitle;
	Typeface typefaceTitle;
	AdView mAdView;
	FirebaseAnalytics mFirebaseAnalytics;
	RelativeLayout rlAdContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		typefaceTitle = Typeface.createFromAsset(getAssets(), Utils.appFontTitle);
		textViewTitle = findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(typefaceTitle);
		imgPhoto = findViewById(R.id.imgPhoto);
		imgBackground = findViewById(R.id.imgBackground);
		imageViewBack = findViewById(R.id.imageViewBack);
		btnBgCamera = findViewById(R.id.btnBgCamera);
		btnBgGallery = findViewById(R.id.btnBgGallery);
		btnSave = findViewById(R.id.btnSave);

		// BitmapFactory.decodeFile gives null for a missing or undecodable file, and saveCreation
		// then returns at its photo check without writing anything.
		photo = BitmapFactory.decodeFile(Utils.getFile(Utils.IMAGE_FILE).getPath());
		imgPhoto.setImageBitmap(photo);

		imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnBgGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, RESULT_BACKGROUND_GALLERY);
			}
		});
		btnBgCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CropImageActivity2 reads the capture from this file.
				File temp2 = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
						? new File(Environment.getExternalStorageDirectory(), "temp2.jpg") : new File(getFilesDir(), "temp2.jpg");
				// With EXTRA_OUTPUT the camera writes the full image to temp2.jpg, so
				// onActivityResult never reads data for this request.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp2));
				startActivityForResult(intent, RESULT_BACKGROUND_CAMERA);
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCreation();
			}
		});

		// The banner is added in code; EditorBannerAdListener hides its container if loading
		// fails.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		rlAdContainer = findViewById(R.id.adViewBanner);
		mAdView = new AdView(getApplicationContext());
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(ClsCommon.ADV_BANNER_ID);
		mAdView.setAdListener(new EditorBannerAdListener());
		mAdView.loadAd(ClsCommon.GetAdRequest());
		rlAdContainer.addView(mAdView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, capture or crop changes nothing, so an earlier background stays in
		// place.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case RESULT_BACKGROUND_GALLERY:
			case RESULT_BACKGROUND_CAMERA:
				// A null Uri makes CropImageActivity2 read temp2.jpg.
				Utils.selectedImageUri2 = requestCode == RESULT_BACKGROUND_GALLERY ? data.getData() : null;
				// Started for a result so that the crop's finish returns here as
				// RESULT_CROP_BACKGROUND.
				startActivityForResult(new Intent(this, CropImageActivity2.class), RESULT_CROP_BACKGROUND);
				break;
			case RESULT_CROP_BACKGROUND:
				// The cropped bitmap arrives through the static Utils.newBit; the result Intent's
				// contents are not read.
				background = Utils.newBit;
				imgBackground.setImageBitmap(background);
				break;
		}
	}

	/** The photo fitted and centred on the background, or the photo alone without one. */
	Bitmap compose() {
		if (background == null) {
			return photo;
		}
		// A mutable copy is needed for the Canvas, and it leaves background untouched, so saving
		// twice does not stack two photos on one bitmap.
		Bitmap creation = background.copy(Bitmap.Config.ARGB_8888, true);
		// The smaller ratio fits the whole photo inside the background and may enlarge it. For a
		// 400x600 background and a 300x200 photo, scale = min(1.333, 3) = 1.333, giving a
		// 400x266.7 photo at left 0 and top (600 - 266.7) / 2 = 166.7.
		float scale = Math.min((float) creation.getWidth() / photo.getWidth(), (float) creation.getHeight() / photo.getHeight());
		float left = (creation.getWidth() - photo.getWidth() * scale) / 2;
		float top = (creation.getHeight() - photo.getHeight() * scale) / 2;
		// A null source rect draws the whole photo, stretched to the centred destination rect.
		new Canvas(creation).drawBitmap(photo, null, new RectF(left, top, left + photo.getWidth() * scale, top + photo.getHeight() * scale), null);
		return creation;
	}

	void saveCreation() {
		if (photo == null) {
			return;
		}
		File folder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
		folder.mkdirs();
		// The millisecond timestamp gives each save its own file name.
		File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
		Bitmap creation = compose();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A creation that does not compress or write is logged and dropped; selectedImg keeps
			// its last value and no share screen opens.
			creation.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			Log.e("EditorActivity", "Cannot save " + file, e);
			return;
		}
		// The bitmap goes through a static field rather than the Intent; ShareImageActivity
		// displays this same object.
		selectedImg = creation;
		Intent intent = new Intent(this, ShareImageActivity.class);
		intent.putExtra("ImagePath", file.getPath());
		startActivity(intent);
	}

	class EditorBannerAdListener extends AdListener {
		@Override
		public void onAdLeftApplication() {
			// When a banner click leaves the app, an ADD_TO_CART event is logged, with the app
			// name plus " Banner" in all three parameters.
			super.onAdLeftApplication();
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getResources().getString(R.string.app_name) + " Banner");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name) + " Banner");
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getResources().getString(R.string.app_name) + " Banner");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			// A failed banner takes up no space on the screen.
			rlAdContainer.setVisibility(View.GONE);
		}
	}
}
