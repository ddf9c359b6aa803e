/*
 * Runs MainActivity through StartApp.show on a PNG written from a synthetic gradient, then checks
 * each effect's output size and sampled pixels. assertNear compares resampled pixels with a small
 * tolerance, and assertEquals compares pixels copied unchanged.
 */
package com.iv.photo.mirror.free;

import static com.iv.photo.mirror.free.StartApp.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MirrorEffectTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The in-memory photo supplies expected pixels, and photoFile is what the activity opens.
     */
    private Bitmap photo;
    private File photoFile;

    /** A 90x60 gradient: red grows with x, green with y. */
    @Before
    public void writePhoto() throws IOException {
        photo = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 90; x++) {
                // Red reaches 178 at x=89 and green 236 at y=59, so no channel leaves 0..255. Blue
                // is constant, so only red and green locate a pixel.
                photo.setPixel(x, y, Color.rgb(x * 2, y * 4, 100));
            }
        }
        photoFile = write(photo);
    }

    private File write(Bitmap bitmap) throws IOException {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so decoded pixels equal the setPixel values and exact comparisons
            // hold.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void assertNear(int expected, int actual) {
        // A difference of 8 is 4 columns of red or 2 rows of green; blue and alpha are ignored.
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= 8
                        && Math.abs(Color.green(expected) - Color.green(actual)) <= 8);
    }

    @Test
    public void leftRightPutsTheMirrorBesideThePhoto() {
        Bitmap left = show(photoFile, "LR", 1);
        assertEquals(180, left.getWidth());
        assertEquals(60, left.getHeight());
        assertEquals(photo.getPixel(0, 20), left.getPixel(0, 20));
        // Column 179 of the 180-wide output equals photo column 0, so with side 1 the mirror sits
        // to the right.
        assertEquals(photo.getPixel(0, 20), left.getPixel(179, 20));
        assertEquals(photo.getPixel(89, 20), left.getPixel(89, 20));

        Bitmap right = show(photoFile, "LR", 2);
        // With side 2 the mirror comes first: output column 0 is photo column 89 and column 90 is
        // photo column 0.
        assertEquals(photo.getPixel(89, 20), right.getPixel(0, 20));
        assertEquals(photo.getPixel(0, 20), right.getPixel(90, 20));
    }

    @Test
    public void m4WithSideTurnsTheMirrorForOtherSides() {
        Bitmap shown = show(photoFile, "M4", 2);
        assertEquals(180, shown.getWidth());
        assertEquals(60, shown.getHeight());
        // A horizontal flip turned 180 degrees is the photo upside down.
        assertNear(photo.getPixel(20, 50), shown.getPixel(20, 10));
        assertNear(photo.getPixel(70, 15), shown.getPixel(70, 45));
        // Column 120 equals photo column 30 exactly, so the right half is the photo unchanged at
        // offset 90.
        assertEquals(photo.getPixel(30, 10), shown.getPixel(120, 10));
    }

    @Test
    public void m3TilesTheHalfSizePhotoFourTimes() {
        Bitmap shown = show(photoFile, "M3", null);
        assertEquals(90, shown.getWidth());
        assertEquals(60, shown.getHeight());
        // Four 45x30 tiles fill 90x60, so a tile pixel shows the photo at doubled coordinates,
        // here (40,20).
        assertNear(photo.getPixel(40, 20), shown.getPixel(20, 10));
        // Offsets of 45 and 30 reach the same spot in the other three tiles, which must match
        // exactly.
        assertEquals(shown.getPixel(20, 10), shown.getPixel(65, 10));
        assertEquals(shown.getPixel(20, 10), shown.getPixel(20, 40));
        assertEquals(shown.getPixel(20, 10), shown.getPixel(65, 40));
    }

    @Test
    public void m4StacksTheHalfSizePhotoAboveItsFlip() {
        Bitmap shown = show(photoFile, "M4", null);
        assertEquals(45, shown.getWidth());
        assertEquals(60, shown.getHeight());
        assertNear(photo.getPixel(20, 10), shown.getPixel(10, 5));
        // Row 35 is row 5 of the lower, flipped tile, which lies near photo row 50.
        assertNear(photo.getPixel(20, 50), shown.getPixel(10, 35));
    }

    @Test
    public void m5RepeatsAStripRoundTheFaceOrTheMiddleThird() throws IOException {
        File messi = new File("src/test/resources/messi5.jpg");
        Bitmap face = show(messi, "M5", null);
        assertEquals(342, face.getHeight());
        // 579 in a trial build; the middle third would give 549.
        assertEquals(579, face.getWidth(), 12);
        assertEquals(0, face.getWidth() % 3);
        int strip = face.getWidth() / 3;
        // The width is three equal strips, so shifting by one strip must give the same pixel.
        assertEquals(face.getPixel(5, 100), face.getPixel(strip + 5, 100));
        assertEquals(face.getPixel(5, 100), face.getPixel(2 * strip + 5, 100));

        Bitmap noFace = show(photoFile, "M5", null);
        // The gradient has no face, so the middle third, columns 30 to 59, is repeated three times
        // to give 90 columns.
        assertEquals(90, noFace.getWidth());
        assertEquals(60, noFace.getHeight());
        assertEquals(photo.getPixel(30, 20), noFace.getPixel(0, 20));
        assertEquals(photo.getPixel(59, 20), noFace.getPixel(89, 20));
    }

    @Test
    public void m6SetsTheMirroredPhotoInTheFrame() {
        Bitmap shown = show(photoFile, "M6", null);
        assertEquals(164, shown.getWidth());
        assertEquals(54, shown.getHeight());
        assertEquals(Color.rgb(40, 90, 200), shown.getPixel(0, 0));
        assertEquals(Color.rgb(40, 90, 200), shown.getPixel(163, 53));
        // The photo appears at both (40,27) and (123,27), columns that sum to 163, one less than
        // the width.
        assertEquals(photo.getPixel(44, 30), shown.getPixel(40, 27));
        assertEquals(photo.getPixel(44, 30), shown.getPixel(123, 27));
    }

    @Test
    public void aMissingPhotoOrOneTooSmallToHalfShowsNoImage() throws IOException {
        File tiny = write(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // A 1x1 photo cannot be halved, so M3 gives null and the view has no drawable.
        assertNull(show(tiny, "M3", null));
        // Opening a missing file throws an IOException, so onCreate returns before any image is
        // set.
        assertNull(show(new File(folder.getRoot(), "missing.jpg"), "M3", null));
    }

    @Test
    public void sessionRecyclesTheBitmapItHeldBefore() {
        Bitmap first = show(photoFile, "LR", 1);
        show(photoFile, "M3", null);
        // show returns the displayed bitmap itself, so the earlier run's bitmap can be checked
        // once the next run replaces it.
        assertTrue(first.isRecycled());
    }
}
