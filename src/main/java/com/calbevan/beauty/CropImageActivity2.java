/*
 * Lets the user crop a second image with the crop box locked to the screen's proportions, and
 * hands the result to Utils through saveBitmapImage2 and the static newBit field. onCreate decodes
 * from Utils.selectedImageUri2 when it is set, otherwise from a temp2.jpg capture file, then shows
 * the bitmap in the cropper and starts the banner and the interstitial. Done always returns
 * RESULT_OK with an isFromMain2 extra, while Skip either opens EditorActivity or returns,
 * depending on the isFromMain2 flag. The system back key may show the loaded interstitial first;
 * its close callback then goes on to EditorActivity or just finishes.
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
import java.io.IOException;

public class CropImageActivity2 extends AppCompatActivity {
    ImageView btnDone;
    CropImageView cropImageView;
    /**
     * Full decoded image; Skip saves it uncropped, while Done saves only the cropped part.
     */
    Bitmap bmp;
    ImageView imageViewBack;
    LinearLayout iv_Skip;
    TextView textViewTitle;
    Typeface typefaceTitle;
    String ImagePath;
    RelativeLayout rlNoData;

    /**
     * Zero until onCreate reads the display metrics, which happens after findById.
     */
    int screenWidth, screenHeight;

    /**
     * temp2.jpg on external storage when it is mounted, otherwise in the files directory; read
     * only when no URI was handed over.
     */
    private File mFileTemp;

    RelativeLayout rlAdContainer;
    AdView mAdView;
    InterstitialAd mInterstitialAd;

    Uri selectedImageUri2;
    /**
     * From the "isFromMain2" extra, default false; it decides where back, Skip and the ad's close
     * callback lead, but Done ignores it.
     */
    Boolean isFromMain2 = false;

    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Loads as early as onCreate so onBackPressed can show the ad if it is ready by then.
     */
    private void setupInterstialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(ClsCommon.ADV_INTERSTITIAL_ID);
        mInterstitialAd.loadAd(ClsCommon.GetAdRequest());
        mInterstitialAd.setAdListener(new SecondInterstitialAdListener());
    }

    @Override
    public void onBackPressed() {
        // Showing the ad needs both a network and a finished load; once it is shown, leaving is
        // handled by SecondInterstitialAdListener.onAdClosed.
        if (ClsCommon.isNetworkAvailable(CropImageActivity2.this)){
            Log.e("1","1");
            if (mInterstitialAd.isLoaded()) {
                Log.e("2","2");
                mInterstitialAd.show();
            }else {
                if (isFromMain2){
                    finish();
                    // Clear-top brings an existing EditorActivity forward and closes the
                    // activities above it.
                    Intent i = new Intent(CropImageActivity2.this,EditorActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }else {
                    finish();
                }
            }
        }else{
            if (isFromMain2){
                finish();
                Intent i = new Intent(CropImageActivity2.this,EditorActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }else {
                finish();
            }
        }
    }

    /**
     * rlAdContainer must already be looked up, which onCreate does just before this call.
     */
    public void bindAdvertisement() {
        mAdView = new AdView(getApplicationContext());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(ClsCommon.ADV_BANNER_ID);
        mAdView.setAdListener(new SecondBannerAdListener());

        mAdView.loadAd(ClsCommon.GetAdRequest());
        rlAdContainer.addView(mAdView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.lay_crop_image);

        getSupportActionBar().hide();
        // Created ahead of findById, which sets it on the title.
        typefaceTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), Utils.appFontTitle);

        findById();

        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        isFromMain2 = getIntent().getBooleanExtra("isFromMain2",false);

        // Static URI set by the launching screen; on IOException the trace is printed and bmp is
        // left unassigned.
        if (Utils.selectedImageUri2 != null){
            selectedImageUri2 = Utils.selectedImageUri2;
            try {
                bmp = BitmapCompression.getCorrectlyOrientedImage(getApplicationContext(),selectedImageUri2,screenHeight);
                // A new mutable ARGB_8888 copy replaces the decoded bitmap.
                bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            // No picked image: fall back to the temporary capture file
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp2.jpg");
            } else {
                mFileTemp = new File(getFilesDir(), "temp2.jpg");
            }
            // Screen height and width are passed as the size bounds for decoding the capture file.
            bmp = BitmapCompression.decodeFile(mFileTemp,screenHeight,screenWidth);
            bmp = BitmapCompression.adjustImageOrientation(mFileTemp,bmp);
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        }

        Log.d("EditorActivity","bmp crop "+bmp);

        cropImageView.setImageBitmap(bmp);

        // Must exist before the banner can be clicked, because SecondBannerAdListener logs through
        // it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        rlAdContainer = findViewById(R.id.adViewBanner);
        bindAdvertisement();
        setupInterstialAd();
    }

    /**
     * Fits the image so its longer side is maxSize: 1200x800 with maxSize 600 has ratio 1.5,
     * giving 600x400; 800x1200 has ratio 0.667, giving 400x600. A ratio of exactly 1 takes the
     * else branch and gives a maxSize square. Smaller images are scaled up.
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

    void findById(){
        cropImageView = findViewById(R.id.cropImageView);
        // Fixed ratio is on, so the crop box keeps the proportions set by the runnable posted
        // below.
        cropImageView.setFixedAspectRatio(true);
        // Runs 500 ms later on the main thread, when screenWidth and screenHeight are no longer
        // zero.
        new Handler().postDelayed(new SecondAspectRatioRunnable(),500);
        btnDone = findViewById(R.id.btnDone);
        iv_Skip = findViewById(R.id.iv_Skip);
        imageViewBack = findViewById(R.id.imageViewBack);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setTypeface(typefaceTitle);

        imageViewBack.setOnClickListener(new SecondBackClickListener());
        iv_Skip.setOnClickListener(new SecondSkipClickListener());
        btnDone.setOnClickListener(new SecondDoneClickListener());
    }

    @Override
    protected void onDestroy() {
        // Removes the keep-screen-on flag set in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * Toolbar back arrow: finishes at once, with no ad and no move to EditorActivity.
     */
    class SecondBackClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class SecondAspectRatioRunnable implements Runnable{
        @Override
        public void run() {
            cropImageView.setAspectRatio(screenWidth,screenHeight);
        }
    }

    class SecondSkipClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Both the static newBit field and saveBitmapImage2 receive the whole, uncropped
            // bitmap.
            Utils.newBit = bmp;
            Utils.saveBitmapImage2(bmp);
            if (isFromMain2){
                // Cleared so a later launch decodes temp2.jpg instead of this URI.
                Utils.selectedImageUri2 = null;
                finish();
                Intent i = new Intent(CropImageActivity2.this,EditorActivity.class);
                i.putExtra("isFromMain2",true);
                startActivity(i);
            }else {
                // The result intent has no extras; the image reached Utils above.
                Intent returnIntent = new Intent();
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        }
    }

    class SecondDoneClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Bitmap finalBitmap = cropImageView.getCroppedImage();
            // getCroppedImage runs a second time to fill the static field.
            Utils.newBit = cropImageView.getCroppedImage();

            Utils.saveBitmapImage2(finalBitmap);

            Log.d("EditorActivity", "isFromMain2 false"+isFromMain2);

                // Runs whatever isFromMain2 holds: the caller always gets RESULT_OK with
                // isFromMain2 set to true, and the log above only reports the flag.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isFromMain2", true);

                setResult(RESULT_OK,returnIntent);
                finish();
        }
    }

    /**
     * Click-throughs are logged under ADD_TO_CART with the app name plus " Banner", and the
     * container is hidden when the banner fails to load.
     */
    class SecondBannerAdListener extends AdListener{
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,getResources().getString(R.string.app_name) +" Banner");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,getResources().getString(R.string.app_name) +" Banner");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,getResources().getString(R.string.app_name) +" Banner");

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART,bundle);
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);

            rlAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Its onAdClosed completes the back navigation that onBackPressed left pending when it showed
     * the ad.
     */
    class SecondInterstitialAdListener extends AdListener{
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
            if (isFromMain2){
                finish();
                Intent i = new Intent(CropImageActivity2.this,EditorActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }else {
                finish();
            }
        }
    }
}
