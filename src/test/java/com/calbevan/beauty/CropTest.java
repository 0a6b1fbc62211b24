/*
 * Robolectric tests for CropImageActivity on mounted storage. A null selectedImageUri has the
 * photo read from temp.jpg as a camera photo, while a Uri has it read as a picked one. The tests
 * check the decoded size and orientation, where Skip and Done send the result, and that Back goes
 * home.
 */
package com.calbevan.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.calbevan.beauty.bitmapUtils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

    @Before
    public void mountStorage() {
        // Mounted storage makes the screens take their external-storage file paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static CropImageActivity openCrop(boolean fromMain) {
        // With isFromMain true, Skip starts EditorActivity; with it false, Done returns RESULT_OK
        // to the caller and starts nothing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).putExtra("isFromMain", fromMain);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // Idling lets work posted during setup finish before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }

    @Test
    public void cameraPhotoArrivesScaledAndUprightAndSkipSavesItForTheEditor() throws Exception {
        // Reset, because the static field would otherwise keep a Uri set by another test.
        Utils.selectedImageUri = null;
        Pictures.writeJpeg(new File(Environment.getExternalStorageDirectory(), "temp.jpg"), 2400, 1600, ExifInterface.ORIENTATION_ROTATE_90);
        CropImageActivity crop = openCrop(true);

        crop.findViewById(R.id.iv_Skip).performClick();
        Bitmap saved = BitmapFactory.decodeFile(Utils.getFile(Utils.IMAGE_FILE).getPath());
        // Sampled to half, no smaller than the 320x470 screen, then turned upright: left half on top.
        assertEquals(800, saved.getWidth());
        // The 2400x1600 photo at half size is 1200x800, and the 90-degree turn swaps it to
        // 800x1200.
        assertEquals(1200, saved.getHeight());
        assertTrue(Pictures.isRed(saved.getPixel(400, 100)));
        assertFalse(Pictures.isRed(saved.getPixel(400, 1100)));
        assertEquals(EditorActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void pickedPhotoArrivesScaledAndDoneSavesTheCroppedPartForTheCaller() throws Exception {
        File picked = Pictures.writeJpeg(new File(Environment.getExternalStorageDirectory(), "picked.jpg"), 2400, 1600, ExifInterface.ORIENTATION_NORMAL);
        Utils.selectedImageUri = Uri.fromFile(picked);
        CropImageActivity crop = openCrop(false);
        // Longer side at most the 470 px screen height, not the full photo.
        assertEquals(470, crop.bmp.getWidth());
        // The photo is landscape, so the 470 limit applies to its width.
        assertTrue(Pictures.isRed(crop.bmp.getPixel(100, 150)));

        crop.findViewById(R.id.btnDone).performClick();
        BitmapFactory.Options saved = Pictures.bounds(Utils.getFile(Utils.IMAGE_FILE));
        // Done writes only the cropped region, smaller on both sides than the loaded bitmap.
        assertTrue(saved.outWidth > 0 && saved.outWidth < crop.bmp.getWidth());
        assertTrue(saved.outHeight > 0 && saved.outHeight < crop.bmp.getHeight());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Launched from outside the main flow, the screen hands back a result instead of opening
        // the editor.
        assertNull(shadowOf(crop).getNextStartedActivity());
    }

    @Test
    public void backWithoutAnInterstitialReturnsHomeAndTheFailedBannerIsHidden() throws Exception {
        Utils.selectedImageUri = null;
        Pictures.writeJpeg(new File(Environment.getExternalStorageDirectory(), "temp.jpg"), 300, 200, ExifInterface.ORIENTATION_NORMAL);
        CropImageActivity crop = openCrop(true);
        // As the test name says, the banner fails to load here, and its container ends up hidden.
        assertEquals(View.GONE, crop.findViewById(R.id.adViewBanner).getVisibility());

        crop.onBackPressed();
        Intent home = shadowOf(crop).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP goes back to the existing MainActivity and removes the screens stacked above
        // it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(crop.isFinishing());
    }
}
