package com.selteza.android.helpers;

import java.text.Normalizer;
import java.util.List;

/**
 * Small text helpers.
 */
public class StringUtils {

    /**
     * "/sdcard/a.b/movie.mp4" with "srt" gives "/sdcard/a.b/movie.srt"; a name without an extension
     * gets one appended.
     */
    public static String changeFileExtension(String path, String extension) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        String base = (dot > slash) ? path.substring(0, dot) : path;
        return base + "." + extension;
    }

    /**
     * Removes accents and other combining marks: "Beyoncé" gives "Beyonce". Case is kept. Null
     * gives null.
     */
    public static String stripDiacritics(String text) {
        if (text == null) {
            return null;
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}+", "");
    }

    /**
     * ["a", "b"] with ", " gives "a, b"; an empty list gives "".
     */
    public static String joinWithSeparator(List<String> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }
}
