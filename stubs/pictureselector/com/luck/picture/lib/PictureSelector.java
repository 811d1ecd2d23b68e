// Stand-in for PictureSelector 2.x (com.luck.picture.lib), which no registry serves: the gallery is the system picker started
// for a result, the returned files are copied into the app's cache as LocalMedia, and previews open the system viewer.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PictureSelector {
    /** Kept for obtainMultipleResult, which gets only the result Intent. */
    private static Context appContext;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    public PictureSelector themeStyle(int themeStyleId) {
        return this;
    }

    public void openExternalPreview(int position, List<LocalMedia> medias) {
        LocalMedia media = medias.get(position);
        view(media.getPath(), media.getPictureType() == null ? "image/*" : media.getPictureType());
    }

    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    public void externalPictureAudio(String path) {
        view(path, "audio/*");
    }

    private void view(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        activity.startActivity(intent);
    }

    /** Reads the picker's Uris (clip data, else data) and copies each into the picture cache folder. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> medias = new ArrayList<>();
        if (data == null) {
            return medias;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Needs create to have run once in this process so that appContext is set, unlike
        // PictureSelector, whose result method reads only the Intent.
        ContentResolver resolver = appContext.getContentResolver();
        File dir = PictureFileUtils.getPictureCacheDir(appContext);
        for (int i = 0; i < uris.size(); i++) {
            Uri uri = uris.get(i);
            String name = displayName(resolver, uri);
            String extension = name != null && name.lastIndexOf('.') >= 0
                    ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : null;
            String type = resolver.getType(uri);
            if (type == null && extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            if (extension == null && type != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            }
            // The time and the index keep copies apart, so a picked photo.jpg lands as
            // <millis>_0_photo.jpg and every call adds new files until deleteCacheDirFile empties
            // the folder.
            String fileName = System.currentTimeMillis() + "_" + i;
            if (name != null && name.lastIndexOf('.') >= 0) {
                fileName = fileName + "_" + name;
            } else if (extension != null) {
                fileName = fileName + "." + extension;
            }
            File file = new File(dir, fileName);
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    continue;
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                file.delete();
                // A Uri that cannot be copied is left out, so the list can be shorter than the
                // pick, unlike PictureSelector, which copies nothing.
                continue;
            }
            medias.add(new LocalMedia(file.getPath(), file.getPath(), type));
        }
        return medias;
    }

    private static String displayName(ContentResolver resolver, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        return new File(cursor.getString(0)).getName();
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getLastPathSegment();
    }
}
