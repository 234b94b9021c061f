/*
 * Keeps the crop rectangle in world coordinates, the rotation and an optional fixed aspect. Until
 * a crop is set, reads of the crop fall back to the EditorShowState image rect. setCropRect
 * chooses which event to send by comparing the new rect with that effective old one.
 */
package ly.img.android.sdk.models.state;

import android.graphics.Matrix;
import android.graphics.RectF;

import ly.img.android.sdk.models.chunk.MultiRect;
import ly.img.android.sdk.models.chunk.Transformation;
import ly.img.android.sdk.models.state.manager.StateObservable;
import ly.img.sdk.android.events.Events;

/**
 * Crop rect (world coordinates), rotation and aspect of the image.
 */
public class TransformSettings extends StateObservable {
    private MultiRect cropRect;
    private float rotation = 0f;
    private Float aspect;

    /**
     * Returns a fresh copy every time, so callers may change it without touching the stored crop.
     */
    public MultiRect getCropRect() {
        return new MultiRect(cropRect != null
                ? cropRect
                : new RectF(getStateModel(EditorShowState.class).getImageRect()));
    }

    public void setCropRect(MultiRect rect) {
        MultiRect old = getCropRect();
        cropRect = new MultiRect(rect);
        // A size change sends CROP_RECT. A pure move, such as 0,0,100,100 to 10,10,110,110, sends
        // CROP_RECT_TRANSLATE. An equal rect sends nothing.
        if (old.width() != rect.width() || old.height() != rect.height()) {
            notifyPropertyChanged(Events.TransformSettings_CROP_RECT);
        } else if (!old.equals(cropRect)) {
            notifyPropertyChanged(Events.TransformSettings_CROP_RECT_TRANSLATE);
        }
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getAspectRation() {
        if (aspect != null) {
            return aspect;
        }
        float cropAspect = getCropRect().getAspect();
        // A rotation of 90, 270 or -90 leaves abs(rotation % 180) at 90 and inverts the crop
        // aspect; 0 or 180 keep it.
        return Math.abs(rotation % 180) == 90 ? 1 / cropAspect : cropAspect;
    }

    public void setAspectRation(Float aspect) {
        this.aspect = aspect;
        notifyPropertyChanged(Events.TransformSettings_ASPECT);
    }

    public boolean hasFixedAspect() {
        return aspect != null;
    }

    public MultiRect getFitRect(Transformation transformation) {
        MultiRect rect = getCropRect();
        transformation.mapRect(rect);
        return rect;
    }

    /**
     * Maps the rect through the inverse of the transformation, undoing getFitRect, before storing
     * it through setCropRect.
     */
    public void setFitRect(Transformation transformation, MultiRect rect) {
        Matrix inverse = new Matrix();
        transformation.invert(inverse);
        MultiRect cropRect = new MultiRect(rect);
        inverse.mapRect(cropRect);
        setCropRect(cropRect);
    }
}
