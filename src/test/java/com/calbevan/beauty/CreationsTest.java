/*
 * Robolectric tests for the saved-pictures screens: the grid reached from home, an empty or
 * missing folder, and deleting or sharing from ShareImageFromAdapterActivity. setUp points at the
 * app-named folder under external storage, runs AsyncTasks on the calling thread and installs the
 * Pictures media provider. Each test drives the screens by clicking and checks the intents they
 * start, whether the screen finishes and whether the file still exists.
 */
package com.calbevan.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics lets the real decoder read the JPEGs that the tests write.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationsTest {

    private File folder;

    @Before
    public void setUp() {
        // The same folder that EditorActivity.saveCreation writes into.
        folder = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // The folder is listed on the calling thread; the grid is filled when the main looper runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Pictures.installMediaProvider();
    }

    private static MyCreationActivity openGrid(Intent intent) {
        // setup takes the activity to resumed, and idling the main looper then delivers the listed
        // files to the grid before any assertion.
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return creations;
    }

    private ShareImageFromAdapterActivity openPicture(File picture) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImageFromAdapterActivity.class).putExtra("ImagePath", picture.getPath());
        return Robolectric.buildActivity(ShareImageFromAdapterActivity.class, intent).setup().get();
    }

    private static void assertOpensCreations(ShareImageFromAdapterActivity screen) {
        // Deleting is expected to open the grid again and to finish this screen.
        assertEquals(MyCreationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void homeOpensTheGridOfJpgsInReverseNameOrderAndATapOpensOne() throws Exception {
        // Written out of order and joined by a non-JPEG file, so the grid has to both filter and
        // sort them: the expected order is IMG_3, IMG_2, IMG_1.
        for (String name : new String[] {"IMG_1.jpg", "IMG_3.jpg", "IMG_2.jpg"}) {
            Pictures.writeJpeg(new File(folder, name), 40, 30, ExifInterface.ORIENTATION_NORMAL);
        }
        new FileOutputStream(new File(folder, "notes.txt")).close();
        MainActivity home = Pictures.launchHome(true);
        home.findViewById(R.id.imgMyCreationBtn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();

        ListAdapter grid = openGrid(intent).lvImageList.getAdapter();
        assertEquals(3, grid.getCount());
        for (int i = 0; i < 3; i++) {
            // For i = 0 the expected file is IMG_3.jpg, and for i = 2 it is IMG_1.jpg.
            assertEquals(new File(folder, "IMG_" + (3 - i) + ".jpg").getPath(), grid.getItem(i));
        }
        // A spare GridView gives getView a parent to inflate the row against.
        GridView gridView = new GridView(home);
        grid.getView(0, null, gridView).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareImageFromAdapterActivity.class.getName(), open.getComponent().getClassName());
        // The tapped row passes on exactly the path the grid holds.
        assertEquals(grid.getItem(0), open.getStringExtra("ImagePath"));
    }

    @Test
    public void missingOrUnreadableFolderGivesAnEmptyGridAndBackCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCreationActivity.class);
        // No folder exists at this point, so the listing is empty.
        assertEquals(0, openGrid(intent).lvImageList.getAdapter().getCount());
        // A plain file in the folder's place exists but, like an unreadable folder, lists as null.
        new FileOutputStream(folder).close();
        MyCreationActivity creations = openGrid(intent);
        assertEquals(0, creations.lvImageList.getAdapter().getCount());
        assertEquals(View.GONE, creations.findViewById(R.id.adViewBanner).getVisibility());

        creations.findViewById(R.id.imageViewBack).performClick();
        assertTrue(creations.isFinishing());
        // Back only finishes the screen; it starts no other screen.
        assertNull(shadowOf(creations).getNextStartedActivity());
    }

    @Test
    public void deleteByTheDialogKeepsTheFileOnNoAndRemovesItOnYes() throws Exception {
        File picture = Pictures.writeJpeg(new File(folder, "IMG_5.jpg"), 40, 30, ExifInterface.ORIENTATION_NORMAL);
        ShareImageFromAdapterActivity screen = openPicture(picture);

        screen.findViewById(R.id.img_delete).performClick();
        // The negative button leaves the file in place and the screen open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picture.exists());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.img_delete).performClick();
        // The positive button deletes the file and goes back to the grid.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picture.exists());
        assertOpensCreations(screen);
    }

    @Test
    public void withoutAPathShareAndDeleteDoNothing() {
        // Opened without an "ImagePath" extra.
        ShareImageFromAdapterActivity screen = Robolectric.buildActivity(ShareImageFromAdapterActivity.class).setup().get();
        // Both share controls and both delete steps are clicked; with no path the test expects no
        // started activity, yet the screen finishing.
        screen.findViewById(R.id.btnShare).performClick();
        screen.findViewById(R.id.share).performClick();
        screen.findViewById(R.id.delete).performClick();
        screen.findViewById(R.id.del_yes).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareSendsTheFileAndTheOverlayDeletesIt() throws Exception {
        File picture = Pictures.writeJpeg(new File(folder, "IMG_6.jpg"), 40, 30, ExifInterface.ORIENTATION_NORMAL);
        ShareImageFromAdapterActivity screen = openPicture(picture);
        Pictures.assertSharesFile(screen, picture);

        View overlay = screen.findViewById(R.id.rl_delete);
        screen.findViewById(R.id.delete).performClick();
        // del_no hides the overlay and leaves the file; pressing delete again shows the overlay,
        // and del_yes then removes the file.
        screen.findViewById(R.id.del_no).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(picture.exists());
        screen.findViewById(R.id.delete).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        screen.findViewById(R.id.del_yes).performClick();
        assertFalse(picture.exists());
        assertOpensCreations(screen);
    }
}
