/*
 * Sets on the paint a colour filter built from ColorAdjustmentSettings, replacing its previous
 * filter. postConcat runs each stage after the one before: contrast and brightness first, then
 * saturation, then exposure.
 */
package ly.img.android.sdk.operator;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import ly.img.android.sdk.models.state.ColorAdjustmentSettings;

/**
 * Brightness, contrast, saturation and exposure as a colour matrix.
 */
public class ColorAdjustmentOperation {

    public static void changePaintColorMatrix(Paint paint, ColorAdjustmentSettings settings) {
        float contrast = 1 + settings.getContrast();
        // Contrast pivots on 128. With contrast 0.5, c is 1.5 and shift is -64, so 128 stays 128
        // and 200 becomes 236; brightness 0.1 adds 25.5.
        float shift = (1 - contrast) * 128 + settings.getBrightness() * 255;
        ColorMatrix matrix = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, shift,
                0, contrast, 0, 0, shift,
                0, 0, contrast, 0, shift,
                0, 0, 0, 1, 0
        });
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(1 + settings.getSaturation());
        matrix.postConcat(saturation);
        // Exposure is in stops: 1 doubles each colour channel and -1 halves it.
        float exposure = (float) Math.pow(2, settings.getExposure());
        ColorMatrix scale = new ColorMatrix();
        scale.setScale(exposure, exposure, exposure, 1);
        matrix.postConcat(scale);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
