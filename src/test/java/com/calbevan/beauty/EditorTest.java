/*
 * Robolectric tests for the editor flow. The editor is opened the way the app opens it, from a
 * camera photo passed through CropImageActivity and Skip. Each background, from the gallery or the
 * camera, goes through a CropImageActivity2 that the test builds itself and whose result it hands
 * back to the editor. The tests then check the saved creation, the share screen it opens, and that
 * screen's delete overlay and back navigation.
 */
package com.calbevan.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.calbevan.beauty.bitmapUtils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Pictures.installMediaProvider();
    }

    /** Camera photo, cropped with Skip, opens the editor. */
    private EditorActivity openEditorFromCrop() throws Exception {
        Utils.selectedImageUri = null;
        Pictures.writeJpeg(new File(storage, "temp.jpg"), 300, 200, ExifInterface.ORIENTATION_NORMAL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).putExtra("isFromMain", true);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        crop.findViewById(R.id.iv_Skip).performClick();
        // The editor is built from the intent that Skip started, so it decodes the IMAGE_FILE the
        // crop has just written.
        return Robolectric.buildActivity(EditorActivity.class, shadowOf(crop).getNextStartedActivity()).setup().get();
    }

    private static Bitmap shown(Activity activity, int id) {
        // setImageBitmap wraps the bitmap in a BitmapDrawable, which makes this cast hold and lets
        // the tests compare by identity.
        return ((BitmapDrawable) activity.<ImageView>findViewById(id).getDrawable()).getBitmap();
    }

    /** Runs the background crop that the editor started, as the user presses the button, and hands its result back. */
    private static CropImageActivity2 cropBackground(EditorActivity editor, int button) {
        // Robolectric only records the editor's request; the crop screen is built here from the
        // recorded intent.
        ShadowActivity.IntentForResult toCrop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImageActivity2.class.getName(), toCrop.intent.getComponent().getClassName());
        CropImageActivity2 crop = Robolectric.buildActivity(CropImageActivity2.class, toCrop.intent).setup().get();
        // Advances the main looper by half a second so that delayed work the crop posts has run
        // before the button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        crop.findViewById(button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // receiveResult matches the intent to its request code RESULT_CROP_BACKGROUND, so the
        // editor reads Utils.newBit.
        shadowOf(editor).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return crop;
    }

    @Test
    public void galleryBackgroundIsSavedWithThePhotoAndShared() throws Exception {
        EditorActivity editor = openEditorFromCrop();
        // The photo appears at the 300x200 written into temp.jpg, without being shrunk.
        assertEquals(300, shown(editor, R.id.imgPhoto).getWidth());
        assertEquals(200, shown(editor, R.id.imgPhoto).getHeight());

        File picked = Pictures.writeJpeg(new File(storage, "background.jpg"), 400, 600, ExifInterface.ORIENTATION_NORMAL);
        editor.findViewById(R.id.btnBgGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Stands in for the gallery's answer; the editor stores the Uri in selectedImageUri2 and
        // starts the crop.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Uri.fromFile(picked), Utils.selectedImageUri2);
        cropBackground(editor, R.id.iv_Skip);
        assertSame(Utils.newBit, shown(editor, R.id.imgBackground));
        // Skip keeps the whole background, scaled to the screen's height, and leaves the photo's file alone.
        assertEquals(470, Utils.newBit.getHeight());
        // IMAGE_FILE is still 300 wide, so cropping the background did not overwrite the photo.
        assertEquals(300, Pictures.bounds(Utils.getFile(Utils.IMAGE_FILE)).outWidth);

        editor.findViewById(R.id.btnSave).performClick();
        Intent toShare = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), toShare.getComponent().getClassName());
        File saved = new File(toShare.getStringExtra("ImagePath"));
        assertEquals(new File(storage, editor.getString(R.string.app_name)), saved.getParentFile());
        Bitmap creation = BitmapFactory.decodeFile(saved.getPath());
        // The creation has the background's size, because compose draws onto a copy of the
        // background.
        assertEquals(Utils.newBit.getWidth(), creation.getWidth());
        assertEquals(Utils.newBit.getHeight(), creation.getHeight());

        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, toShare).setup().get();
        // The share screen shows the very bitmap object that saveCreation stored.
        assertSame(EditorActivity.selectedImg, shown(share, R.id.iv_image));
    }

    @Test
    public void cameraBackgroundIsReadFromTemp2AndCroppedToTheScreenRatio() throws Exception {
        EditorActivity editor = openEditorFromCrop();
        editor.findViewById(R.id.btnBgCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With storage mounted, the capture is directed to temp2.jpg on external storage.
        assertEquals(new File(storage, "temp2.jpg").getPath(), output.getPath());

        // Written only after the intent, as a camera would: 900x600 with a 90-degree turn.
        Pictures.writeJpeg(new File(output.getPath()), 900, 600, ExifInterface.ORIENTATION_ROTATE_90);
        // A stale Uri is set first, so the test can show that the camera result clears it to null.
        Utils.selectedImageUri2 = Uri.parse("file:///earlier.jpg");
        // No data Intent, since the editor reads none for the camera request.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertNull(Utils.selectedImageUri2);
        CropImageActivity2 crop = cropBackground(editor, R.id.btnDone);
        // Done crops to the screen's aspect ratio, within 0.02.
        assertEquals((float) crop.screenWidth / crop.screenHeight, (float) Utils.newBit.getWidth() / Utils.newBit.getHeight(), 0.02f);
        // The crop comes out portrait, like the screen.
        assertTrue(Utils.newBit.getHeight() > Utils.newBit.getWidth());
        assertSame(Utils.newBit, shown(editor, R.id.imgBackground));
    }

    @Test
    public void shareSendsTheFileAndDeleteAsksFirstThenBackReturnsToTheEditor() throws Exception {
        File picture = Pictures.writeJpeg(new File(storage, "Beauty/IMG_1.jpg"), 60, 40, ExifInterface.ORIENTATION_NORMAL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImageActivity.class).putExtra("ImagePath", picture.getPath());
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        Pictures.assertSharesFile(share, picture);

        View overlay = share.findViewById(R.id.rl_delete);
        assertEquals(View.GONE, overlay.getVisibility());
        share.findViewById(R.id.delete).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        share.findViewById(R.id.del_no).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(picture.exists());

        share.findViewById(R.id.delete).performClick();
        share.findViewById(R.id.del_yes).performClick();
        assertTrue(!picture.exists() && share.isFinishing());
        assertEquals("Delete Successfully..", ShadowToast.getTextOfLatestToast());

        // del_yes removed the file, so it is written again for a second screen that tests the
        // banner and Back.
        Pictures.writeJpeg(picture, 60, 40, ExifInterface.ORIENTATION_NORMAL);
        ShareImageActivity again = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, again.findViewById(R.id.adViewBanner).getVisibility());
        again.onBackPressed();
        Intent editor = shadowOf(again).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // Back returns to the existing editor with CLEAR_TOP rather than opening a new one.
        assertTrue((editor.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
