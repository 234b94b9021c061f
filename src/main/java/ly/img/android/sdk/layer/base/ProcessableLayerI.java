package ly.img.android.sdk.layer.base;

import android.graphics.Canvas;
import android.graphics.Rect;

import ly.img.android.sdk.models.chunk.Transformation;

/**
 * A layer that draws itself into the exported image.
 */
public interface ProcessableLayerI {
    /**
     * Draws the layer over pixelRect, the whole result, into a canvas that holds targetRect.
     */
    void renderResultSlice(Canvas canvas, Rect pixelRect, Rect targetRect, Transformation transformation);

    Rect getResultRect(Rect pixelRect, float scale);

    boolean needFullImageRegion();
}
