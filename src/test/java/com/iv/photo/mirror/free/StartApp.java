package com.iv.photo.mirror.free;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of README's start command: opens MainActivity on the photo -Dphoto with the
 * extras -Deffect and -DimageSide, and writes what it shows to the PNG file -Dout.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts MainActivity as a VIEW intent on the photo would, and returns the bitmap it shows. */
    static Bitmap show(File photo, String effect, Integer imageSide) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo),
                RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("effect", effect);
        if (imageSide != null) {
            intent.putExtra("imageSide", imageSide);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    @Test
    public void start() throws IOException {
        String side = System.getProperty("imageSide");
        Bitmap shown = show(new File(System.getProperty("photo")).getAbsoluteFile(),
                System.getProperty("effect"), side == null ? null : Integer.valueOf(side));
        if (shown == null) {
            System.out.println("no image shown");
            return;
        }
        try (FileOutputStream out = new FileOutputStream(System.getProperty("out"))) {
            shown.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shown " + shown.getWidth() + "x" + shown.getHeight());
    }
}
