package ly.img.android.sdk.models.config.interfaces;

import ly.img.android.sdk.decoder.Decoder;

/**
 * A frame the user can choose; the app hands these in.
 */
public interface FrameConfigInterface {
    /**
     * @return true for the entry that removes the frame
     */
    boolean isNonFrame();

    /**
     * @return the decoder of the frame's art
     */
    Decoder getFrameDecoder();
}
