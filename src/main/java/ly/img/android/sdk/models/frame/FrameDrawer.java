package ly.img.android.sdk.models.frame;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import ly.img.android.sdk.brush.BitmapLayer;
import ly.img.android.sdk.models.chunk.MultiRect;
import ly.img.android.sdk.models.config.interfaces.FrameConfigInterface;

/**
 * Draws the art of a frame over an image.
 */
public class FrameDrawer {

    public static void draw(FrameConfigInterface config, BitmapLayer layer, Rect target, float scale) {
        // Here the canvas holds target itself, so target is both the image and the slice.
        draw(config, layer.getCanvas(), target, new RectF(target), scale);
    }

    /**
     * @param pixelRect  the image, in the pixels the frame is drawn in
     * @param targetRect the slice the canvas holds, in the same pixels
     * @param scale      the size of the frame's art against pixelRect
     */
    public static void draw(FrameConfigInterface config, Canvas canvas, Rect pixelRect, RectF targetRect, float scale) {
        Drawable drawable = config.getFrameDecoder().getDrawable();
        // Scaled about the centre. Example: 0,0,1080,720 at scale 1.1 gives 1188x792, overhanging
        // 54 and 36 on each side.
        MultiRect bounds = new MultiRect(new RectF(pixelRect));
        bounds.scaleCentered(scale);
        drawable.setBounds(bounds.getRounded());
        canvas.save();
        // Shifts pixel coordinates so the slice's top-left lands at the canvas origin. save and
        // restore keep the caller's canvas state.
        canvas.translate(-targetRect.left, -targetRect.top);
        drawable.draw(canvas);
        canvas.restore();
    }
}
