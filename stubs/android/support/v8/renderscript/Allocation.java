// Stand-in for the RenderScript support library's Allocation: it shares the bitmap it was made
// from, as a shared-usage allocation does.
package android.support.v8.renderscript;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Allocation {
    private final Bitmap bitmap;
    private final Type type;

    private Allocation(Bitmap bitmap, Type type) {
        this.bitmap = bitmap;
        this.type = type;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(bitmap, new Type(Element.of(rs, bitmap.getConfig())));
    }

    public Type getType() {
        return type;
    }

    /**
     * Canvas-blends, unlike the library's raw copy.
     */
    public void copyTo(Bitmap target) {
        if (target != bitmap) {
            new Canvas(target).drawBitmap(bitmap, 0, 0, null);
        }
    }
}
