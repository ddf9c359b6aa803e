// Stand-in for OpenCV's Android-only org.opencv.android.Utils (no served package runs it on the
// JVM): copies an ARGB_8888 bitmap's pixel memory, RGBA bytes, to and from a CV_8UC4 Mat.
package org.opencv.android;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        ByteBuffer pixels = ByteBuffer.allocate(bmp.getByteCount());
        bmp.copyPixelsToBuffer(pixels);
        mat.create(bmp.getHeight(), bmp.getWidth(), CvType.CV_8UC4);
        mat.put(0, 0, pixels.array());
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        byte[] pixels = new byte[(int) (mat.total() * mat.channels())];
        mat.get(0, 0, pixels);
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
    }
}
