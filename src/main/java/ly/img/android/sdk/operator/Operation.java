package ly.img.android.sdk.operator;

import android.graphics.Bitmap;

/**
 * One step of an {@link Operator}.
 */
public interface Operation {
    /**
     * @param input the result of the step before, null for the first step
     * @return this step's result, null for none
     */
    Bitmap apply(Operator operator, Bitmap input);
}
