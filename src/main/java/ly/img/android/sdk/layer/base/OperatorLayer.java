/*
 * Draws a bitmap that a subclass-supplied operator renders on a worker group named after this
 * instance. flagOperatorAsDirty queues a render of getLimitedRenderRegion under that group, keeps
 * the result in a volatile field, and posts a redraw. onDrawLayer hands the stored bitmap to the
 * two-argument onDrawLayer only after a result exists, so nothing is drawn before the first render
 * finishes.
 */
package ly.img.android.sdk.layer.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.operator.Operator;
import ly.img.android.sdk.utils.ThreadUtils;

/**
 * A layer that draws the result of an operator, which it renders on a worker.
 */
public abstract class OperatorLayer extends CanvasLayer {
    private final String workerGroup = "Operator" + System.identityHashCode(this);
    private final Operator operator;
    private volatile Bitmap result;

    public OperatorLayer(Context context) {
        super(context);
        // Called from the constructor, so a subclass override runs before that subclass's own
        // field initialisers.
        operator = generateOperator(getStateHandler());
    }

    public abstract Operator generateOperator(StateHandler stateHandler);

    /**
     * @return the region (world coordinates) the operator renders, null for all of it
     */
    public RectF getLimitedRenderRegion() {
        return null;
    }

    public void flagOperatorAsDirty() {
        ThreadUtils.replaceTaskOnWorkerGroup(workerGroup, ThreadUtils.PRIORITY.NORM_PRIORITY,
                new ThreadUtils.WorkerThreadRunnable() {
                    @Override
                    public void run() {
                        result = operator.render(getLimitedRenderRegion());
                        render();
                    }
                });
    }

    @Override
    public void onDrawLayer(Canvas canvas) {
        // Reads the field into a local once, so the null check and the draw use the same bitmap
        // even if a worker stores a new one in between.
        Bitmap result = this.result;
        if (result != null) {
            onDrawLayer(canvas, result);
        }
    }

    public abstract void onDrawLayer(Canvas canvas, Bitmap result);
}
