/*
 * Lets the user crop one image and passes the result on through the shared Utils holder, with
 * banner and interstitial ads around the screen. onCreate decodes the bitmap from the URI left in
 * Utils.selectedImageUri or, when that is null, from a temp.jpg capture file, and shows it in the
 * cropper. Done saves the cropped region and Skip saves the whole bitmap; each then either opens
 * EditorActivity or returns RESULT_OK, depending on the isFromMain extra. The system back key may
 * first show the loaded interstitial, and that ad's close callback then makes the same exit that
 * onBackPressed would have made.
 */
package com.calbevan.beauty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calbevan.beauty.bitmapUtils.BitmapCompression;
import com.calbevan.beauty.bitmapUtils.Utils;
import com.calbevan.beauty.util.ClsCommon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CropImageActivity extends AppCompatActivity {
    ImageView btnDone;
    CropImageView cropImageView;
    /**
     * Bitmap shown in the cropper; Skip saves it uncropped, so it must hold the full decoded
     * image.
     */
    Bitmap bmp;
    ImageView imageViewBack;
    LinearLayout iv_Skip;
    TextView textViewTitle;
    Typeface typefaceTitle;
    String ImagePath;
    RelativeLayout rlNoData;

    /**
     * Display size in pixels, filled in onCreate after findById has run; both are zero until then.
     */
    int screenWidth, screenHeight;

    /**
     * Capture file read when no URI was handed over: temp.jpg on external storage when it is
     * mounted, otherwise in the app's files directory.
     */
    private File mFileTemp;

    RelativeLayout rlAdContainer;
    AdView mAdView;
    InterstitialAd mInterstitialAd;

    Uri selectedImageUri;
    /**
     * Boxed flag read from the "isFromMain" extra; when true, exits go forward to EditorActivity
     * or back to MainActivity instead of just returning to the caller.
     */
    Boolean isFromMain = false;

    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Starts loading as early as onCreate so the ad may be ready when back is pressed;
     * onBackPressed checks isLoaded and exits plainly otherwise.
     */
    private void setupInterstialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(ClsCommon.ADV_INTERSTITIAL_ID);
        mInterstitialAd.loadAd(ClsCommon.GetAdRequest());
        mInterstitialAd.setAdListener(new InterstitialAdListener());
    }

    @Override
    public void onBackPressed() {
        // The ad is shown only when the network is up and the interstitial has finished loading;
        // in that case the exit is left to InterstitialAdListener.onAdClosed.
        if (ClsCommon.isNetworkAvailable(CropImageActivity.this)){
            Log.e("1","1");
            if (mInterstitialAd.isLoaded()) {
                Log.e("2","2");
                mInterstitialAd.show();
            }else {
                if (isFromMain){
                    finish();
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is
                    // brought forward and the activities above it are closed, instead of a second
                    // copy being stacked.
                    Intent i = new Intent(CropImageActivity.this,MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }else {
                    finish();
                }
            }
        }else{
            if (isFromMain){
                finish();
                Intent i = new Intent(CropImageActivity.this,MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }else {
                finish();
            }
        }
    }

    /**
     * Builds the banner in code and adds it to rlAdContainer, so rlAdContainer must be looked up
     * before this runs, as onCreate does.
     */
    public void bindAdvertisement() {
        mAdView = new AdView(getApplicationContext());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(ClsCommon.ADV_BANNER_ID);
        mAdView.setAdListener(new BannerAdListener());

        mAdView.loadAd(ClsCommon.GetAdRequest());
        rlAdContainer.addView(mAdView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.lay_crop_image);

        getSupportActionBar().hide();
        // Created before findById because findById applies it to the title view.
        typefaceTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), Utils.appFontTitle);

        findById();

        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // An absent extra gives false, which makes Done and Skip return a result to the caller.
        isFromMain = getIntent().getBooleanExtra("isFromMain",false);

        // The static URI in Utils is the hand-off from the launching screen; on IOException the
        // trace is only printed and bmp is left unassigned.
        if (Utils.selectedImageUri != null){
            selectedImageUri = Utils.selectedImageUri;
            try {
                bmp = useImage(selectedImageUri);
                // Replaces the decoded bitmap with a new mutable ARGB_8888 copy.
                bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            // No picked image: fall back to the temporary capture file
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            } else {
                mFileTemp = new File(getFilesDir(), "temp.jpg");
            }
            // Screen height and width are passed as the size bounds for decoding the capture file.
            bmp = BitmapCompression.decodeFile(mFileTemp,screenHeight,screenWidth);
            bmp = BitmapCompression.adjustImageOrientation(mFileTemp,bmp);
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        }

        cropImageView.setImageBitmap(bmp);

        // Set before the banner is bound, since BannerAdListener logs through this instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Looked up here, after findById and before bindAdvertisement, which adds the banner to
        // it.
        rlAdContainer = findViewById(R.id.adViewBanner);
        bindAdvertisement();
        setupInterstialAd();
    }

    /**
     * Scales so the longer side equals maxSize and the other side keeps the ratio. Example:
     * 4000x2000 with maxSize 1000 has ratio 2, giving 1000x500; 2000x4000 has ratio 0.5, giving
     * 500x1000. A square image takes the else branch and becomes maxSize by maxSize. Images
     * smaller than maxSize are scaled up.
     */
    public Bitmap getResizedBitmapp(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Decodes the image behind the URI, upright and with its longer side at most the screen
     * height. It throws if the URI cannot be opened or holds no image.
     */
    public Bitmap useImage(Uri selectedImage) throws FileNotFoundException, IOException{
        return BitmapCompression.getCorrectlyOrientedImage(getApplicationContext(), selectedImage, screenHeight);
    }

    void findById(){
        cropImageView = findViewById(R.id.cropImageView);
        // Not fixed, so the user can drag the crop box to any proportions.
        cropImageView.setFixedAspectRatio(false);
        // Runs 500 ms later on the main thread; by then onCreate has finished and screenWidth and
        // screenHeight hold the display size instead of zero.
        new Handler().postDelayed(new AspectRatioRunnable(),500);
        btnDone = findViewById(R.id.btnDone);
        iv_Skip = findViewById(R.id.iv_Skip);
        imageViewBack = findViewById(R.id.imageViewBack);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setTypeface(typefaceTitle);

        imageViewBack.setOnClickListener(new BackClickListener());
        iv_Skip.setOnClickListener(new SkipClickListener());
        btnDone.setOnClickListener(new DoneClickListener());
    }

    @Override
    protected void onDestroy() {
        // Removes the keep-screen-on flag added in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * Toolbar back arrow: finishes at once, with no interstitial and no jump to MainActivity,
     * unlike the system back key.
     */
    class BackClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class AspectRatioRunnable implements Runnable{
        @Override
        public void run() {
            cropImageView.setAspectRatio(screenWidth,screenHeight);
        }
    }

    class SkipClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Saves the full bitmap without cropping.
            Utils.saveBitmapImage(bmp);
            if (isFromMain){
                // Cleared so the next crop screen does not reuse this URI and reads the temp file
                // instead.
                Utils.selectedImageUri = null;
                finish();
                Intent i = new Intent(CropImageActivity.this,EditorActivity.class);
                i.putExtra("isFromMain",true);
                startActivity(i);
            }else {
                // The result intent carries no extras; the image itself went to
                // Utils.saveBitmapImage above.
                Intent returnIntent = new Intent();
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        }
    }

    class DoneClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Only the region inside the crop box is saved.
            Bitmap finalBitmap = cropImageView.getCroppedImage();

            Utils.saveBitmapImage(finalBitmap);

            if (isFromMain){
                Utils.selectedImageUri = null;
                finish();
                Intent i = new Intent(CropImageActivity.this,EditorActivity.class);
                i.putExtra("isFromMain",true);
                startActivity(i);
            }else {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        }
    }

    /**
     * Banner callbacks: a click that leaves the app is logged to analytics, and a failed load
     * hides the banner's container.
     */
    class BannerAdListener extends AdListener{
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,getResources().getString(R.string.app_name) +" Banner");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,getResources().getString(R.string.app_name) +" Banner");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,getResources().getString(R.string.app_name) +" Banner");

            // Logged under the ADD_TO_CART event, with item id, name and content type all set to
            // the app name plus " Banner".
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART,bundle);
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);

            rlAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the interstitial's callbacks; its close callback completes the back navigation that
     * onBackPressed left pending when it showed the ad.
     */
    class InterstitialAdListener extends AdListener{
        @Override
        public void onAdLoaded() {
            Log.e("onAdLoaded", "onAdLoaded");
            super.onAdLoaded();
        }

        @Override
        public void onAdClosed() {
            Log.e("onAdClosed", "onAdClosed");
            super.onAdClosed();

            // Same destinations as onBackPressed takes when no ad is shown.
            if (isFromMain){
                finish();
                Intent i = new Intent(CropImageActivity.this,MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }else {
                finish();
            }
        }
    }
}
