/*
 * Decodes the image a VIEW intent points at, stores it in Session and runs one mirror effect
 * chosen by the "effect" extra on Session.bitmap. The result replaces Session's bitmap and is
 * shown in a lone ImageView. A failed read, or an effect name that matches no case, leaves the
 * view without an image.
 */
package com.iv.photo.mirror.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import org.opencv.android.OpenCVLoader;

/**
 * Opens the photo of a VIEW intent, applies the effect named by the "effect" extra and shows the
 * result.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    static {
        // Runs once, when the class loads, so the library is in place before any onCreate.
        OpenCVLoader.initDebug();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);

        Intent intent = getIntent();
        try (InputStream is = getContentResolver().openInputStream(intent.getData())) {
            Session.setBitmap(BitmapFactory.decodeStream(is));
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // Returning here leaves the ImageView with no image.
            return;
        }

        MirrorEffect effect = MirrorEffect.instance();
        // The default of 1 applies only when the extra is absent, which is why M4 tests hasExtra
        // instead of this value to pick its overload.
        int imageSide = intent.getIntExtra("imageSide", 1);
        Bitmap result = null;
        // A missing extra becomes "null", which matches no case, so the switch does not throw and
        // result stays null.
        switch (String.valueOf(intent.getStringExtra("effect"))) {
            case "LR":
                result = effect.applyLR(Session.bitmap, imageSide);
                break;
            case "M4":
                result = intent.hasExtra("imageSide")
                        ? effect.applyM4(Session.bitmap, imageSide) : effect.applyM4(Session.bitmap);
                break;
            case "M3":
                result = effect.applyM3(Session.bitmap);
                break;
            case "M5":
                result = effect.applyM5(Session.bitmap, this);
                break;
            case "M6":
                result = effect.applyM6(Session.bitmap, this);
                break;
        }
        // A null result is stored as well, and the view then shows no image.
        Session.setBitmap(result);
        imageView.setImageBitmap(Session.bitmap);
    }
}
