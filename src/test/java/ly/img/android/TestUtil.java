/*
 * Robolectric helpers shared by the tests. They start an activity with the SDK initialised, put a
 * view on screen, write a solid-colour PNG to a temp file, render a view into a bitmap, poll until
 * that render matches a condition, and dispatch touch events. show and await both idle the main
 * looper, so work posted to the main thread runs before the test reads the view.
 */
package ly.img.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Predicate;

public class TestUtil {

    /** A started activity, with the SDK initialised. */
    public static Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PESDK.init(activity.getApplication());
        return activity;
    }

    public static void show(Activity activity, View view) {
        activity.setContentView(view);
        // Idling the main looper runs what setting the content posted to the main thread before
        // the test goes on, so the view is ready to be drawn or touched.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a lossless PNG filled with one ARGB colour to a new temp file and returns its file
     * URI; nothing here deletes the file.
     */
    public static Uri png(int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    public static Bitmap draw(View view) {
        // Bitmap.createBitmap throws on a zero width or height, so the view must already have a
        // size when this is called.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Lets the workers and the main thread run until the view draws what the test waits for. */
    public static Bitmap await(View view, Predicate<Bitmap> drawn) throws InterruptedException {
        // 300 rounds with a 10 ms sleep each give roughly three seconds, plus drawing time, before
        // the assertion error.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap bitmap = draw(view);
            if (drawn.test(bitmap)) {
                return bitmap;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not drawn in time");
    }

    public static void touch(View view, int action, float... xy) {
        // xy holds one x,y pair per pointer, so four floats make two pointers; an odd trailing
        // value is left out by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointer ids come from the two-entry array, so the first pointer gets id 0 and a second
        // gets id 1; both times, meta state, device, edge flags, source and flags are 0, and both
        // precisions are 1.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, new int[]{0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
    }
}
