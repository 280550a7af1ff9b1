package com.dortaro.volley;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image, stores it under key (when the key is not empty) and shows it in the view
 * on the UI thread. A missing URL or a failed download leaves the view as it is.
 */
public final class ImageLoadThread extends Thread {

  private final VolleyTracker tracker;
  private final String url;
  private final ImageView imageView;
  private final String key;
  private final FileStorage storage;

  public ImageLoadThread(VolleyTracker tracker, String url, ImageView imageView, String key,
      FileStorage storage) {
    this.tracker = tracker;
    this.url = url;
    this.imageView = imageView;
    this.key = key;
    this.storage = storage;
    // Registered before the thread starts, so a newer request for the same view replaces this key,
    // and the post below then skips setting this bitmap.
    tracker.track(imageView, key);
  }

  @Override
  public final void run() {
    if (url == null || url.isEmpty()) {
      return;
    }
    final Bitmap bitmap;
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      try (InputStream in = connection.getInputStream()) {
        bitmap = BitmapFactory.decodeStream(in);
      } finally {
        // Runs even when reading or decoding throws, so the connection is always released.
        connection.disconnect();
      }
    } catch (Exception e) {
      // Any failure, from a malformed URL to an HTTP error status, ends the run with the view
      // untouched.
      e.printStackTrace();
      return;
    }
    // decodeStream gives null for data that is not an image.
    if (bitmap == null) {
      return;
    }
    if (key.length() > 0) {
      storage.saveBitmap(bitmap, key);
    }
    // Views may only be changed on the UI thread, so both the check and the set run there.
    imageView.post(new Runnable() {
      public final void run() {
        if (tracker.release(imageView, key)) {
          imageView.setImageBitmap(bitmap);
        }
      }
    });
  }
}
