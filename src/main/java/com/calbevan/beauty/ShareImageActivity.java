/*
 * Shows a just-saved image with share and delete actions, plus a banner ad and an interstitial ad.
 * onCreate wires the views, reads the "ImagePath" extra and starts both ad loads. The two share
 * controls hand that path to a system chooser. The delete bar opens the rl_delete overlay, and its
 * yes button removes the file and its MediaStore row, then finishes. Back, the back button and a
 * closed interstitial all lead to EditorActivity with FLAG_ACTIVITY_CLEAR_TOP. Because of that,
 * mInterstitialAd must exist before any back press, and setupInterstialAd in onCreate provides it.
 */
package com.calbevan.beauty;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calbevan.beauty.bitmapUtils.Utils;
import com.calbevan.beauty.util.ClsCommon;

import java.io.File;
import java.io.IOException;

public class ShareImageActivity extends Activity {
    private LinearLayout img_delete;
    private ImageView btnback;
    RelativeLayout rlNoData;
    /**
     * Mutable ARGB_8888 copy of the file decoded in onCreate.
     */
    Bitmap bmp;
    ImageView iv_image, btnShare;
    Uri selectedImageUri;
    TextView textViewTitle;
    /**
     * File path from the launching intent, read by the decode, both share listeners and
     * deleteTmpFile.
     */
    String ImagePath;
    Typeface typefaceTitle;

    LinearLayout shareb;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * rl_delete is the confirm-delete overlay and starts GONE; rlAdContainer holds the banner
     * built in code.
     */
    RelativeLayout rlAdContainer,rl_delete;
    AdView mAdView;
    InterstitialAd mInterstitialAd;
    ImageView del_yes,del_no;

    /**
     * Removes the MediaStore row whose DATA column equals the file's path. It tries the canonical
     * path first, falling back to the absolute path if getCanonicalPath throws. If that delete
     * matched zero rows and the two paths differ, it retries with the absolute path. For example,
     * a canonical /storage/emulated/0/a.jpg with an absolute /sdcard/a.jpg gets two attempts,
     * while identical paths get one.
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

    /**
     * Starts one load per activity instance. onBackPressed checks isLoaded, so a back press before
     * the load finishes skips the ad and goes straight to the editor.
     */
    private void setupInterstialAd() {
        mInterstitialAd = new InterstitialAd(ShareImageActivity.this);
        mInterstitialAd.setAdUnitId(ClsCommon.ADV_INTERSTITIAL_ID);
        mInterstitialAd.loadAd(ClsCommon.GetAdRequest());
        mInterstitialAd.setAdListener(new InterstitialAdListener());
    }

    /**
     * Closing the ad performs the same return to EditorActivity as the no-ad branch of
     * onBackPressed, so the user reaches the editor either way.
     */
    class InterstitialAdListener extends AdListener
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

            Intent i=new Intent(ShareImageActivity.this,EditorActivity.class);
            // CLEAR_TOP brings an existing EditorActivity to the front and finishes the activities
            // above it, instead of stacking a second copy.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * Hiding the overlay does not end handling here: the screen is still left. With network and a
     * loaded ad, navigation waits for onAdClosed; otherwise EditorActivity opens at once and this
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        if(rl_delete.getVisibility()==View.VISIBLE)
        {
            rl_delete.setVisibility(View.GONE);
        }
        if(ClsCommon.isNetworkAvailable(ShareImageActivity.this)) {
            Log.e("1","1");
            if (mInterstitialAd.isLoaded()) {
                Log.e("2","2");
                mInterstitialAd.show();
            } else {
                Intent i=new Intent(ShareImageActivity.this,EditorActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        }
        else
        {
            Intent i=new Intent(ShareImageActivity.this,EditorActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * Builds the banner in code and adds it to rlAdContainer, so that field must already be found;
     * onCreate assigns it just before this call.
     */
    public void bindAdvertisement() {
        mAdView = new AdView(getApplicationContext());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(ClsCommon.ADV_BANNER_ID);
        mAdView.setAdListener(new BannerAdListener());
        mAdView.loadAd(ClsCommon.GetAdRequest());
        rlAdContainer.addView(mAdView);
    }

    /**
     * A click that leaves the app is logged to analytics, with all three params set to the app
     * name plus " Banner". A failed load hides the container so it takes no space.
     */
    class BannerAdListener extends AdListener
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

        del_no=findViewById(R.id.del_no);
        del_no.setOnClickListener(new CancelDeleteClickListener());
        del_yes=findViewById(R.id.del_yes);
        del_yes.setOnClickListener(new ConfirmDeleteClickListener());
        rl_delete=findViewById(R.id.rl_delete);
        rl_delete.setVisibility(View.GONE);

        typefaceTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), Utils.appFontTitle);

        btnback = findViewById(R.id.btnBack);
        img_delete=findViewById(R.id.delete);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setTypeface(typefaceTitle);
        shareb=findViewById(R.id.share);
        shareb.setOnClickListener(new ShareBarClickListener());
        img_delete.setOnClickListener(new DeleteShowClickListener());
        btnback.setOnClickListener(new BackClickListener());

        // Must run before the image is set below, since it assigns iv_image.
        findById();
        ImagePath=getIntent().getStringExtra("ImagePath");
        bmp=BitmapFactory.decodeFile(ImagePath);
        bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        // The view shows the bitmap held statically by EditorActivity rather than bmp.
        iv_image.setImageBitmap(EditorActivity.selectedImg);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        rlAdContainer = findViewById(R.id.adViewBanner);
        bindAdvertisement();
        setupInterstialAd();
    }

    /**
     * Deletes the file before its MediaStore row. The toast appears whether or not the file
     * existed.
     */
    public void deleteTmpFile(){
        File TmpFile = new File(ImagePath);
        // deletes the file and its media store entry
        if(TmpFile.exists()){
            TmpFile.delete();
            deleteFileFromMediaStore(getApplicationContext().getContentResolver() , TmpFile);
        }
        Toast.makeText(getApplicationContext(), "Delete Successfully..", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Wires only the image view and the round share button; the other views are found directly in
     * onCreate.
     */
    void findById() {
        iv_image = findViewById(R.id.iv_image);

        btnShare = findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new ShareClickListener());
    }

    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String appnameString=getResources().getString(R.string.app_name);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,appnameString);
            Uri screenshotUri = Uri.fromFile(new File(ImagePath));
            sharingIntent.setType("image/jpg");
            sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
            startActivity(Intent.createChooser(sharingIntent, "Share Image"));
        }
    }

    class BackClickListener implements View.OnClickListener {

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
     * Only reveals the overlay; the file is removed later, through del_yes.
     */
    class DeleteShowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(rl_delete.getVisibility()==View.GONE)
            {
                rl_delete.setVisibility(View.VISIBLE);
            }
        }
    }

    class ShareBarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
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
     * Finishes without going through onBackPressed, so no interstitial is shown and no
     * EditorActivity is launched.
     */
    class ConfirmDeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            deleteTmpFile();
            finish();
        }
    }
    /**
     * The toast shows even when the overlay was already hidden.
     */
    class CancelDeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Toast.makeText(getApplicationContext(), "You clicked on NO", Toast.LENGTH_SHORT).show();
            if(rl_delete.getVisibility()==View.VISIBLE)
            {
                rl_delete.setVisibility(View.GONE);
            }
        }
    }
}
