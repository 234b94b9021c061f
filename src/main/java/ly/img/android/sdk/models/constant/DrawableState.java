package ly.img.android.sdk.models.constant;

/**
 * The states a stateful element is drawn in.
 */
public enum DrawableState {
    NORMAL,
    PRESSED,
    SELECTED,
    DISABLED
}
