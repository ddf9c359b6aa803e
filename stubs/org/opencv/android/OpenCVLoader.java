// Stand-in for OpenCV's Android loader: loads the desktop natives of org.openpnp:opencv instead.
package org.opencv.android;

public class OpenCVLoader {

    public static boolean initDebug() {
        nu.pattern.OpenCV.loadLocally();
        return true;
    }
}
