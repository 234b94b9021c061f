package ly.img.android.sdk.operator;

import android.graphics.Bitmap;
import android.graphics.RectF;

import ly.img.android.sdk.models.state.manager.StateHandler;

/**
 * Renders an image through a chain of operations.
 */
public class Operator {
    private final StateHandler stateHandler;
    private final boolean preview;
    /**
     * With no bound operations, render returns null.
     */
    private Operation[] operations = new Operation[0];
    private RectF region;

    public Operator(StateHandler stateHandler, boolean preview) {
        this.stateHandler = stateHandler;
        this.preview = preview;
    }

    /**
     * The array is kept as given. Its order is the render order.
     */
    public void bindOperation(Operation... operations) {
        this.operations = operations;
    }

    /**
     * @param region the region (world coordinates) to render, null for all
     * @return the result, null when a step has none
     */
    public synchronized Bitmap render(RectF region) {
        this.region = region;
        Bitmap bitmap = null;
        for (Operation operation : operations) {
            bitmap = operation.apply(this, bitmap);
            // A step returning null stops the chain, and render returns null.
            if (bitmap == null) {
                break;
            }
        }
        return bitmap;
    }

    public StateHandler getStateHandler() {
        return stateHandler;
    }

    public boolean isPreview() {
        return preview;
    }

    public RectF getRegion() {
        return region;
    }
}
