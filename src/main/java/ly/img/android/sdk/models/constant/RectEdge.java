/*
 * Names the four sides of a rect, used to clamp a single side.
 */
package ly.img.android.sdk.models.constant;

public enum RectEdge {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM
}
