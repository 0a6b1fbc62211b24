/*
 * Decodes pictures in two passes, first reading only their size and then the pixels, with a
 * power-of-two sample from sampleSize; rotate then applies the EXIF orientation. decodeFile and
 * adjustImageOrientation do these steps one at a time for a file. getCorrectlyOrientedImage does
 * all of them for a content Uri and adds an exact scale down to maxSize. None of the methods
 * changes the bitmap it is given; a rotation or scale makes a new one.
 */
package com.calbevan.beauty.bitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes photos no larger than needed and turns them upright by their EXIF orientation.
 */
public class BitmapCompression {

    /** Decodes with the largest power-of-two sample that keeps both sides at or above the request. */
    public static Bitmap decodeFile(File file, int reqHeight, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = sampleSize(options, reqHeight, reqWidth);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /** Rotates by the file's EXIF orientation: 90, 180 or 270 degrees; other bitmaps stay as they are. */
    public static Bitmap adjustImageOrientation(File file, Bitmap bitmap) {
        try {
            return rotate(bitmap, new ExifInterface(file.getPath()));
        } catch (IOException e) {
            Log.e("BitmapCompression", "Cannot read the orientation of " + file, e);
            return bitmap;
        }
    }

    /** Reads through the ContentResolver, keeps the longer side at most maxSize and turns it upright. */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A stream that has been read cannot be rewound, so the Uri is opened three times: for the
        // bounds, the pixels and the EXIF data.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Sampling stops while both sides are still at least maxSize, and the exact scale below
        // finishes the job. With maxSize 470 a 2400x1600 picture decodes at sample 2 to 1200x800,
        // then scales by 470 / 1200 to 470x313.
        options.inSampleSize = sampleSize(options, maxSize, maxSize);
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // decodeStream returns null for data it cannot decode.
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Scaling only ever shrinks, so a picture already within maxSize keeps its size.
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return rotate(bitmap, new ExifInterface(in));
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int reqHeight, int reqWidth) {
        int sampleSize = 1;
        // Doubles only while the next size still meets both requests. For 2400 wide by 1600 high
        // with a request of 470 high by 320 wide, 1600/2 = 800 and 2400/2 = 1200 pass, but 1600/4
        // = 400 is below 470, so the sample is 2.
        while (options.outHeight / (sampleSize * 2) >= reqHeight && options.outWidth / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static Bitmap rotate(Bitmap bitmap, ExifInterface exif) {
        int degrees;
        // A missing tag counts as normal, and mirrored orientations also land in default, so those
        // bitmaps are returned as they are.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 or 270 degrees the new bitmap has width and height swapped, so 1200x800 becomes
        // 800x1200.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
