/*
 * Home screen that, once storage permission is in place, wires up five actions: taking a photo,
 * picking one from the gallery, opening saved creations, sharing a store link, and loading a
 * banner ad. On API 23 and later, onCreate defers initView until WRITE_EXTERNAL_STORAGE is
 * granted, either already or through the permission-result callback. A camera capture is written
 * to the static mFileTemp and a gallery pick is stored in Utils.selectedImageUri. Both results
 * then start CropImageActivity with the same extra. The image loader singleton is configured in
 * initView and its caches are cleared in onDestroy.
 */
package com.calbevan.beauty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calbevan.beauty.bitmapUtils.Utils;
import com.calbevan.beauty.util.ClsCommon;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;

public class MainActivity extends Activity implements OnClickListener {

	LinearLayout btnCamera, btnGallery, iv_myCreation;
	String Tag = MainActivity.class.getSimpleName();
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so the two
	 * must stay distinct.
	 */
	public static final int RESULT_FROM_CAMERA = 1;
	public static final int RESULT_FROM_GALLERY = 2;
	Context ctx;
	/**
	 * Static so other screens can reach the camera output file; it is null until initView has run.
	 */
	public static File mFileTemp;
	ImageLoader imgLoader;
	DisplayImageOptions imgoptions;
	ImageView btnGallary, camera, Gallery;
	Uri selectedImageUri;
	LinearLayout llShare;
	Bitmap OrientationImage;
	Typeface typefaceTitle, typefacetext;
	TextView textViewTitle, tv_Camera, tv_Gallary, tv_myCreation, app_title;
	PopupWindow pwindo;
	AdView mAdView;
	FirebaseAnalytics mFirebaseAnalytics;
	RelativeLayout rlAdContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainnew);
		// On API 23+ storage is a runtime grant, so initView, and with it every click listener,
		// waits until the grant is known.
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkIfAlreadyhavePermission())
				initView();
			else
				requestForSpecificPermission();

		} else {
			initView();
		}
	}

	/**
	 * Code 101 must match the case in onRequestPermissionsResult; read and write are both
	 * requested, in that order.
	 */
	private void requestForSpecificPermission() {
		ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 101);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 101:
				// Only the first result, the read permission, is checked. An empty array, as from
				// a cancelled dialog, counts as denied, and on denial initView never runs, so the
				// buttons get no listeners.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initView();
				} else {
					Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Only the write permission decides whether the request dialog is shown at all.
	 */
	private boolean checkIfAlreadyhavePermission() {
		int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	private void initView() {
		// The SDK is initialised and rlAdContainer looked up before bindAdvertisement, which loads
		// into and adds to that container.
		MobileAds.initialize(this, ClsCommon.ADV_APP_ID);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		rlAdContainer = findViewById(R.id.adViewBanner);
		bindAdvertisement();
		Log.d(Tag, "Name Of Tag is : " + Tag);
		ctx = MainActivity.this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Uses the external storage root when mounted, else the app's private files dir; this File
		// is later the camera's EXTRA_OUTPUT target.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		else
			mFileTemp = new File(getFilesDir(), "temp.jpg");
		// createFromAsset throws if the asset path does not exist, which would stop initView here.
		this.typefaceTitle = Typeface.createFromAsset(MainActivity.this.getApplicationContext().getAssets(), Utils.appFontTitle);
		this.typefacetext = Typeface.createFromAsset(MainActivity.this.getApplicationContext().getAssets(), Utils.appFontText);
		Typeface ap_tittle = Typeface.createFromAsset(getAssets(), "title font/BRLNSDB_0.TTF");
		app_title = findViewById(R.id.app_title);
		app_title.setTypeface(ap_tittle);
		iv_myCreation = findViewById(R.id.imgMyCreationBtn);
		iv_myCreation.setOnClickListener(this);
		btnCamera = findViewById(R.id.btnCamera);
		btnCamera.setOnClickListener(new CameraClickListener());
		btnGallery = findViewById(R.id.btnGallery);
		btnGallery.setOnClickListener(new GalleryPickClickListener());
		llShare = findViewById(R.id.llShare);
		llShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/html");
				// getPackageName() fills the store link, so it always points at the package id the
				// app is built with.
				sharingIntent.putExtra(Intent.EXTRA_TEXT, Html
						.fromHtml("<p>Do you like this app? Please share with your friend \n https://play.google.com/store/apps/details?id="
								+ getPackageName() + "</p>"));
				startActivity(Intent.createChooser(sharingIntent, "Share using"));
			}
		});

		initImageLoader();
		initImageLoader(this);

	}

	public void bindAdvertisement() {

		// The banner is built in code with the application context; SMART_BANNER sizes it to the
		// screen width.
		mAdView = new AdView(getApplicationContext());
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(ClsCommon.ADV_BANNER_ID);
		mAdView.setAdListener(new BannerAdListener());
		mAdView.loadAd(ClsCommon.GetAdRequest());
		rlAdContainer.addView(mAdView);
	}

	class GalleryPickClickListener implements OnClickListener {

		public void onClick(View v) {

			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, RESULT_FROM_GALLERY);

		}
	}

	class CameraClickListener implements OnClickListener {

		public void onClick(View v) {

			try {
				// Pauses the UI thread for 500 ms before the camera starts; an interrupt is only
				// logged and the launch still goes ahead.
				Thread.sleep(500);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes its image to mFileTemp, which is why the camera
			// branch of onActivityResult reads nothing from data.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));

			startActivityForResult(intent, RESULT_FROM_CAMERA);

			Utils.name = "Name";

		}
	}

	/**
	 * Only the My Creation button is routed here; any other view id falls through.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imgMyCreationBtn:

			startActivity(new Intent(getApplicationContext(), MyCreationActivity.class));

			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK, such as a cancelled pick or capture, is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_FROM_CAMERA: {
				// Clears the Uri left by an earlier gallery pick, so the static field no longer
				// refers to it when the crop screen opens.
				Utils.selectedImageUri = null;
				Intent newIntent = new Intent(this, CropImageActivity.class);
				newIntent.putExtra("isFromMain", true);
				startActivity(newIntent);
				overridePendingTransition(R.anim.open_menu, android.R.anim.fade_out);
			}
				break;
			case RESULT_FROM_GALLERY: {
				// A successful pick carries the image Uri in data; it is kept both on this
				// activity and in the static Utils field.
				selectedImageUri = data.getData();
				Utils.selectedImageUri = selectedImageUri;
				Intent newIntent = new Intent(this, CropImageActivity.class);
				newIntent.putExtra("isFromMain", true);
				startActivity(newIntent);
				overridePendingTransition(R.anim.open_menu, android.R.anim.fade_out);
			}
				break;
			}
		}
	}

	/**
	 * Sets up the shared ImageLoader with a weak-reference memory cache, memory and disc caching,
	 * RGB_565 bitmaps at 2 bytes per pixel instead of 4, and a 100 ms fade-in.
	 */
	private void initImageLoader() {
		Log.d("test", "init image loader");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(
						new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
								.displayer(new FadeInBitmapDisplayer(100)).build()).build();

		imgLoader = ImageLoader.getInstance();
		imgLoader.init(config);
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		// Ending any action mode closes this screen as well.
		super.onActionModeFinished(mode);
		finish();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onStop() {

		// The keep-screen-on flag is only added in initView, so it stays cleared if the activity
		// returns after onStop.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		// imgLoader stays null if initView never ran, for example after a denied permission; the
		// caches cleared belong to the process-wide singleton.
		if (imgLoader != null) {
			imgLoader.clearDiscCache();
			imgLoader.clearMemoryCache();
		}
		if (pwindo != null) {
			pwindo.dismiss();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action; other items go to the default handling.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void initImageLoader(Context context) {
		// Lower thread priority (NORM_PRIORITY - 2, which is 3), one decoded size per image in
		// memory, MD5-hashed disc file names, and LIFO order so the newest requests load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		imgLoader = ImageLoader.getInstance();
		imgLoader.init(config);
	}

	/**
	 * When a banner click leaves the app, an analytics event is logged whose id, name and content
	 * type all read as the app name plus " Banner".
	 */
	class BannerAdListener extends AdListener {
		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, MainActivity.this.getResources().getString(R.string.app_name) + " Banner");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, MainActivity.this.getResources().getString(R.string.app_name) + " Banner");
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, MainActivity.this.getResources().getString(R.string.app_name) + " Banner");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
		}
	}
}
