/*
 * Upper-cases the first letter after the start of the text and after each whitespace and leaves
 * every other character as it is. "(hello wORLD" becomes "(Hello WORLD".
 */
package com.melvorix.modulesdk.Utils;

import android.text.TextUtils;

public final class TitleCase {

  public static String capitalizeWords(String text) {

    // Null and empty input come back unchanged.
    if (TextUtils.isEmpty(text)) {
      return text;
    }

    char[] chars = text.toCharArray();
    return capitalizeChars(chars).toString();
  }

  private static StringBuilder capitalizeChars(char[] chars) {

    StringBuilder result = new StringBuilder();
    boolean capitalize = true;

    for (char c : chars) {
      // Non-letters such as '(' keep the flag set, so the next letter is the one raised.
      if (capitalize && Character.isLetter(c)) {
        c = Character.toUpperCase(c);
        capitalize = false;
      } else if (Character.isWhitespace(c)) {
        capitalize = true;
      }
      result.append(c);
    }

    return result;
  }
}
