/*
 * Builds mirrored, tiled and framed versions of an Android Bitmap with OpenCV. Each apply method
 * follows the same steps: convert the bitmap to a Mat, assemble a new Mat from flipped, rotated,
 * resized or cropped copies, and convert the result to a new ARGB_8888 Bitmap. If any step throws,
 * the method logs it and returns null. The imageSide variant of applyM4 and the single-argument
 * applyM4 depend on rotateMat changing its Mat in place. applyM5 uses the static face classifier
 * that loadCascades fills on first use.
 */
package com.iv.photo.mirror.free;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

public class MirrorEffect {
    private static final String TAG = "MirrorEffect";
    private static MirrorEffect instance;
    /**
     * Shared by all instances and null until applyM5 calls loadCascades. If the resource copy
     * fails it stays null, and applyM5 then uses its no-face crop.
     */
    public static CascadeClassifier faceCascade;

    /**
     * CascadeClassifier loads from a file path, so the raw resource is first copied in 4096-byte
     * chunks into the app's private "cascade" directory. The classifier is assigned only after
     * both streams close, so an IOException leaves faceCascade unchanged.
     */
    private void loadCascades(Activity activity) {
        try {

            InputStream is = activity.getResources().openRawResource(R.raw.lbpcascade_frontalface);

            File cascadeDir = activity.getDir("cascade", Context.MODE_PRIVATE);


            File cascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
            FileOutputStream os = new FileOutputStream(cascadeFile);

            byte[] buffer = new byte[4096];
            int byte_read;
            while ((byte_read = is.read(buffer)) != -1) {
                os.write(buffer, 0, byte_read);
            }
            is.close();
            os.close();

            faceCascade = new CascadeClassifier(cascadeFile.getAbsolutePath());
            // An unreadable cascade still yields a non-null classifier, so empty() is the only
            // sign of failure, and it is only logged.
            if (faceCascade.empty()) {
                Log.e(TAG, "Failed to load   classifier");
            } else {
                Log.i(TAG, "Loaded   classifier from " + cascadeFile.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Failed to load cascade. Exception thrown: " + e);
        }
    }

    /**
     * Returns an image twice the input's width, with the original and its left-right mirror side
     * by side. imageSide 1 puts the original on the left; any other value puts it on the right.
     * For example, 400x300 becomes 800x300, with halves at x 0..400 and 400..800.
     */
    public Bitmap applyLR(Bitmap bitmap, int imageSide) {

        Bitmap bitmapNew = null;
        try {
            Mat src = new Mat();
            Utils.bitmapToMat(bitmap, src);

            // The width is exactly 2*cols, so dst.cols()/2 below equals src.cols() and the two
            // halves meet without a gap.
            Mat dst = new Mat(src.rows(), 2 * src.cols(), src.type());
            Mat flippedMat = new Mat();

            Core.flip(src, flippedMat, 1);


/// Set image points
            Point p1 = new Point(0,0);
            Point p2 = new Point(dst.cols()/2, src.rows());
            Point p4 = new Point(dst.cols(), 0);

            Rect rect1 = new Rect(p1, new Point(src.cols(), src.rows()));
            // Rect takes the minimum and maximum of its two points, so the bottom-left p2 and the
            // top-right p4 together give the right half.
            Rect rect2 = new Rect(p2, p4);
            if (imageSide == 1) {
                // submat returns a view into dst, so copyTo writes directly into the output.
                src.copyTo(dst.submat(rect1));
                flippedMat.copyTo(dst.submat(rect2));
            } else {
                flippedMat.copyTo(dst.submat(rect1));
                src.copyTo(dst.submat(rect2));
            }


            bitmapNew = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(dst, bitmapNew);


        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
        return bitmapNew;
    }

    /**
     * Matches applyLR when imageSide is 1. Otherwise the left half holds the mirrored copy turned
     * a half turn, which is the original flipped top to bottom, and the original sits on the
     * right.
     */
    public Bitmap applyM4(Bitmap bitmap, int imageSide) {

        Bitmap bitmapNew = null;
        try {
            Mat src = new Mat();
            Utils.bitmapToMat(bitmap, src);

            Mat dst = new Mat(src.rows(), src.cols() * 2, src.type());
            Mat flippedMat = new Mat();

            Core.flip(src, flippedMat, 1);

/// Set image points
            Point p1 = new Point(0,0);
            Point p2 = new Point(dst.cols()/2,src.rows());
            Point p3 = new Point(dst.cols(),0);
            Rect rect1 = new Rect(p1, new Point(src.cols(), src.rows()));
            Rect rect2 = new Rect(p2, p3);
            if (imageSide == 1) {
                src.copyTo(dst.submat(rect1));
                flippedMat.copyTo(dst.submat(rect2));
            } else {
                // The return value is ignored because rotateMat rotates flippedMat in place.
                rotateMat(flippedMat, 180);
                flippedMat.copyTo(dst.submat(rect1));
                src.copyTo(dst.submat(rect2));
            }


            bitmapNew = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(dst, bitmapNew);


        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
        return bitmapNew;
    }

    /**
     * Returns an image the input's size holding four half-scale copies in a 2x2 grid. Halving uses
     * integer division, so for 401x301 the tiles are 200x150 and cover only 400x300, leaving the
     * last row and column outside every tile.
     */
    public Bitmap applyM3(Bitmap bitmap) {

        Bitmap bitmapNew = null;
        try {
            Mat src = new Mat();
            Utils.bitmapToMat(bitmap, src);

            Mat dst = new Mat(src.rows(), src.cols(), src.type());
            Mat dstHalf = new Mat(src.rows()/2, src.cols() /2, src.type());

            Imgproc.resize(src, dstHalf, new Size(src.cols() / 2, src.rows() / 2));


/// Set image points
            Point p1 = new Point(0,0);
            Rect rect1 = new Rect(p1, new Point(dstHalf.cols(), dstHalf.rows()));
            dstHalf.copyTo(dst.submat(rect1));
            Rect rect2 = new Rect(new Point(dstHalf.cols(),0), new Point(dstHalf.cols() *2, dstHalf.rows()));
            dstHalf.copyTo(dst.submat(rect2));

            Rect rect3 = new Rect(new Point(0,dstHalf.rows()), new Point(dstHalf.cols(), dstHalf.rows() *2));
            dstHalf.copyTo(dst.submat(rect3));

            Rect rect4 = new Rect(new Point(dstHalf.cols(),dstHalf.rows()), new Point(dstHalf.cols() *2, dstHalf.rows() *2));
            dstHalf.copyTo(dst.submat(rect4));

            bitmapNew = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(dst, bitmapNew);

            Log.e(TAG,"applyM3 SUCCESS DONE >");
        } catch (Exception e) {

            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
        return bitmapNew;
    }

    /**
     * Returns an image of full height and half width, with a half-scale copy on top and the same
     * copy flipped top to bottom below it. For example, 800x600 gives 400x600, with the copy in
     * rows 0..300 and the reflection in rows 300..600.
     */
    public Bitmap applyM4(Bitmap bitmap) {

        Bitmap bitmapNew = null;
        try {
            Mat src = new Mat();
            Utils.bitmapToMat(bitmap, src);

            // dst is sized from the original dimensions, so it must be created before src is
            // shrunk in place on the next line. After that, src.cols() and src.rows() return the
            // halved values.
            Mat dst = new Mat(src.rows(), src.cols() / 2, src.type());

            Imgproc.resize(src, src, new Size(src.cols() / 2, src.rows() / 2));

            Mat flippedMat = new Mat();

            Core.flip(src, flippedMat, 1);

/// Set image points
            Point p1 = new Point(0,0);
            Rect rect1 = new Rect(p1, new Point(src.cols(), src.rows()));
            src.copyTo(dst.submat(rect1));
            Rect rect2 = new Rect(new Point(0,src.rows()), new Point(src.cols(), src.rows() *2));
            // A horizontal flip followed by a half-turn rotation amounts to a vertical flip.
            rotateMat(flippedMat, 180);
            flippedMat.copyTo(dst.submat(rect2));

            bitmapNew = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(dst, bitmapNew);


        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
        return bitmapNew;
    }

    /**
     * Returns three side-by-side copies of a full-height vertical strip. The strip surrounds the
     * first detected face, or is the middle third when there is no face or no classifier.
     */
    public Bitmap applyM5(Bitmap bitmap, Activity activity) {

        Bitmap bitmapNew = null;
        try {
            Mat src = new Mat();
            Utils.bitmapToMat(bitmap, src);

            Rect cropRect;
            int faceMargin = 100;
            if (faceCascade == null)
                loadCascades(activity);

            MatOfRect faces = new MatOfRect();
            if (faceCascade != null) {
                Mat gray = new Mat();
                // Utils.bitmapToMat produces four-channel Mats, so bitmaps converted by it take
                // the BGRA branch.
                if (src.channels() == 3) {
                    Imgproc.cvtColor(src, gray, Imgproc.COLOR_BGR2GRAY);
                } else if (src.channels() == 4) {
                    Imgproc.cvtColor(src, gray, Imgproc.COLOR_BGRA2GRAY);
                } else {
                    //input is already grayscale
                    gray = src;
                }

                faceCascade.detectMultiScale(gray, faces);
            }
            double x1, x2;
            if (!faces.empty()) {
                Rect[] faceRects = faces.toArray();
                // Only the first face is used. Each 100-pixel margin is added only if it stays
                // inside the image; otherwise that side falls back to the face edge, not to the
                // image border. On an 800-wide image, a face at x 250..450 gives a crop of
                // 150..550. A face at 50..250 gives 50..350, because 50-100 is not above 0.
                x1 = ((faceRects[0].tl().x - faceMargin) > 0) ? faceRects[0].tl().x - faceMargin : faceRects[0].tl().x;
                x2 = ((faceRects[0].br().x + faceMargin) <= src.cols()) ? faceRects[0].br().x + faceMargin : faceRects[0].br().x;
                cropRect = new Rect(new Point(x1, 0), new Point(x2, src.rows()));

                Log.e(TAG, "face detected cropRect x1 : " + cropRect.tl().x + " y1 :" + cropRect.tl().y + " x2 : " + cropRect.br().x + " y2 : " + cropRect.br().y
                        + " mat cols : " + src.cols());

            } else {

                // For 900 columns the strip is x 300..600.
                x1 = src.cols() / 3;
                x2 = src.cols() * 2 / 3;

                cropRect = new Rect(new Point(x1, 0), new Point(x2, src.rows()));

                Log.e(TAG, "no face detected cropRect : " + cropRect.tl().x + " y : " + cropRect.br().x);

            }


            // The strip spans every row, so the output is as tall as the image and three strip
            // widths wide.
            Mat dst = new Mat(cropRect.height, cropRect.width * 3, src.type());


            Mat cropMatOriginal = src.submat(cropRect);

            Rect rect1 = new Rect(new Point(0, 0), new Point(cropRect.width, cropRect.height));
            cropMatOriginal.copyTo(dst.submat(rect1));
            Rect rect2 = new Rect(new Point(cropRect.width, 0), new Point(cropRect.width * 2, cropRect.height));
            cropMatOriginal.copyTo(dst.submat(rect2));
            Rect rect3 = new Rect(new Point(cropRect.width * 2, 0), new Point(cropRect.width * 3, cropRect.height));
            cropMatOriginal.copyTo(dst.submat(rect3));


            bitmapNew = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(dst, bitmapNew);


        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
        return bitmapNew;
    }

    /**
     * Crops a 1/20 inset from every side and places it beside its left-right mirror. That pair
     * shows only through the selected pixels of the m6.png frame, which is scaled to the same
     * size. For example, 1000x800 crops to x 50..950, y 40..760, giving a 900x720 strip and a
     * 1800x720 result.
     */
    public Bitmap applyM6(Bitmap bitmap, Activity activity) {

        Bitmap bitmapNew = null;
        try {
            Mat src = new Mat();
            Utils.bitmapToMat(bitmap, src);

            Rect cropRect;
            double x1, y1, x2, y2;

            x1 = src.cols()/20;
            y1 = src.rows()/20;
            x2 = src.cols()-src.cols()/20;
            y2 = src.rows() -src.rows()/20;
            cropRect = new Rect(new Point(x1, y1), new Point(x2, y2));

            Log.e(TAG, "no face detected cropRect : " + cropRect.tl().x + " y : " + cropRect.br().x);



            Mat dst = new Mat(cropRect.height, cropRect.width * 2, src.type());
            Mat cropMatOriginal = src.submat(cropRect);

            Rect rect1 = new Rect(new Point(0, 0), new Point(cropRect.width, cropRect.height));
            cropMatOriginal.copyTo(dst.submat(rect1));
            Mat flippedMat = new Mat();

            Core.flip(cropMatOriginal, flippedMat, 1);
            Rect rect2 = new Rect(new Point(cropRect.width, 0), new Point(cropRect.width * 2, cropRect.height));
            flippedMat.copyTo(dst.submat(rect2));

            Bitmap frameBitmap = ImageManager.getBitmapFromAsset(activity, "mirror/m6.png");
            Mat maskMat = new Mat();
            Utils.bitmapToMat(frameBitmap, maskMat);

            // The frame is scaled to dst's size so that the mask built from it lines up pixel for
            // pixel with dst in the masked copy below.
            Imgproc.resize(maskMat, maskMat, new Size(dst.width(),dst.height()));

            // Near-black pixels of the frame mark where the mirrored image shows through
            Mat mask = new Mat();
            // maskMat has four channels, and these three-value Scalars carry 0 as their fourth
            // value. A pixel is therefore selected only when R, G and B are each at most 9 and
            // alpha is 0.
            Core.inRange(maskMat, new Scalar(0, 0, 0), new Scalar(9, 9, 9), mask);

            Log.e(TAG,"MASK .." + mask.cols() + " " + mask.rows() + " type " + mask.type() + " channel " + mask.channels());

            // Where the mask is nonzero, mirrored pixels replace the frame's; every other pixel
            // keeps the frame. maskMat then becomes the returned image.
            dst.copyTo(maskMat,mask);


            bitmapNew = Bitmap.createBitmap(maskMat.width(), maskMat.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(maskMat, bitmapNew);


        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
        return bitmapNew;
    }


    /**
     * Rotates image in place by angle degrees counter-clockwise about its centre at scale 1,
     * keeping its size. It returns the same Mat, or null after logging a failure. With 180, each
     * pixel (x, y) maps to (cols-1-x, rows-1-y), so nothing is cut off.
     */
    public Mat rotateMat(Mat image, int angle) {
        try {
            Point pt = new Point((image.cols() - 1) / 2.0, (image.rows() - 1) / 2.0);
            Mat r = Imgproc.getRotationMatrix2D(pt, angle, 1.0);
            Imgproc.warpAffine(image, image, r, image.size());
        } catch (Exception e) {

            Log.e(TAG, Log.getStackTraceString(e));

            return null;
        }
        return image;
    }


    /**
     * Nothing in this class assigns instance, so each call returns a new MirrorEffect. Only the
     * static faceCascade is shared between them.
     */
    public static MirrorEffect instance() {
        return instance != null ? instance : new MirrorEffect();
    }

}
