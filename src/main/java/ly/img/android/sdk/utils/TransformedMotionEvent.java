/*
 * Converts up to two pointers of a motion event into world coordinates and compares them with a
 * checkpoint. The checkpoint holds the positions recorded at the last down, pointer-down or
 * pointer-up event. It is static, so all instances share it and whichever instance was last built
 * at such an event sets it.
 */
package ly.img.android.sdk.utils;

import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * A motion event in world coordinates, with the transform of its pointers since the last
 * checkpoint (a finger put down or lifted).
 */
public class TransformedMotionEvent {
    private static float[] checkpoint = new float[0];
    private final MotionEvent event;
    private final float[] points;

    public TransformedMotionEvent(MotionEvent event, Matrix screenToWorld) {
        this.event = event;
        // On a pointer-up the lifted finger is left out, so the checkpoint holds only the fingers
        // that stay and later moves compare like with like.
        int lifted = getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float[] points = new float[4];
        for (int i = 0; i < event.getPointerCount() && count < 4; i++) {
            if (i != lifted) {
                points[count++] = event.getX(i);
                points[count++] = event.getY(i);
            }
        }
        this.points = new float[count];
        screenToWorld.mapPoints(this.points, 0, points, 0, count / 2);
        if (isCheckpoint()) {
            checkpoint = this.points;
        }
    }

    public int getActionMasked() {
        return event.getActionMasked();
    }

    public boolean isCheckpoint() {
        int action = getActionMasked();
        return action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP;
    }

    public boolean isRelease() {
        int action = getActionMasked();
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }

    public TransformDiff getTransformDifference() {
        // At a checkpoint event the checkpoint is this event's own points, so the difference is
        // zero.
        return new TransformDiff(checkpoint, points);
    }

    public static class TransformDiff {
        public final float xDiff;
        public final float yDiff;
        public final float scale;
        public final float angleDiff;
        public final float distanceDiff;

        TransformDiff(float[] start, float[] now) {
            boolean pinch = start.length == 4 && now.length == 4;
            // When the finger counts differ, n is the smaller count and the centres fall back to
            // the first point.
            int n = Math.min(start.length, now.length);
            xDiff = n == 0 ? 0 : center(now, 0, n) - center(start, 0, n);
            yDiff = n == 0 ? 0 : center(now, 1, n) - center(start, 1, n);
            // Example: from (0,0),(10,0) to (5,5),(25,5) gives xDiff 10, yDiff 5, scale 2,
            // distanceDiff 10 and angleDiff 0.
            scale = pinch ? distance(now) / distance(start) : 1;
            distanceDiff = pinch ? distance(now) - distance(start) : 0;
            angleDiff = pinch ? angle(now) - angle(start) : 0;
        }

        private static float center(float[] points, int axis, int count) {
            return count == 4 ? (points[axis] + points[axis + 2]) / 2 : points[axis];
        }

        private static float distance(float[] p) {
            return (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
        }

        private static float angle(float[] p) {
            return (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
        }
    }
}
