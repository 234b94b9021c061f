/*
 * apply blurs a whole image by shrinking and enlarging it. renderFocus draws such a blur over a
 * canvas and cuts a gradient mask out of it, so the image below shows clear at the focus. The mask
 * is placed in src coordinates and mapped onto dst, and a RenderAllocations object carries the
 * paint, matrix and rect reused between calls.
 */
package ly.img.android.sdk.operator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import ly.img.android.sdk.models.state.FocusSettings;
import ly.img.android.sdk.tools.FocusEditorTool;

/**
 * Blurs the image; {@link #renderFocus} draws the blur, clear at the focus.
 */
public class FocusOperation implements Operation {
    private static final int BLUR_DOWN_SCALE = 16;
    // The focus is clear up to two thirds of the radius and fully blurred from the radius on.
    private static final int[] RADIAL_COLORS = {Color.BLACK, Color.BLACK, Color.TRANSPARENT};
    /**
     * Mask alpha: opaque cuts the blur away and transparent keeps it.
     */
    private static final float[] RADIAL_STOPS = {0f, 2f / 3f, 1f};
    private static final int[] LINEAR_COLORS = {Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT};
    /**
     * The band spans y minus radius to y plus radius, so 1/6 and 5/6 fall two thirds of the radius
     * from the focus, as in the radial mask.
     */
    private static final float[] LINEAR_STOPS = {0f, 1f / 6f, 5f / 6f, 1f};

    /**
     * What renderFocus reuses from call to call.
     */
    public static class RenderAllocations {
        private final Matrix matrix = new Matrix();
        private final Paint maskPaint = new Paint();
        private final RectF rect = new RectF();

        /**
         * Private, so outside code gets instances from generateRenderAllocation; DST_OUT makes the
         * mask erase the blur where the mask is opaque.
         */
        private RenderAllocations() {
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
    }

    public static RenderAllocations generateRenderAllocation() {
        return new RenderAllocations();
    }

    @Override
    public Bitmap apply(Operator operator, Bitmap input) {
        // Integer division floored at one pixel: 1000x600 goes through 62x37 and back to 1000x600.
        Bitmap small = Bitmap.createScaledBitmap(input,
                Math.max(1, input.getWidth() / BLUR_DOWN_SCALE),
                Math.max(1, input.getHeight() / BLUR_DOWN_SCALE), true);
        return Bitmap.createScaledBitmap(small, input.getWidth(), input.getHeight(), true);
    }

    /**
     * Draws the blur into dst, clear at the focus (measured in src) and fading to full blur.
     */
    public static void renderFocus(FocusSettings settings, Bitmap blur, Canvas canvas, Rect src, Rect dst,
                                   Paint paint, RenderAllocations allocations) {
        FocusSettings.ScaleContext focus = settings.generateScaledContext(src);
        float x = focus.getFocusX();
        float y = focus.getFocusY();
        // RadialGradient rejects a radius that is not positive, so the radius is kept at one or
        // more.
        float radius = Math.max(focus.getFocusRadius(), 1f);
        Shader mask;
        if (settings.getFocusMode() == FocusEditorTool.MODE.RADIAL) {
            mask = new RadialGradient(x, y, radius, RADIAL_COLORS, RADIAL_STOPS, Shader.TileMode.CLAMP);
            // The reset drops any rotation left by an earlier linear call. Any mode other than
            // RADIAL takes the linear branch.
            allocations.matrix.reset();
        } else {
            mask = new LinearGradient(x, y - radius, x, y + radius, LINEAR_COLORS, LINEAR_STOPS,
                    Shader.TileMode.CLAMP);
            allocations.matrix.setRotate(focus.getFocusAngle(), x, y);
        }
        allocations.rect.set(src);
        Matrix srcToDst = new Matrix();
        srcToDst.setRectToRect(allocations.rect, new RectF(dst), Matrix.ScaleToFit.FILL);
        // postConcat applies the src-to-dst mapping after the rotation, so the mask lines up with
        // the blur drawn into dst.
        allocations.matrix.postConcat(srcToDst);
        mask.setLocalMatrix(allocations.matrix);
        allocations.maskPaint.setShader(mask);

        allocations.rect.set(dst);
        // The layer confines the DST_OUT cut to the blur; without it the mask would also erase
        // what is already on the canvas.
        canvas.saveLayer(allocations.rect, null);
        canvas.drawBitmap(blur, null, dst, paint);
        canvas.drawRect(allocations.rect, allocations.maskPaint);
        canvas.restore();
    }

    /**
     * @return the points, rotated by angle degrees about (centerX, centerY)
     */
    public static float[] translatePoints(Matrix matrix, float centerX, float centerY, float angle, float[] points) {
        // Overwrites the matrix and maps the array in place; rotating (1,0) by 90 about (0,0)
        // gives (0,1).
        matrix.setRotate(angle, centerX, centerY);
        matrix.mapPoints(points);
        return points;
    }
}
