/*
 * Reads bundled assets as UTF-8 text or as decoded bitmaps. Each stream is closed through
 * try-with-resources, and any I/O failure becomes null.
 */
package com.melvorix.guestapp.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads files bundled in the app's assets; a missing or unreadable asset gives null.
 */
public class AssetUtil {

    public static String getStringAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1, so an asset of any length is read whole
            // before it is decoded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap getBitmapAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            // decodeStream can also return null, with no exception, when the bytes are not an
            // image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
