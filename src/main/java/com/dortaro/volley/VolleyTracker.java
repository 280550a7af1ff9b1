package com.dortaro.volley;

import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers which image each view is waiting for, so that a view reused for another image (a
 * recycled row) is not given the older one when its download ends late.
 */
public final class VolleyTracker {

  /**
   * Weak keys let a view that is gone drop out without a release. Each view keeps only its newest
   * key.
   */
  private final Map<ImageView, String> pending = new WeakHashMap<>();

  public final synchronized void track(ImageView imageView, String key) {
    pending.put(imageView, key);
  }

  /**
   * True, and forgotten, when key is still the last image asked for imageView.
   */
  public final synchronized boolean release(ImageView imageView, String key) {
    // key must not be null. A view with no entry gives false.
    if (key.equals(pending.get(imageView))) {
      pending.remove(imageView);
      return true;
    }
    return false;
  }
}
