package ly.img.android.sdk.models.chunk;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A Matrix that can also map a rect back while keeping it centred.
 */
public class Transformation extends Matrix {

    /**
     * Maps the rect back through this matrix about its own centre, then trims it around that
     * centre to the aspect.
     */
    public void reverseMapRect(RectF rect, float aspect) {
        // The centre is taken before mapping, so the result stays centred where the input was.
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        Matrix inverse = new Matrix();
        invert(inverse);
        inverse.mapRect(rect);
        float width = rect.width();
        float height = rect.height();
        // Keeps the largest rect of the aspect that fits. Example: the inverse maps 100x100 to
        // 50x50, and aspect 2 makes it 50x25.
        if (width / height > aspect) {
            width = height * aspect;
        } else {
            height = width / aspect;
        }
        rect.set(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
    }
}
