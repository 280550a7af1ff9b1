/*
 * Stores cache entries, bitmaps and plain strings as files in the app's private files directory,
 * using the Context given at construction. Entries are written as Gson JSON and read back by
 * sizing a buffer to the whole file. Bitmaps go through PNG compression and BitmapFactory. Every
 * read returns null and every write returns false on any exception, so callers learn of failure
 * only through those values. deleteFiles overwrites each matching file before removing it.
 */
package com.dortaro.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dortaro.volley.VolleyCache.CacheEntry;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;

public final class FileStorage {

  private Context context;

  public FileStorage(Context context) {
    this.context = context;
  }

  /**
   * Sizes the buffer from the channel length and reads once, then turns the JSON back into a
   * CacheEntry; a missing file or bad JSON yields null.
   */
  public final CacheEntry readEntry(String name) {
    try (FileInputStream input = this.context.openFileInput(name)) {
      byte[] bytes = new byte[((int) input.getChannel().size())];
      if (input.read(bytes) != -1) {
        String json = new String(bytes);
        Gson gson = new Gson();
        return gson.fromJson(json, CacheEntry.class);
      }
      return null;
    } catch (Exception e) {
      return null;
    }
  }

  public final boolean saveEntry(String name, CacheEntry cacheEntry) {
    try {
      String json = new Gson().toJson(cacheEntry);
      // Private mode replaces any existing file of the same name.
      try (FileOutputStream output = this.context.openFileOutput(name, Context.MODE_PRIVATE)) {
        output.write(json.getBytes());
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public final Bitmap readBitmap(String name) {
    try (FileInputStream input = this.context.openFileInput(name)) {
      return BitmapFactory.decodeStream(input);
    } catch (Exception e) {
      return null;
    }
  }

  public final boolean saveBitmap(Bitmap bitmap, String name) {
    try (FileOutputStream output = this.context.openFileOutput(name, Context.MODE_PRIVATE)) {
      // PNG is lossless, so the quality argument of 90 does not change the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public final String readFile(String name) {
    try (FileInputStream input = this.context.openFileInput(name)) {
      byte[] bytes = new byte[((int) input.getChannel().size())];
      if (input.read(bytes) != -1) {
        return new String(bytes);
      }
      return null;
    } catch (Exception e) {
      return null;
    }
  }

  public final boolean writeFile(String name, String content) {
    try (FileOutputStream output = this.context.openFileOutput(name, Context.MODE_PRIVATE)) {
      output.write(content.getBytes());
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Returns false if any matching file hit an IOException, but the remaining files are still
   * processed.
   */
  public final boolean deleteFiles(FileFilter fileFilter) {
    boolean deleted = true;
    for (File file : this.context.getFilesDir().listFiles(fileFilter)) {
      try {
        if (file.exists()) {
          final long length = file.length();
          final SecureRandom random = new SecureRandom();
          try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rws")) {
            randomAccessFile.seek(0);
            final byte[] data = new byte[64];

            // Overwrite the content with random bytes before deleting the file.
            for (int i = 0; i < length; i += 64) {
              random.nextBytes(data);
              randomAccessFile.write(data);
            }
          }
          file.delete();
        }
      } catch (IOException e) {
        e.printStackTrace();
        deleted = false;
      }
    }
    return deleted;
  }
}
