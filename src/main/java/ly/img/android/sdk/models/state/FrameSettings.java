/*
 * Holds the frame chosen for the image and its scale, which starts at 1. Each setter stores the
 * value before it dispatches its event through the model's StateHandler, so listeners called
 * during that dispatch already read the new value.
 */
package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.config.interfaces.FrameConfigInterface;
import ly.img.android.sdk.models.state.manager.StateObservable;
import ly.img.sdk.android.events.Events;

public class FrameSettings extends StateObservable {
    private FrameConfigInterface frameConfig;
    private float frameScale = 1f;

    public FrameConfigInterface getFrameConfig() {
        return frameConfig;
    }

    public void setFrameConfig(FrameConfigInterface frameConfig) {
        this.frameConfig = frameConfig;
        notifyPropertyChanged(Events.FrameSettings_FRAME_CONFIG);
    }

    public float getFrameScale() {
        return frameScale;
    }

    public void setFrameScale(float frameScale) {
        this.frameScale = frameScale;
        notifyPropertyChanged(Events.FrameSettings_FRAME_SCALE);
    }
}
