/*
 * Base for views that draw part of the editor over the stage. Each layer takes the state handler
 * of its context, reports its own size as the stage to EditorShowState, and is registered for
 * events only while attached, so @OnEvent methods such as onImageRectChanged run only in that
 * window. onDraw copies the current world-to-screen transformation before calling onDrawLayer, and
 * onDrawUI if that is switched on. Touches are mapped back to world coordinates through the
 * inverse matrix and passed to onMotionEvent.
 */
package ly.img.android.sdk.layer.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import ly.img.android.sdk.models.chunk.Transformation;
import ly.img.android.sdk.models.state.EditorShowState;
import ly.img.android.sdk.models.state.manager.OnEvent;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.utils.ThreadUtils;
import ly.img.android.sdk.utils.TransformedMotionEvent;
import ly.img.sdk.android.events.Events;

/**
 * A view that draws a part of the editor over the stage, in world coordinates mapped by the show
 * state's transformation. It gets the events of its context's state handler while attached.
 */
public abstract class CanvasLayer extends View {
    protected final EditorShowState showState;
    protected final Rect stage = new Rect();
    protected final float uiDensity;
    /**
     * Replaced by a new copy on each draw, so subclasses read the matrix that belongs to the frame
     * being drawn.
     */
    protected Transformation transformation = new Transformation();
    private final StateHandler stateHandler;
    /**
     * Off by default, so onDrawUI is skipped until setWillDrawUi(true) is called.
     */
    private boolean willDrawUi = false;

    public CanvasLayer(Context context) {
        super(context);
        stateHandler = StateHandler.findInViewContext(context);
        showState = stateHandler.getStateModel(EditorShowState.class);
        uiDensity = getResources().getDisplayMetrics().density;
    }

    public StateHandler getStateHandler() {
        return stateHandler;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        stateHandler.registerEventListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the view is torn down, so no events reach a detached layer.
        stateHandler.unregisterEventListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Every layer reports its size. updateImageRect only sends events when the fitted rect
        // changes, so sibling layers that report the same size add no events.
        stage.set(0, 0, width, height);
        showState.setStage(stage);
    }

    @OnEvent(Events.EditorShowState_IMAGE_RECT)
    protected void onImageRectChanged(EditorShowState editorShowState) {
        setImageRect(editorShowState.getImageRect());
    }

    public abstract void setImageRect(Rect rect);

    public abstract void onDrawLayer(Canvas canvas);

    public void onDrawUI(Canvas canvas) {
    }

    public void setWillDrawUi(boolean willDrawUi) {
        this.willDrawUi = willDrawUi;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // getTransformation returns a copy taken under a lock, so a concurrent setTransformation
        // cannot change the matrix halfway through this draw.
        transformation = showState.getTransformation();
        onDrawLayer(canvas);
        if (willDrawUi) {
            onDrawUI(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Builds the screen-to-world matrix by inverting a fresh copy of the current
        // transformation.
        Matrix screenToWorld = new Matrix();
        showState.getTransformation().invert(screenToWorld);
        onMotionEvent(new TransformedMotionEvent(event, screenToWorld));
        // Consumes every event while the view is enabled, even when onMotionEvent does nothing
        // with it.
        return true;
    }

    public void onMotionEvent(TransformedMotionEvent event) {
    }

    /**
     * postInvalidate can be called off the main thread, so a worker can use this to request a
     * redraw.
     */
    public void render() {
        postInvalidate();
    }

    public void postInvalidateUi() {
        postInvalidate();
    }

    public void runOnUi(ThreadUtils.MainThreadRunnable runnable) {
        ThreadUtils.runOnMainThread(runnable);
    }
}
