package ly.img.android.sdk.models.constant;

/**
 * The tool the editor shows.
 */
public enum EditMode {
    /**
     * Set through EditorShowState.setEditMode, which sends EditorShowState_EDIT_MODE.
     */
    FOCUS,
    FRAME,
    TRANSFORM
}
