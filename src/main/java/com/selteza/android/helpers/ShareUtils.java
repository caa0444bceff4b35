package com.selteza.android.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.structure.MediaItem;

import java.io.File;

import org.jupnp.util.MimeType;

/**
 * Hands a media item to the system share chooser.
 */
public class ShareUtils {

    /**
     * Web items (http or https) are shared as their link, local ones as a stream of the file or
     * content URI. Does nothing for a null item or an item without a path.
     */
    public static void shareMedia(MediaItem item, Activity activity) {
        if (item == null || activity == null || item.getFilePath() == null) {
            return;
        }
        String path = item.getFilePath();
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (item.getTitle() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, path);
        } else {
            Uri uri = (Uri.parse(path).getScheme() == null) ? Uri.fromFile(new File(path)) : Uri.parse(path);
            intent.setType(mimeTypeOf(item));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    private static String mimeTypeOf(MediaItem item) {
        MimeType mime = item.getMimeType();
        if (mime != null) {
            return mime.toStringNoParameters();
        }
        MediaType type = item.getMediaType();
        if (type == MediaType.AUDIO) {
            return "audio/*";
        } else if (type == MediaType.VIDEO) {
            return "video/*";
        } else if (type == MediaType.PICTURE) {
            return "image/*";
        }
        return "*/*";
    }
}
