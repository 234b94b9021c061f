/*
 * Holds seven colour adjustment values that all start at the neutral 0. Each setter stores its
 * value and then notifies its own event, so only listeners of that property react. Setters notify
 * even when the value has not changed, and no range is enforced here.
 */
package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.StateObservable;
import ly.img.sdk.android.events.Events;

/**
 * Colour adjustments; 0 is neutral for each.
 */
public class ColorAdjustmentSettings extends StateObservable {
    private float brightness = 0f;
    private float contrast = 0f;
    private float saturation = 0f;
    private float exposure = 0f;
    private float clarity = 0f;
    private float shadow = 0f;
    private float highlight = 0f;

    public float getBrightness() {
        return brightness;
    }

    /**
     * The event is sent after the assignment, so listeners that read the getter see the new value;
     * every setter below follows the same order.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        notifyPropertyChanged(Events.ColorAdjustmentSettings_BRIGHTNESS);
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        notifyPropertyChanged(Events.ColorAdjustmentSettings_CONTRAST);
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        notifyPropertyChanged(Events.ColorAdjustmentSettings_SATURATION);
    }

    public float getExposure() {
        return exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
        notifyPropertyChanged(Events.ColorAdjustmentSettings_EXPOSURE);
    }

    public float getClarity() {
        return clarity;
    }

    public void setClarity(float clarity) {
        this.clarity = clarity;
        notifyPropertyChanged(Events.ColorAdjustmentSettings_CLARITY);
    }

    public float getShadow() {
        return shadow;
    }

    public void setShadow(float shadow) {
        this.shadow = shadow;
        notifyPropertyChanged(Events.ColorAdjustmentSettings_SHADOW);
    }

    public float getHighlight() {
        return highlight;
    }

    public void setHighlight(float highlight) {
        this.highlight = highlight;
        notifyPropertyChanged(Events.ColorAdjustmentSettings_HIGHLIGHT);
    }
}
