/*
 * Helpers for the camera component: screen size queries and turning a picked image URI into a
 * local File. Each screen method reads the full real display size on API 17 and up, or the usable
 * size below that, and returns -1 when no WindowManager is available. uriToFileApiQ returns a File
 * directly for file URIs and, for content URIs, copies the stream into the app's internal cache
 * directory under a generated name; it returns null for a null URI, any other scheme or a failed
 * copy.
 */
package com.cyronor.uniplugin.cameraview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommUtils {

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return -1;

        Point point = new Point();
        // getRealSize counts system bars as well, so on API 17 and up the width can exceed what
        // getSize reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return -1;

        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.y;
    }

    public static File uriToFileApiQ(Uri uri, Context context) {
        File file = null;
        //android10以上转换
        if (uri == null) {
            return file;
        }
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //把文件保存到沙盒
            ContentResolver contentResolver = context.getContentResolver();
            // Both terms are longs, so they are added, not joined: the random part is 1000 to
            // 2000, and millis 1000 with random 0.5 gives 1000 + 1500, so the name is "2500.jpg"
            // for image/jpeg.
            String displayName = System.currentTimeMillis() + Math.round((Math.random() + 1) * 1000)
                    + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
            File cache = new File(context.getCacheDir().getAbsolutePath(), displayName);
            try (InputStream is = contentResolver.openInputStream(uri);
                 FileOutputStream fos = new FileOutputStream(cache)) {
                // android.os.FileUtils.copy exists from API 29 (Android 10); the
                // try-with-resources closes both streams whether or not the copy succeeds.
                FileUtils.copy(is, fos);
                file = cache;
            } catch (IOException e) {
                // On failure the error is only printed and the method returns null.
                e.printStackTrace();
            }
        }

        return file;
    }
}
