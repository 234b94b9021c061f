/*
 * Names of the events the state models send through notifyPropertyChanged. StateHandler.dispatch
 * matches them against @OnEvent values with String equality, so a listener must name exactly the
 * same string. Each value repeats its field name: the model class, an underscore, then the
 * property.
 */
package ly.img.sdk.android.events;

/**
 * Names of the events the state models dispatch.
 */
public final class Events {
    public static final String EditorLoadSettings_SOURCE_IMAGE_INFO = "EditorLoadSettings_SOURCE_IMAGE_INFO";
    public static final String EditorShowState_EDIT_MODE = "EditorShowState_EDIT_MODE";
    public static final String EditorShowState_IMAGE_RECT = "EditorShowState_IMAGE_RECT";
    public static final String EditorShowState_PREVIEW_DIRTY = "EditorShowState_PREVIEW_DIRTY";
    public static final String ColorAdjustmentSettings_BRIGHTNESS = "ColorAdjustmentSettings_BRIGHTNESS";
    public static final String ColorAdjustmentSettings_CONTRAST = "ColorAdjustmentSettings_CONTRAST";
    public static final String ColorAdjustmentSettings_SATURATION = "ColorAdjustmentSettings_SATURATION";
    public static final String ColorAdjustmentSettings_EXPOSURE = "ColorAdjustmentSettings_EXPOSURE";
    public static final String ColorAdjustmentSettings_CLARITY = "ColorAdjustmentSettings_CLARITY";
    public static final String ColorAdjustmentSettings_SHADOW = "ColorAdjustmentSettings_SHADOW";
    public static final String ColorAdjustmentSettings_HIGHLIGHT = "ColorAdjustmentSettings_HIGHLIGHT";
    public static final String FilterSettings_PREVIEW_DIRTY = "FilterSettings_PREVIEW_DIRTY";
    public static final String FocusSettings_MODE = "FocusSettings_MODE";
    public static final String FocusSettings_PREVIEW_DIRTY = "FocusSettings_PREVIEW_DIRTY";
    /**
     * FrameSettings sends this from setFrameConfig and the next one from setFrameScale.
     */
    public static final String FrameSettings_FRAME_CONFIG = "FrameSettings_FRAME_CONFIG";
    public static final String FrameSettings_FRAME_SCALE = "FrameSettings_FRAME_SCALE";
    public static final String FrameSettings_PREVIEW_DIRTY = "FrameSettings_PREVIEW_DIRTY";
    /**
     * Sent by TransformSettings.setAspectRation, also when the aspect is cleared to null.
     */
    public static final String TransformSettings_ASPECT = "TransformSettings_ASPECT";
    /**
     * TransformSettings.setCropRect sends this when the crop size changes and the next constant
     * when only the position moves; an unchanged rect sends neither.
     */
    public static final String TransformSettings_CROP_RECT = "TransformSettings_CROP_RECT";
    public static final String TransformSettings_CROP_RECT_TRANSLATE = "TransformSettings_CROP_RECT_TRANSLATE";
}
