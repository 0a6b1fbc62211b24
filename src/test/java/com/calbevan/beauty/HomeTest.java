/*
 * Robolectric tests that launch the home screen and drive its flows: the opening menu and title,
 * the storage permission request with denial and with grant, sharing the store link, and taking or
 * picking a photo that then opens the crop screen. Each test starts home through
 * Pictures.launchHome, acts through views, shadows or the activity's callbacks, then inspects
 * intents the shadow recorded. The camera and gallery tests share the static
 * Utils.selectedImageUri with the activity, and the camera test needs the fake media provider
 * installed before home is launched.
 */
package com.calbevan.beauty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Menu;
import android.widget.PopupMenu;
import android.provider.MediaStore;

import com.calbevan.beauty.bitmapUtils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherStartsHome() {
        MainActivity home = Pictures.launchHome(true);
        assertTrue(home.findViewById(R.id.btnCamera).hasOnClickListeners());
        assertEquals(home.getString(R.string.app_name), home.<android.widget.TextView>findViewById(R.id.app_title).getText().toString());
        // The PopupMenu only supplies a real Menu for onCreateOptionsMenu to fill; app_title
        // serves just as its anchor view.
        Menu menu = new PopupMenu(home, home.findViewById(R.id.app_title)).getMenu();
        assertTrue(home.onCreateOptionsMenu(menu));
        assertTrue(home.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    @Test
    public void withoutPermissionAsksForStorageAndDenialToasts() {
        MainActivity home = Pictures.launchHome(false);
        // Storage was not granted, so setup itself asks; the code 101 checked here must be passed
        // back to onRequestPermissionsResult below.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);

        // With both denied the test expects a toast and a share row that was never given a click
        // listener.
        home.onRequestPermissionsResult(101, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(home.findViewById(R.id.llShare).hasOnClickListeners());
    }

    @Test
    public void grantedAfterAskingSharesTheStoreLink() {
        MainActivity home = Pictures.launchHome(false);
        // The permission array is empty, so this test relies on the grant results alone deciding
        // the outcome.
        home.onRequestPermissionsResult(101, new String[0], new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        home.findViewById(R.id.llShare).performClick();
        // The send intent is wrapped in a chooser, so the real share intent is read from its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/html", share.getType());
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .contains("https://play.google.com/store/apps/details?id=com.calbevan.beauty"));
    }

    @Test
    public void cameraPhotoGoesToCrop() {
        Pictures.installMediaProvider();
        MainActivity home = Pictures.launchHome(true);
        // A stale Uri is set first so the later null check proves the camera result clears it,
        // rather than it having been null all along.
        Utils.selectedImageUri = Uri.parse("file:///old.jpg");
        home.findViewById(R.id.btnCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("temp.jpg", new File(output.getPath()).getName());

        // The result carries no data Intent, as a camera that wrote to EXTRA_OUTPUT returns; crop
        // must still open.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertNull(Utils.selectedImageUri);
        assertOpensCrop(home);
    }

    @Test
    public void galleryPhotoGoesToCrop() {
        MainActivity home = Pictures.launchHome(true);
        home.findViewById(R.id.btnGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // The Uri is arbitrary; the test checks it is stored unchanged in Utils.selectedImageUri.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, Utils.selectedImageUri);
        assertOpensCrop(home);
    }

    /**
     * Consumes the next plain started activity, so it must run after the result is delivered and
     * once per flow.
     */
    private static void assertOpensCrop(MainActivity home) {
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(crop.getBooleanExtra("isFromMain", false));
    }
}
