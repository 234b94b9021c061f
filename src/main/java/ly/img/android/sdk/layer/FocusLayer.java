/*
 * Draws the blurred focus preview of the image and, while the focus edit mode is active, lets
 * touch gestures move, rotate and resize the focus area. Settings events either mark the bound
 * operator chain dirty or re-render. The resulting blurred bitmap reaches onDrawLayer and is
 * composited by FocusOperation.renderFocus, using the current focus settings and a paint whose
 * color matrix follows the adjustment events. Gestures record the focus parameters at each
 * checkpoint and add the transform difference on later events, clamping the point to the visible
 * image region. In the UI pass a fading indicator shows the focus area: an oval in radial mode,
 * otherwise two parallel lines with a small circle at the center.
 */
package ly.img.android.sdk.layer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import ly.img.android.sdk.layer.base.OperatorLayer;
import ly.img.android.sdk.models.constant.EditMode;
import ly.img.android.sdk.models.state.ColorAdjustmentSettings;
import ly.img.android.sdk.models.state.FocusSettings;
import ly.img.android.sdk.models.state.layer.FocusLayerSettings;
import ly.img.android.sdk.models.state.manager.OnEvent;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.operator.AdjustOperation;
import ly.img.android.sdk.operator.ColorAdjustmentOperation;
import ly.img.android.sdk.operator.FilterOperation;
import ly.img.android.sdk.operator.FocusOperation;
import ly.img.android.sdk.operator.ImageFullPreviewOperation;
import ly.img.android.sdk.operator.ImageLoadOperation;
import ly.img.android.sdk.operator.Operator;
import ly.img.android.sdk.tools.FocusEditorTool;
import ly.img.android.sdk.utils.TransformedMotionEvent;
import ly.img.sdk.android.events.Events;

/**
 * Layer to render blur on screen
 *
 */
public class FocusLayer extends OperatorLayer {


    /**
     * Delay in milliseconds that the indicator stays fully visible before it starts fading.
     */
    private static final int INDICATOR_SHOW_TIME = 1000;
    /**
     * Duration in milliseconds of the fade from alpha 1 to 0.
     */
    private static final int INDICATOR_FADE_TIME = 500;
    /**
     * Reused for the inner oval of the radial indicator, so onDrawUI does not allocate it on every
     * frame.
     */
    private final RectF focusInnerRect = new RectF();
    private final float density;
    @NonNull
    private final Paint clearPaint;
    @NonNull
    private final Paint linePaint;
    /**
     * Animates from 1 to 0 and writes each value into indicatorAlpha, which onDrawUI reads.
     */
    private final ValueAnimator indicatorAnimation;
    private FocusSettings focusSettings;
    private Rect imageRegion = new Rect();
    /**
     * Focus parameters captured at the last gesture checkpoint. Later move events add the gesture
     * difference to these rather than to the current values.
     */
    private float startFocusRadius = 0f;
    private float startFocusAngle = 0f;
    private float startFocusX = 0f;
    private float startFocusY = 0f;
    /**
     * Current opacity of the indicator, from 0 (hidden, nothing drawn) to 1.
     */
    private float indicatorAlpha = 0f;
    @NonNull
    private Paint imagePaint = new Paint();
    /**
     * Scratch buffers passed to FocusOperation.renderFocus on every draw.
     */
    private FocusOperation.RenderAllocations allocations =
            FocusOperation.generateRenderAllocation();

    /**
     * Default constructor
     *
     * @param context The context of the application
     */
    public FocusLayer(final Context context, FocusLayerSettings editorSettings) {
        super(context);
        imagePaint.setFilterBitmap(true);
        density = getResources().getDisplayMetrics().density;
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setAntiAlias(true);
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The animation is configured once here. showIndicator restarts it, so each release shows
        // the indicator for 1000 ms and then fades it over 500 ms.
        indicatorAnimation = ValueAnimator.ofFloat(1f, 0f);
        indicatorAnimation.setDuration(INDICATOR_FADE_TIME);
        indicatorAnimation.setStartDelay(INDICATOR_SHOW_TIME);
        focusSettings = getStateHandler().getStateModel(FocusSettings.class);


        indicatorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull final ValueAnimator animation) {
                indicatorAlpha = (float) animation.getAnimatedValue();
                postInvalidateUi();
            }
        });

        // setWillNotDraw(false) is needed so the view's own drawing callbacks run. setWillDrawUi
        // enables the onDrawUI pass used for the indicator.
        setBackgroundColor(Color.TRANSPARENT);
        setWillNotDraw(false);
        setWillDrawUi(true);
    }

    /**
     * Listen on settings events to redraw on changes
     */
    @OnEvent({
            Events.EditorLoadSettings_SOURCE_IMAGE_INFO,
            Events.ColorAdjustmentSettings_HIGHLIGHT,
            Events.ColorAdjustmentSettings_CLARITY,
            Events.ColorAdjustmentSettings_SHADOW,
            Events.EditorShowState_PREVIEW_DIRTY,
            Events.FilterSettings_PREVIEW_DIRTY,
            Events.FocusSettings_PREVIEW_DIRTY
    })
    protected void flagAsDirty() {
        // The blur operator is only invalidated while a focus mode is active. With NO_FOCUS,
        // nothing is drawn, so rebuilding would be wasted work.
        if (focusSettings.getFocusMode() != FocusEditorTool.MODE.NO_FOCUS) {
            flagOperatorAsDirty();
        }
    }

    @Override
    public void setImageRect(@NonNull final Rect rect) {
        // Stored as the region that both the focus scale context and renderFocus measure against.
        imageRegion = rect;
        render();
    }

    /**
     * Listen on mode change to show indicators
     */
    @OnEvent(Events.FocusSettings_MODE)
    protected void onFocusModeChanged() {
        // Each switch to an active mode flashes the indicator, letting it fade out on its own.
        if (focusSettings.getFocusMode() != FocusEditorTool.MODE.NO_FOCUS) {
            showIndicator(false);
        }
    }

    /**
     * Show focus indicator
     *
     * @param stay should the indicator stay or fade
     */
    public void showIndicator(final boolean stay) {
        // While stay is true the indicator stays fully opaque until another call. Otherwise the
        // animator is restarted from the beginning with its start delay, so repeated calls reset
        // the 1000 ms hold.
        if (stay) {
            indicatorAnimation.cancel();
            indicatorAlpha = 1;
        } else {
            indicatorAlpha = 1;
            indicatorAnimation.cancel();
            indicatorAnimation.start();
        }

        postInvalidateUi();
    }

    /**
     * Listen on mode changes to redraw
     */
    @OnEvent(Events.FocusSettings_MODE)
    protected void onFocusModeChange() {
        // Shares the mode event with onFocusModeChanged. This handler re-renders for every mode,
        // including NO_FOCUS.
        render();
    }

    /**
     * Listen on mode change settings to disable layer when it is not active
     */
    @OnEvent(Events.EditorShowState_EDIT_MODE)
    protected void onEditorModeChange() {
        // Touch handling and the indicator are tied to the enabled flag, so they only work in the
        // FOCUS edit mode.
        setEnabled(showState.getEditMode() == EditMode.FOCUS);
        postInvalidateUi();
    }

    @Override
    public void onMotionEvent(@NonNull final TransformedMotionEvent event) {
        if (!isEnabled()) {
            return;
        }

        RectF imageCropRegion = showState.getVisibleImageRegion();

        if (focusSettings.getFocusMode() != FocusEditorTool.MODE.NO_FOCUS) {

            // Focus values are read and written through a context scaled to imageRegion, so
            // gesture differences and clamping work in the same coordinates.
            FocusSettings.ScaleContext scaleContext =
                    focusSettings.generateScaledContext(imageRegion);

            // Show indicator
            switch (event.getActionMasked()) {
                // A finger down keeps the indicator at full opacity. Lifting the finger starts the
                // delayed fade.
                case MotionEvent.ACTION_DOWN:
                    showIndicator(true);
                    break;
                case MotionEvent.ACTION_UP:
                    showIndicator(false);
                    break;
                default:
            }

            // At a checkpoint the current values become the new baseline. This happens, for
            // example, when a gesture starts or the number of fingers changes.
            if (event.isCheckpoint()) {
                startFocusRadius = scaleContext.getFocusRadius();
                startFocusAngle = scaleContext.getFocusAngle();
                startFocusX = scaleContext.getFocusX();
                startFocusY = scaleContext.getFocusY();
            } else {
                TransformedMotionEvent.TransformDiff diff = event.getTransformDifference();
                float currentFocusX = startFocusX + diff.xDiff;
                float currentFocusY = startFocusY + diff.yDiff;
                float currentFocusAngle = startFocusAngle + diff.angleDiff;
                // distanceDiff is added to the radius, so spreading two fingers by 40 units grows
                // the radius by 40.
                float currentFocusRadius = startFocusRadius + diff.distanceDiff;

                // Keep the focus point inside the visible image region
                if (imageCropRegion.left > currentFocusX) {
                    startFocusX += imageCropRegion.left - currentFocusX;
                    currentFocusX = imageCropRegion.left;
                }
                if (imageCropRegion.right < currentFocusX) {
                    startFocusX += imageCropRegion.right - currentFocusX;
                    currentFocusX = imageCropRegion.right;
                }
                if (imageCropRegion.top > currentFocusY) {
                    startFocusY += imageCropRegion.top - currentFocusY;
                    currentFocusY = imageCropRegion.top;
                }
                if (imageCropRegion.bottom < currentFocusY) {
                    startFocusY += imageCropRegion.bottom - currentFocusY;
                    currentFocusY = imageCropRegion.bottom;
                }

                scaleContext.setFocusPosition(currentFocusX, currentFocusY, currentFocusAngle,
                        currentFocusRadius);
            }
            // Re-renders after both checkpoints and moves, so a checkpoint frame shows the same
            // state as the last move.
            render();
        }
    }

    /**
     * Render focus filter with current settings
     */
    @Override
    public void onDrawLayer(final Canvas canvas, final Bitmap bluredImage) {
        if (focusSettings.getFocusMode() != FocusEditorTool.MODE.NO_FOCUS) {
            canvas.save();
            // The blurred bitmap is drawn in image coordinates, so the view transformation is
            // applied around the call and restored afterwards.
            canvas.concat(transformation);
            renderFocus(bluredImage, imagePaint, canvas);
            canvas.restore();
        }
    }

    @Override
    public Operator generateOperator(@NonNull StateHandler stateHandler) {
        // Operations are bound in this order: load, filter, focus, adjust and full preview. The
        // focus blur therefore works on the filtered image.
        Operator blurOperator = new Operator(stateHandler, true);
        blurOperator.bindOperation(new ImageLoadOperation(), new FilterOperation(),
                new FocusOperation(), new AdjustOperation(), new ImageFullPreviewOperation());
        return blurOperator;
    }

    private void renderFocus(@NonNull final Bitmap blurBitmap,
                             final Paint imagePaint,
                             @NonNull final Canvas canvas) {
        // imageRegion is passed as both source and destination region, so the preview blur is laid
        // out in the same rectangle the focus context is scaled to.
        FocusOperation.renderFocus(focusSettings, blurBitmap, canvas, imageRegion,
                imageRegion, imagePaint, allocations);
    }

    @Override
    public RectF getLimitedRenderRegion() {
        // Returns null in TRANSFORM mode and the visible image region otherwise.
        return showState.getEditMode() == EditMode.TRANSFORM
                ? null
                : showState.getVisibleImageRegion();
    }

    @Override
    public void onDrawUI(@NonNull final Canvas canvas) {
        // Nothing is drawn when the layer is disabled or no focus mode is set. An alpha of 0 also
        // skips all indicator drawing.
        if (!isEnabled() || focusSettings.getFocusMode().equals(FocusEditorTool.MODE.NO_FOCUS)) {
            return;
        }
        FocusSettings.ScaleContext scaleContext =
                focusSettings.generateScaledContext(imageRegion);
        if (indicatorAlpha > 0) {
            // Stroke width is 2 dp scaled by display density. Alpha maps 0 to 1 onto 0 to 255, so
            // 0.5 becomes Math.round(127.5), which is 128.
            linePaint.setStrokeWidth(density * 2);
            linePaint.setAlpha(Math.round(indicatorAlpha * 255));

            if (focusSettings.getFocusMode().equals(FocusEditorTool.MODE.RADIAL)) {
                float currentFocusX = scaleContext.getFocusX();
                float currentFocusY = scaleContext.getFocusY();
                float focusFieldRadius = scaleContext.getFocusRadius();

                RectF focusRect = new RectF();

                // The square around the focus circle is built in image coordinates and mapped to
                // view coordinates. The oval drawn inside it is two-thirds of that size around the
                // same center.
                focusRect.set(
                        currentFocusX - focusFieldRadius,
                        currentFocusY - focusFieldRadius,
                        currentFocusX + focusFieldRadius,
                        currentFocusY + focusFieldRadius
                );
                transformation.mapRect(focusRect);
                focusInnerRect.set(
                        focusRect.centerX() - focusRect.width() * 0.6666666666f / 2,
                        focusRect.centerY() - focusRect.height() * 0.6666666666f / 2,
                        focusRect.centerX() + focusRect.width() * 0.6666666666f / 2,
                        focusRect.centerY() + focusRect.height() * 0.6666666666f / 2
                );

                canvas.drawOval(
                        focusInnerRect,
                        linePaint
                );

            } else {
                float[] currentFocusCenter = new float[]{
                        scaleContext.getFocusX(),
                        scaleContext.getFocusY()
                };

                float currentFocusAngle = scaleContext.getFocusAngle();
                float focusFieldRadius = scaleContext.getFocusRadius();
                // Each line runs 5 times the larger view dimension to either side of the center,
                // so it spans the whole view at any angle.
                float length = Math.max(getWidth(), getHeight());

                Matrix tmpM = new Matrix();

                // Endpoints for the two lines lie two-thirds of the radius above and below the
                // center. They pass through FocusOperation.translatePoints with the center and
                // focus angle, then through the view transformation.
                float[] positions = FocusOperation.translatePoints(
                        tmpM,
                        currentFocusCenter[0],
                        currentFocusCenter[1],
                        currentFocusAngle,
                        new float[]{
                                currentFocusCenter[0] - length * 5,
                                currentFocusCenter[1] - focusFieldRadius * 0.6666666666f,
                                currentFocusCenter[0] + length * 5,
                                currentFocusCenter[1] - focusFieldRadius * 0.6666666666f,
                                currentFocusCenter[0] - length * 5,
                                currentFocusCenter[1] + focusFieldRadius * 0.6666666666f,
                                currentFocusCenter[0] + length * 5,
                                currentFocusCenter[1] + focusFieldRadius * 0.6666666666f
                        }
                );
                transformation.mapPoints(positions);

                canvas.drawLine(positions[0], positions[1], positions[2], positions[3], linePaint);
                canvas.drawLine(positions[4], positions[5], positions[6], positions[7], linePaint);

                // The center is mapped separately so the circle marking it can be drawn in view
                // pixels. Its radius is 20 px and is not scaled by density.
                transformation.mapPoints(currentFocusCenter);
                RectF mid = new RectF(
                        currentFocusCenter[0] - 20,
                        currentFocusCenter[1] - 20,
                        currentFocusCenter[0] + 20,
                        currentFocusCenter[1] + 20
                );
                canvas.drawOval(mid, linePaint);
            }
        }
    }

    /**
     * Redraw on Adjustment events
     */
    @OnEvent({
            Events.ColorAdjustmentSettings_CONTRAST,
            Events.ColorAdjustmentSettings_EXPOSURE,
            Events.ColorAdjustmentSettings_BRIGHTNESS,
            Events.ColorAdjustmentSettings_SATURATION
    })
    protected void refreshPaint(final ColorAdjustmentSettings colorAdjustmentSettings) {
        // Updates the color matrix on the paint used for the blurred image, then re-renders so
        // brightness, contrast, exposure and saturation changes show in the preview.
        ColorAdjustmentOperation.changePaintColorMatrix(imagePaint, colorAdjustmentSettings);
        render();
    }

    @Override
    public boolean equals(final Object obj) {
        // Any two FocusLayer instances compare equal, whatever their state.
        return obj != null && getClass() == obj.getClass();
    }
}
