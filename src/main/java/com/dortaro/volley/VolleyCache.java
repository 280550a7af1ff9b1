/*
 * Looks up, reads and removes cached responses that FileStorage keeps under "volley-" plus a
 * request's cache key. Each entry holds the response string and its save time in whole seconds.
 */
package com.dortaro.volley;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;

public final class VolleyCache {

  /**
   * Non-static, so it is created through a VolleyCache instance, as in cache.new CacheEntry(...).
   */
  public class CacheEntry {

    String data;
    int timestamp;

    public CacheEntry(String str) {
      int now = (int) (System.currentTimeMillis() / 1000);
      this.data = str;
      this.timestamp = now;
    }

    // A limit of -1 always counts as expired.
    public final boolean isExpired(int seconds) {
      int now = (int) (System.currentTimeMillis() / 1000);
      // For an entry saved at 1000 with a limit of 60: at 1060 it is fresh, at 1061 it is expired.
      return seconds == -1 || now - this.timestamp > seconds;
    }
  }

  /**
   * Requests whose key is null never touch storage and always miss.
   */
  public static CacheEntry getEntry(VolleyRequest request) {
    String cacheKey = request.getCacheKey();
    if (cacheKey != null) {
      return VolleyManager.getStorage().readEntry("volley-" + cacheKey);
    }
    return null;
  }

  public static Object getObject(VolleyRequest request) {
    CacheEntry entry = getEntry(request);
    if (entry != null) {
      return ResponseParser.parseJson(request, entry.data);
    }
    return null;
  }

  public static int getTimestamp(VolleyRequest request) {
    CacheEntry entry = getEntry(request);
    if (entry != null) {
      return entry.timestamp;
    }
    // 0 signals that no entry exists.
    return 0;
  }

  public final void clearAll() {
    VolleyManager.getStorage().deleteFiles(new FileFilter() {
      public boolean accept(File file) {
        Log.i("Testancevoley", "file.getName() " + file.getName());
        // Matches every cache file and leaves other files in the directory alone.
        return file.getName().startsWith("volley-");
      }
    });
  }

  public final void removeEntry(final VolleyRequest request) {
    final String cacheKey = request.getCacheKey();
    if (cacheKey != null) {
      VolleyManager.getStorage().deleteFiles(new FileFilter() {
        public boolean accept(File file) {
          Log.i("Testancevoley", "file.getName() " + file.getName());
          return file.getName().equals("volley-" + cacheKey);
        }
      });
    }
  }
}
