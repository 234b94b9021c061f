/*
 * Holds the stage, which is the layers' view size, the image rect fitted into it, and the
 * world-to-screen matrix. The image rect is refitted whenever the stage or the image size changes.
 * When it does change, the crop rect in TransformSettings is reset to the whole fitted image and
 * the image-rect and preview events are sent. The matrix is guarded by its own lock, handed out
 * only as copies, and can be set directly or animated. Visible and crop regions are derived from
 * the crop rect through that matrix or its inverse.
 */
package ly.img.android.sdk.models.state;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import ly.img.android.sdk.models.ImageSize;
import ly.img.android.sdk.models.chunk.MultiRect;
import ly.img.android.sdk.models.chunk.Transformation;
import ly.img.android.sdk.models.constant.EditMode;
import ly.img.android.sdk.models.state.manager.StateObservable;
import ly.img.sdk.android.events.Events;

/**
 * What the editor shows: the stage (the layers' view size), the image fitted into it (world
 * coordinates) and the transformation from world to screen.
 */
public class EditorShowState extends StateObservable {
    private EditMode editMode;
    private final Rect stage = new Rect();
    private Rect imageRect = new Rect();
    private final Transformation transformation = new Transformation();
    // scale, world centre x, y, screen centre x, y
    private float[] transformationValues = {1, 0, 0, 0, 0};
    private ValueAnimator animator;

    public EditMode getEditMode() {
        return editMode;
    }

    public void setEditMode(EditMode editMode) {
        this.editMode = editMode;
        notifyPropertyChanged(Events.EditorShowState_EDIT_MODE);
    }

    public void setStage(Rect stage) {
        this.stage.set(stage);
        updateImageRect();
    }

    void updateImageRect() {
        ImageSize size = getStateModel(EditorLoadSettings.class).getImageSize();
        // The rect is empty while the image size is unknown or the stage has no area.
        Rect rect = size.width > 0 && size.height > 0 && !stage.isEmpty()
                ? MultiRect.generateCenteredRect(size.width, size.height, stage.width(), stage.height()).getRounded()
                : new Rect();
        // Events fire only on a real change, so equal stages reported by several layers do not
        // retrigger them.
        if (!rect.equals(imageRect)) {
            imageRect = rect;
            // Any earlier crop is replaced by the whole fitted image.
            getStateModel(TransformSettings.class).setCropRect(new MultiRect(new RectF(rect)));
            notifyPropertyChanged(Events.EditorShowState_IMAGE_RECT);
            notifyPropertyChanged(Events.EditorShowState_PREVIEW_DIRTY);
        }
    }

    public Rect getImageRect() {
        return imageRect;
    }

    public Transformation getTransformation() {
        // Uses the same lock as setTransformation, so the copy never mixes an old matrix with a
        // new one.
        synchronized (transformation) {
            Transformation copy = new Transformation();
            copy.set(transformation);
            return copy;
        }
    }

    /**
     * The world point oldCenter shows at the screen point newCenter, scaled by scale.
     */
    public void setTransformation(float scale, float[] oldCenter, float[] newCenter) {
        synchronized (transformation) {
            transformationValues = new float[]{scale, oldCenter[0], oldCenter[1], newCenter[0], newCenter[1]};
            // Example: scale 2, old centre (100, 50) and new centre (540, 960). World point (110,
            // 50) becomes (10, 0), then (20, 0), then screen point (560, 960).
            transformation.setTranslate(-oldCenter[0], -oldCenter[1]);
            transformation.postScale(scale, scale);
            transformation.postTranslate(newCenter[0], newCenter[1]);
        }
        notifyPropertyChanged(Events.EditorShowState_PREVIEW_DIRTY);
    }

    public void animateTransformation(int startDelay, int duration, float scale, float[] oldCenter, float[] newCenter) {
        // setTransformation replaces this array instead of changing it, so the captured start
        // values stay fixed while the animation runs.
        final float[] from = transformationValues;
        final float[] to = {scale, oldCenter[0], oldCenter[1], newCenter[0], newCenter[1]};
        // Cancels any running animation so two animators do not write the matrix at the same time.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setStartDelay(startDelay);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Interpolates all five values linearly. Each update goes through
                // setTransformation, so every animation frame sends a preview event.
                float f = (float) animation.getAnimatedValue();
                float[] v = new float[5];
                for (int i = 0; i < 5; i++) {
                    v[i] = from[i] + (to[i] - from[i]) * f;
                }
                setTransformation(v[0], new float[]{v[1], v[2]}, new float[]{v[3], v[4]});
            }
        });
        animator.start();
    }

    /**
     * @return the crop rect, cut to the part the stage shows (world coordinates)
     */
    public RectF getVisibleImageRegion() {
        MultiRect region = getStateModel(TransformSettings.class).getCropRect();
        RectF visible = new RectF(stage);
        Matrix inverse = new Matrix();
        getTransformation().invert(inverse);
        // Maps the stage back into world coordinates, giving the part of the world that is on
        // screen.
        inverse.mapRect(visible);
        // intersect leaves the rect unchanged when there is no overlap, so it is emptied
        // explicitly.
        if (!region.intersect(visible)) {
            region.setEmpty();
        }
        return region;
    }

    /**
     * @return the crop rect on the screen
     */
    public MultiRect getImageCropRegion() {
        MultiRect region = getStateModel(TransformSettings.class).getCropRect();
        // mapRect returns the axis-aligned bounds of the mapped rect.
        getTransformation().mapRect(region);
        return region;
    }
}
