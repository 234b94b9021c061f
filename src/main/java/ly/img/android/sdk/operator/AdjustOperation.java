/*
 * Applies clarity, shadows and highlights from ColorAdjustmentSettings with two RenderScript
 * kernels. The first reads the input and writes a copy; the second reads and writes that copy.
 * When all three values are zero, the input itself comes back untouched.
 */
package ly.img.android.sdk.operator;

import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import ly.img.android.PESDK;
import ly.img.android.ScriptC_adjust;
import ly.img.android.sdk.models.state.ColorAdjustmentSettings;

/**
 * Clarity, shadows and highlights through the adjust script.
 */
public class AdjustOperation implements Operation {
    private RenderScript renderScript;
    private ScriptC_adjust script;

    @Override
    public Bitmap apply(Operator operator, Bitmap input) {
        ColorAdjustmentSettings settings = operator.getStateHandler().getStateModel(ColorAdjustmentSettings.class);
        float clarity = settings.getClarity();
        float shadow = settings.getShadow();
        float highlight = settings.getHighlight();
        if (clarity == 0 && shadow == 0 && highlight == 0) {
            return input;
        }
        // Created on first use and kept, so later calls on this instance reuse one context and one
        // script.
        if (script == null) {
            renderScript = RenderScript.create(PESDK.getAppContext());
            script = new ScriptC_adjust(renderScript);
        }
        // The result goes into a mutable ARGB_8888 copy, which the method returns.
        Bitmap output = input.copy(Bitmap.Config.ARGB_8888, true);
        Allocation in = Allocation.createFromBitmap(renderScript, input);
        Allocation out = Allocation.createFromBitmap(renderScript, output);
        script.set_rsAllocationIn(in);
        script.set_xDim(input.getWidth());
        script.set_yDim(input.getHeight());
        // Clarity 0 gives 256, the script's own default; clarity 0.5 gives 384.
        script.set_clarityValue(Math.round((1 + clarity) * 256));
        script.set_shadowsValue(1 + shadow);
        script.set_highlightsValue(highlight);
        script.forEach_clarity(out);
        // highlightAndShadow works on what clarity wrote
        script.set_rsAllocationIn(out);
        script.forEach_highlightAndShadow(out);
        out.copyTo(output);
        return output;
    }
}
