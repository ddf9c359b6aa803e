package com.iv.photo.mirror.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImageManager {

    /** Decodes a file of the app's assets, for example "mirror/m6.png". */
    public static Bitmap getBitmapFromAsset(Context context, String path) throws IOException {
        try (InputStream is = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(is);
        }
    }
}
