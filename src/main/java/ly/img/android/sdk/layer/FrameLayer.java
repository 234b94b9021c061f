/*
 * Renders the selected frame over the cropped image region and, in FRAME edit mode, lets pinch and
 * drag gestures move and scale the crop rectangle held in the shared TransformSettings. Frame
 * bitmaps are built in a worker task and handed back to the UI thread, with a fade-in when the
 * frame config changes. The last loaded config is kept so renderResultSlice can redraw the frame
 * directly into the output. Crop, aspect, image-rect and frame-setting events trigger a re-render
 * or a reload. The constructor calls initStateHandler, which fetches both settings models before
 * any event or gesture needs them.
 */
package ly.img.android.sdk.layer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import ly.img.android.sdk.brush.BitmapLayer;
import ly.img.android.sdk.layer.base.CanvasLayer;
import ly.img.android.sdk.layer.base.ProcessableLayerI;
import ly.img.android.sdk.models.chunk.MultiRect;
import ly.img.android.sdk.models.chunk.Transformation;
import ly.img.android.sdk.models.config.interfaces.FrameConfigInterface;
import ly.img.android.sdk.models.constant.EditMode;
import ly.img.android.sdk.models.constant.RectEdge;
import ly.img.android.sdk.models.frame.FrameDrawer;
import ly.img.android.sdk.models.state.EditorShowState;
import ly.img.android.sdk.models.state.FrameSettings;
import ly.img.android.sdk.models.state.TransformSettings;
import ly.img.android.sdk.models.state.manager.MainThreadEventCall;
import ly.img.android.sdk.models.state.manager.OnEvent;
import ly.img.android.sdk.utils.ThreadUtils;
import ly.img.android.sdk.utils.TransformedMotionEvent;
import ly.img.sdk.android.events.Events;

public class FrameLayer extends CanvasLayer implements ProcessableLayerI {

    /**
     * Given in dp. getFitRect multiplies it by uiDensity before use.
     */
    private static final float MIN_CROP_RECT_SIZE = 40;// Must always set in DP
    private FrameSettings settings;
    private TransformSettings transformSettings;

    private Rect imageRect = new Rect();
    private BitmapLayer frameBitmap;
    private float startX;
    private float startY;
    /**
     * Copy of the crop rectangle at the last checkpoint. Each gesture update rebuilds the
     * rectangle from this copy instead of from the previous update.
     */
    private MultiRect startCropRect;

    public FrameLayer(Context context) {
        super(context);
        setWillNotDraw(false);
        // Disabled until the edit mode switches to FRAME, so gestures are ignored outside the
        // frame tool.
        setEnabled(false);
        initStateHandler();
    }

    protected Animator createFrameInAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();

        // Fades alpha from its current value to 1 over 300 ms. reloadFrame sets alpha to 0 first,
        // so the new frame fades in from hidden.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 1)
        );
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @MainThreadEventCall
    @OnEvent(Events.EditorShowState_EDIT_MODE)
    @MainThread
    public void onMenuStateChanged() {
        setEnabled(showState.getEditMode() == EditMode.FRAME);
    }

    @Override
    public void onMotionEvent(@NonNull TransformedMotionEvent event) {
        super.onMotionEvent(event);
        if (!isEnabled()) {
            return;
        }
        MultiRect currentCropRect = getCropRect();

        // On release the view animates to the final centered transformation. Move events set the
        // same kind of transformation at once, without animation.
        if (event.isRelease()) {
            float[][] calculateCenteringTranslateAndScale = calculateCenteringTranslateAndScale(getCropRect(), true);
            float scale = calculateCenteringTranslateAndScale[0][0];
            float[] oldCenter = calculateCenteringTranslateAndScale[1];
            float[] newCenter = calculateCenteringTranslateAndScale[2];
            showState.animateTransformation(200, 500, scale, oldCenter, newCenter);
        } else {
            if (event.isCheckpoint()) {
                startX = currentCropRect.centerX();
                startY = currentCropRect.centerY();
                startCropRect = new MultiRect(currentCropRect);
            } else {
                TransformedMotionEvent.TransformDiff diff = event.getTransformDifference();
                // The image-rect limits and the current aspect are applied to the rectangle before
                // the start copy is written into it and then scaled and moved.
                setCropRectLimits(currentCropRect, null);
                currentCropRect.setFixedAspectRation(currentCropRect.getAspect());
                currentCropRect.set(startCropRect);
                // Scaling is the inverse of the pinch, so spreading the fingers shrinks the crop
                // and the image appears zoomed. Example: diff.scale 2 halves the width and height.
                // Dragging moves the center the opposite way: xDiff 30 gives startX - 30.
                currentCropRect.scaleCentered(1f / diff.scale);
                currentCropRect.setCenter(
                        startX - diff.xDiff,
                        startY - diff.yDiff
                );
                setCropRect(currentCropRect);

                float[][] calculateCenteringTranslateAndScale = calculateCenteringTranslateAndScale(getCropRect(), true);
                float scale = calculateCenteringTranslateAndScale[0][0];
                float[] oldCenter = calculateCenteringTranslateAndScale[1];
                float[] newCenter = calculateCenteringTranslateAndScale[2];
                showState.setTransformation(scale, oldCenter, newCenter);
            }
        }
    }

    /**
     * Returns three arrays: the zoom scale, the crop rectangle's center and the stage center. The
     * frame rect is first mapped back through the current rotation and aspect. Example: stage
     * 1000x800 with frame rect 500x200 gives scaleW 2 and scaleH 4, so the scale is 2. A 2000x1600
     * rect gives 0.5, which is raised to 1.
     */
    public float[][] calculateCenteringTranslateAndScale(MultiRect rect, boolean fitFrame) {
        RectF frameRect = new RectF(rect);
        Transformation transformation = new Transformation();
        transformation.setRotate(transformSettings.getRotation());
        transformation.reverseMapRect(frameRect, transformSettings.getAspectRation());

        // Scale to fit the stage, but never below 1
        float scaleW = stage.width() / frameRect.width();
        float scaleH = stage.height() / frameRect.height();
        float scale = Math.max(Math.min(scaleW, scaleH), 1);
        return new float[][]{
                new float[]{scale},
                new float[]{rect.centerX(), rect.centerY()},
                new float[]{stage.centerX(), stage.centerY()},
        };
    }


    public void setCropRectLimits(MultiRect cropRectF, RectEdge edge) {
        // The fixed aspect is active only while setLimits runs and is cleared to null afterwards.
        cropRectF.setFixedAspectRation(cropRectF.getAspect());
        cropRectF.setLimits(new RectF(imageRect), edge);
        cropRectF.setFixedAspectRation(null);
    }

    protected MultiRect getCropRect() {
        return transformSettings.getCropRect();
    }

    protected void setCropRect(final MultiRect rect) {
        transformSettings.setCropRect(rect);
    }

    protected void setFitRect(final Transformation transformation, MultiRect rect) {
        transformSettings.setFitRect(transformation, rect);
    }

    /**
     * When the settings use a fixed aspect, that aspect is applied to the fit rectangle, and its
     * minimum size is 40 dp in pixels.
     */
    private MultiRect getFitRect(final Transformation swapTransform) {
        MultiRect fitRect = transformSettings.getFitRect(swapTransform);
        if (transformSettings.hasFixedAspect()) {
            fitRect.setFixedAspectRation(transformSettings.getAspectRation());
        }
        fitRect.setMinSize(MIN_CROP_RECT_SIZE * uiDensity);
        return fitRect;
    }

    @Override
    public void onDrawLayer(Canvas canvas) {
        // The frame is hidden in TRANSFORM mode and drawn into the rounded crop region in every
        // other mode while a bitmap exists.
        if (frameBitmap != null && showState.getEditMode() != EditMode.TRANSFORM) {
            canvas.drawBitmap(frameBitmap.getBitmap(), null, getFrameDestination(), null);
        }
    }


    /**
     * Both settings models are read in every handler, so this must run before events or gestures
     * arrive.
     */
    public void initStateHandler() {
        settings = getStateHandler().getStateModel(FrameSettings.class);
        transformSettings = getStateHandler().getStateModel(TransformSettings.class);
    }

    @OnEvent({
            Events.TransformSettings_ASPECT,
            Events.TransformSettings_CROP_RECT,
            Events.TransformSettings_CROP_RECT_TRANSLATE,
    })
    protected void onCropSettingsChanged() {
        render();
    }

    @OnEvent(Events.EditorShowState_IMAGE_RECT)
    protected void setImageRect(EditorShowState editorShowState) {
        imageRect = editorShowState.getImageRect();
        render();
    }

    /**
     * A crop change alters the destination size, so the frame bitmap is rebuilt along with scale
     * and preview changes.
     */
    @OnEvent({
            Events.FrameSettings_FRAME_SCALE,
            Events.FrameSettings_PREVIEW_DIRTY,
            Events.TransformSettings_CROP_RECT,
    })
    protected void onSettingsChangeEvent() {
        reloadFrame();
    }

    @OnEvent(Events.FrameSettings_FRAME_CONFIG)
    protected void onConfigChangeEvent() {
        // The field is read into a local first because the worker task in reloadFrame can replace
        // it. The old bitmap is cleared only when the config differs from the last loaded one.
        BitmapLayer frameBitmap = this.frameBitmap;
        if (frameBitmap != null && currentFrameConfig != settings.getFrameConfig()) {
            frameBitmap.clear();
        }
        reloadFrame();
    }

    private FrameConfigInterface currentFrameConfig = null;

    protected synchronized void reloadFrame() {

        // Runs in a worker task queued under the group name FrameLoad. All view changes are posted
        // back with runOnUi.
        ThreadUtils.replaceTaskOnWorkerGroup(
                "FrameLoad",
                ThreadUtils.PRIORITY.NORM_PRIORITY,
                new ThreadUtils.WorkerThreadRunnable() {
                    @Override
                    public void run() {
                        final FrameConfigInterface frameConfig = settings.getFrameConfig();
                        // The fade applies only when switching from one loaded config to a
                        // different one. The first load, when currentFrameConfig is null, shows
                        // the frame at full alpha.
                        final boolean fadeIn = currentFrameConfig != null && !currentFrameConfig.equals(frameConfig);
                        if (fadeIn) {

                            runOnUi(new ThreadUtils.MainThreadRunnable() {
                                @Override
                                public void run() {
                                    // Hides the layer before the new bitmap is built, so the old
                                    // frame does not show at full alpha during loading.
                                    render();
                                    setAlpha(0);
                                }
                            });
                        }
                        currentFrameConfig = frameConfig;
                        // The previous bitmap is passed in so createFrame can reuse it when the
                        // size still matches.
                        frameBitmap = createFrame(frameBitmap, frameConfig);

                        runOnUi(new ThreadUtils.MainThreadRunnable() {
                            @Override
                            public void run() {
                                render();
                                if (fadeIn) {
                                    createFrameInAnimation().start();
                                } else {
                                    setAlpha(1);
                                }

                            }
                        });
                    }
                }
        );
    }

    @AnyThread
    protected Rect getFrameDestination() {
        // The destination is the editor's image crop region rounded to whole pixels. It is used
        // both for drawing and for sizing the bitmap.
        return showState.getImageCropRegion().getRounded();
    }

    @WorkerThread
    private BitmapLayer createFrame(BitmapLayer swap, FrameConfigInterface frameConfig) {
        Rect frameDestination = getFrameDestination();

        // The bitmap size comes from a rectangle of the destination's proportions centered in the
        // stage, rounded and moved to the origin so it starts at 0,0.
        MultiRect centeredRect = MultiRect.generateCenteredRect(
                frameDestination.width(),
                frameDestination.height(),
                stage.width(),
                stage.height()
        );
        Rect targetRect = centeredRect.getRounded();
        targetRect.offsetTo(0, 0);


        // A new ARGB_8888 bitmap is allocated only when none exists or the size changed. Otherwise
        // the previous one is drawn over.
        if (swap == null || !swap.matchSize(targetRect.width(), targetRect.height())) {
            swap = new BitmapLayer(targetRect.width(), targetRect.height(), Bitmap.Config.ARGB_8888);
        }

        // A null config or a non-frame config yields a cleared bitmap, so onDrawLayer draws
        // nothing visible.
        if (frameConfig == null || frameConfig.isNonFrame()) {
            return swap.clear();
        }

        // Drawing is wrapped in startBuffer and stopBuffer, with the frame scale from the
        // settings.
        swap.startBuffer();
        FrameDrawer.draw(frameConfig, swap, targetRect, settings.getFrameScale());
        swap.stopBuffer();

        return swap;
    }

    /**
     * The image rect arrives through the EditorShowState_IMAGE_RECT event instead of this
     * callback.
     */
    @Override
    public void setImageRect(@NonNull Rect rect) {
    }


    @Override
    public void renderResultSlice(
            @NonNull Canvas canvas,
            @NonNull Rect pixelRect,
            @NonNull Rect targetRect,
            @NonNull Transformation transformation) {
        // Draws the frame into the export canvas at the slice's pixel and target rectangles.
        // Nothing is drawn until a frame config has been loaded.
        if (currentFrameConfig != null) {
            FrameDrawer.draw(currentFrameConfig, canvas, pixelRect, new RectF(targetRect), settings.getFrameScale());
        }
    }

    @Override
    public Rect getResultRect(Rect pixelRect, float scale) {
        // Returns the pixel rectangle unchanged, ignoring scale.
        return pixelRect;
    }

    @Override
    public boolean needFullImageRegion() {
        // Returns false, so the layer does not ask for the full image region.
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Any two FrameLayer instances compare equal, whatever their state.
        return o != null && getClass() == o.getClass();
    }
}
