/*
 * Holds the blur focus mode and its geometry, normalised to the image. ScaleContext binds a pixel
 * rect and converts in both directions: getters turn the stored fractions into pixels, and
 * setFocusPosition turns pixels back into fractions. setFocusPosition writes straight into the
 * outer fields and sends no events. Only setFocusMode notifies, with both a mode event and a
 * preview event.
 */
package ly.img.android.sdk.models.state;

import android.graphics.Rect;

import ly.img.android.sdk.models.state.manager.StateObservable;
import ly.img.android.sdk.tools.FocusEditorTool;
import ly.img.sdk.android.events.Events;

/**
 * Focus of the blur: position as part of the image, radius as part of its longer side, angle in
 * degrees.
 */
public class FocusSettings extends StateObservable {
    /**
     * Starts without focus, so no blur mode is chosen until one is set.
     */
    private FocusEditorTool.MODE focusMode = FocusEditorTool.MODE.NO_FOCUS;
    private float focusX = 0.5f;
    private float focusY = 0.5f;
    private float focusRadius = 0.25f;
    private float focusAngle = 0f;

    public FocusEditorTool.MODE getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(FocusEditorTool.MODE focusMode) {
        this.focusMode = focusMode;
        notifyPropertyChanged(Events.FocusSettings_MODE);
        notifyPropertyChanged(Events.FocusSettings_PREVIEW_DIRTY);
    }

    public ScaleContext generateScaledContext(Rect rect) {
        return new ScaleContext(rect);
    }

    /**
     * The focus values in the pixels of a rect that shows the image.
     */
    public class ScaleContext {
        private final Rect rect;

        private ScaleContext(Rect rect) {
            this.rect = rect;
        }

        public float getFocusX() {
            // Example: for rect (100, 50, 700, 450), focusX 0.5 gives 100 + 0.5 × 600 = 400.
            return rect.left + focusX * rect.width();
        }

        public float getFocusY() {
            return rect.top + focusY * rect.height();
        }

        public float getFocusRadius() {
            // Scales against the longer side, so for that 600x400 rect a radius of 0.25 gives 150
            // pixels.
            return focusRadius * Math.max(rect.width(), rect.height());
        }

        public float getFocusAngle() {
            return focusAngle;
        }

        public void setFocusPosition(float x, float y, float angle, float radius) {
            // This is the inverse of the getters: x = 400 in the same rect gives (400 - 100) / 600
            // = 0.5.
            focusX = (x - rect.left) / rect.width();
            focusY = (y - rect.top) / rect.height();
            focusAngle = angle;
            // Changes only the stored values; no event is sent from here.
            focusRadius = radius / Math.max(rect.width(), rect.height());
        }
    }
}
