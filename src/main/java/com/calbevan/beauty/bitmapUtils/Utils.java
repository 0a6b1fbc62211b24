package com.calbevan.beauty.bitmapUtils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * State shared between the screens: the fonts, the picked photo and background, and the files
 * that the crop screens write for the editor.
 */
public class Utils {

    public static String appFontTitle = "fonts/TitleFont.ttf";
    public static String appFontText = "fonts/TextFont.ttf";
    public static String name;
    // A null Uri means the photo comes from the camera's temp file instead.
    public static Uri selectedImageUri;
    public static Uri selectedImageUri2;
    // The cropped background for the editor.
    public static Bitmap newBit;

    public static final String IMAGE_FILE = "beauty_image.png";
    public static final String BACKGROUND_FILE = "beauty_background.png";

    public static File getFile(String fileName) {
        return new File(Environment.getExternalStorageDirectory(), fileName);
    }

    /** Writes the cropped photo to IMAGE_FILE, which EditorActivity opens. */
    public static void saveBitmapImage(Bitmap bitmap) {
        save(bitmap, getFile(IMAGE_FILE));
    }

    /** Writes the cropped background to BACKGROUND_FILE. */
    public static void saveBitmapImage2(Bitmap bitmap) {
        save(bitmap, getFile(BACKGROUND_FILE));
    }

    private static void save(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("Utils", "Cannot save " + file, e);
        }
    }
}
