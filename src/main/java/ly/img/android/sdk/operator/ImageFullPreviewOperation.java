/*
 * Makes the pixels outside the operator's world region transparent; a null region returns the
 * input as it is.
 */
package ly.img.android.sdk.operator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import ly.img.android.sdk.models.state.EditorShowState;

/**
 * The last step: clears what lies outside the operator's region.
 */
public class ImageFullPreviewOperation implements Operation {
    @Override
    public Bitmap apply(Operator operator, Bitmap input) {
        RectF region = operator.getRegion();
        if (region == null) {
            return input;
        }
        // A mutable input is cleared in place; an immutable one is copied first.
        Bitmap output = input.isMutable() ? input : input.copy(Bitmap.Config.ARGB_8888, true);
        Matrix worldToBitmap = new Matrix();
        // Stretches the world image rect onto the bitmap. With an image rect of 0,0,2000,1000 and
        // a 500x250 bitmap, the region 400,200,1200,600 becomes 100,50,300,150.
        worldToBitmap.setRectToRect(
                new RectF(operator.getStateHandler().getStateModel(EditorShowState.class).getImageRect()),
                new RectF(0, 0, output.getWidth(), output.getHeight()),
                Matrix.ScaleToFit.FILL);
        RectF bitmapRegion = new RectF(region);
        worldToBitmap.mapRect(bitmapRegion);
        Canvas canvas = new Canvas(output);
        canvas.clipOutRect(bitmapRegion);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        return output;
    }
}
