/*
 * A RectF whose scale and move operations respect an optional fixed aspect, a minimum shorter side
 * and stored limits. scaleCentered and setCenter both end in applyLimits. applyLimits first
 * shrinks the rect to fit the limits, proportionally when the aspect is fixed, and then shifts it
 * inside them. setLimits keeps a copy of the limits and clamps either the whole rect or a single
 * edge. generateCenteredRect fits an aspect into a stage.
 */
package ly.img.android.sdk.models.chunk;

import android.graphics.Rect;
import android.graphics.RectF;

import ly.img.android.sdk.models.constant.RectEdge;

/**
 * A rect that can keep a fixed aspect, a minimum size and limits while it is scaled and moved.
 */
public class MultiRect extends RectF {
    /**
     * Width divided by height; null leaves the aspect free.
     */
    private Float fixedAspect;
    /**
     * 0 means there is no minimum.
     */
    private float minSize = 0f;
    private RectF limits;

    public MultiRect() {
    }

    public MultiRect(RectF rect) {
        super(rect);
    }

    /**
     * @return the largest rect of aspect width/height centred in the stage
     */
    public static MultiRect generateCenteredRect(float width, float height, float stageWidth, float stageHeight) {
        // Example: fitting 600x400 into a 1080x1920 stage gives scale = min(1.8, 4.8) = 1.8. That
        // makes a 1080x720 rect centred at (540, 960), which is (0, 600, 1080, 1320).
        float scale = Math.min(stageWidth / width, stageHeight / height);
        MultiRect rect = new MultiRect();
        rect.setSize(stageWidth / 2, stageHeight / 2, width * scale, height * scale);
        return rect;
    }

    /**
     * Divides every edge, so position and size both shrink. For example, sample size 2 turns (100,
     * 50, 300, 250) into (50, 25, 150, 125).
     */
    public MultiRect sampleSize(int sampleSize) {
        left /= sampleSize;
        top /= sampleSize;
        right /= sampleSize;
        bottom /= sampleSize;
        return this;
    }

    public Rect getRounded() {
        Rect rect = new Rect();
        round(rect);
        return rect;
    }

    public float getAspect() {
        return width() / height();
    }

    public void setFixedAspectRation(Float aspect) {
        fixedAspect = aspect;
    }

    public void setMinSize(float minSize) {
        this.minSize = minSize;
    }

    /**
     * Keeps the limits and applies them now; with an edge only that edge is clamped.
     */
    public void setLimits(RectF limits, RectEdge edge) {
        this.limits = new RectF(limits);
        if (edge == null) {
            applyLimits();
            return;
        }
        switch (edge) {
            case LEFT:
                // Clamping one edge only moves that edge inward, so the size and the aspect can
                // change while the opposite edge stays put.
                left = Math.max(left, limits.left);
                break;
            case TOP:
                top = Math.max(top, limits.top);
                break;
            case RIGHT:
                right = Math.min(right, limits.right);
                break;
            case BOTTOM:
                bottom = Math.min(bottom, limits.bottom);
                break;
        }
    }

    public void scaleCentered(float scale) {
        float width = width() * scale;
        // With a fixed aspect the height follows the width. For example, width 200 scaled by 1.5
        // gives 300, and aspect 1.5 then gives a height of 200.
        float height = fixedAspect != null ? width / fixedAspect : height() * scale;
        float shorter = Math.min(width, height);
        // Enlarges both sides by the same factor so the ratio holds. For example, a shorter side
        // of 40 with a minimum of 60 gives grow = 1.5.
        float grow = shorter < minSize ? minSize / shorter : 1;
        setSize(centerX(), centerY(), width * grow, height * grow);
        applyLimits();
    }

    public void setCenter(float x, float y) {
        offset(x - centerX(), y - centerY());
        applyLimits();
    }

    private void setSize(float centerX, float centerY, float width, float height) {
        set(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
    }

    /**
     * Shrinks the rect to fit the limits, keeping a fixed aspect, then moves it inside.
     */
    private void applyLimits() {
        if (limits == null) {
            return;
        }
        float width = width();
        float height = height();
        if (fixedAspect != null) {
            // min(1, ...) means the rect can only shrink. For example, a 400x200 rect in 300x300
            // limits gets scale 0.75 and becomes 300x150.
            float scale = Math.min(1, Math.min(limits.width() / width, limits.height() / height));
            width *= scale;
            height *= scale;
        } else {
            width = Math.min(width, limits.width());
            height = Math.min(height, limits.height());
        }
        setSize(centerX(), centerY(), width, height);
        // The rect already fits at this point, so on each axis at most one term is non-zero. A
        // left edge 10 units outside the limits shifts the rect by +10.
        offset(Math.max(0, limits.left - left) + Math.min(0, limits.right - right),
                Math.max(0, limits.top - top) + Math.min(0, limits.bottom - bottom));
    }
}
