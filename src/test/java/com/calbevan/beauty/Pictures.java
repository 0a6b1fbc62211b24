/*
 * Test fixtures: JPEGs with a known colour split and EXIF orientation, cheap size reads and a
 * colour check for comparing output pictures, a check of both share controls, launching home with
 * or without storage grants, and a fake media provider. Launching and the provider act on
 * Robolectric's process-wide application and resolver, so a test sets them up before the code
 * under test runs.
 */
package com.calbevan.beauty;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: photo files as a camera or gallery leaves them, and home as the launcher starts it. */
final class Pictures {

    /** A JPEG whose left half is red and right half blue, with the given EXIF orientation. */
    static File writeJpeg(File file, int width, int height, int exifOrientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The red rectangle ends at width / 2f; for width 9 it stops at 4.5, so column 4 is only
        // partly red and checks should sample away from the middle.
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height, red);
        // The result of mkdirs is ignored; if the directory is still missing, FileOutputStream
        // throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 is lossy, so colours come back inexact, which is why isRed uses
            // thresholds.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // EXIF is written after the stream is closed, rewriting the finished file in place;
        // setAttribute takes the orientation as text.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return file;
    }

    static BitmapFactory.Options bounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile allocates no pixels and only fills outWidth,
        // outHeight and outMimeType.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    static boolean isRed(int pixel) {
        // Thresholds absorb compression noise: (250, 10, 5) counts as red, while pure blue (0, 0,
        // 255) does not.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    /** Both share controls send the file through a chooser. */
    static void assertSharesFile(Activity activity, File file) {
        // Each click's chooser is consumed by getNextStartedActivity, so the second pass inspects
        // its own intent.
        for (int control : new int[] {R.id.share, R.id.btnShare}) {
            activity.findViewById(control).performClick();
            Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("image/jpg", share.getType());
            assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    static MainActivity launchHome(boolean storageGranted) {
        Application app = RuntimeEnvironment.getApplication();
        if (storageGranted) {
            // Grants are set before the activity is built so permission checks made during setup
            // already see them.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * Stands in for the device's media provider: Android asks it to scan the file:// output of a
     * camera intent from an app that targets SDK 23 (answered with the file's own Uri), and the
     * share screens delete a picture's row from it.
     */
    static void installMediaProvider() {
        // Registered under MediaStore.AUTHORITY so media resolver calls reach this class.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Any method is answered by treating arg as a file path and returning that file's Uri
            // under EXTRA_STREAM; method and extras are ignored.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Reports zero rows deleted without error.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Only static helpers; never instantiated.
     */
    private Pictures() {
    }
}
