package ly.img.android.sdk.tools;

/**
 * The focus (tilt-shift) tool.
 */
public class FocusEditorTool {
    /**
     * renderFocus uses a radial mask for RADIAL and a linear one for every other mode.
     */
    public enum MODE {
        NO_FOCUS,
        RADIAL,
        LINEAR
    }
}
