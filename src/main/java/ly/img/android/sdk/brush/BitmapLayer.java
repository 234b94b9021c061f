package ly.img.android.sdk.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * A bitmap with a back buffer: drawing between {@link #startBuffer()} and {@link #stopBuffer()}
 * goes to the back bitmap, which is shown when it is done.
 */
public class BitmapLayer {
    /**
     * bitmap is the one shown. buffer is drawn into between startBuffer and stopBuffer. Both
     * always have the same size and config.
     */
    private Bitmap bitmap;
    private Bitmap buffer;
    private final Canvas canvas;

    public BitmapLayer(int width, int height, Bitmap.Config config) {
        bitmap = Bitmap.createBitmap(width, height, config);
        buffer = Bitmap.createBitmap(width, height, config);
        canvas = new Canvas(bitmap);
    }

    public boolean matchSize(int width, int height) {
        return bitmap.getWidth() == width && bitmap.getHeight() == height;
    }

    public BitmapLayer clear() {
        bitmap.eraseColor(Color.TRANSPARENT);
        return this;
    }

    public void startBuffer() {
        // The back bitmap still holds the picture before last, so it is erased first.
        buffer.eraseColor(Color.TRANSPARENT);
        canvas.setBitmap(buffer);
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public synchronized void stopBuffer() {
        // Synchronized with getBitmap, so a reader gets either the old front bitmap or the new
        // one.
        Bitmap shown = bitmap;
        bitmap = buffer;
        buffer = shown;
        canvas.setBitmap(bitmap);
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }
}
