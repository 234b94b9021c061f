package ly.img.android.sdk.operator;

import android.graphics.Bitmap;

/**
 * The slot of the filter step; no filter is part of this code, so the image is passed on.
 */
public class FilterOperation implements Operation {
    @Override
    public Bitmap apply(Operator operator, Bitmap input) {
        // Returns the input, so the chain goes on with the bitmap of the step before.
        return input;
    }
}
