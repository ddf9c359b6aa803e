/*
 * Holds one app-wide Bitmap in a static field and recycles the previous one when it is replaced.
 */
package com.iv.photo.mirror.free;

import android.graphics.Bitmap;
import android.util.Log;

public class Session {
    private static final String TAG = "Session";
    public static Bitmap bitmap = null;

    /**
     * After recycling, any other reference to the old bitmap can no longer be drawn.
     */
    public static void setBitmap(Bitmap bm) {
        try {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = bm;
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }


}
