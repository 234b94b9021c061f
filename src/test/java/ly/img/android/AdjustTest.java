/*
 * Robolectric tests of the adjust script and AdjustOperation. The first two tests drive
 * ScriptC_adjust directly on small bitmap allocations; the third runs the operation through an
 * Operator that has its own handler.
 */
package ly.img.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.sdk.models.state.ColorAdjustmentSettings;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.operator.AdjustOperation;
import ly.img.android.sdk.operator.Operator;

@RunWith(RobolectricTestRunner.class)
public class AdjustTest {
    private final RenderScript rs = RenderScript.create(RuntimeEnvironment.getApplication());

    /**
     * Each allocation wraps a new blank 4x4 bitmap of the given config.
     */
    private Allocation allocation(Bitmap.Config config) {
        return Allocation.createFromBitmap(rs, Bitmap.createBitmap(4, 4, config));
    }

    @Test
    public void scriptReportsDefaultsThenSetValuesAndLaunchesOnRgbaImages() {
        ScriptC_adjust script = new ScriptC_adjust(rs);
        // These defaults equal what AdjustOperation passes for zero settings: (1+0)*256, 1+0 and
        // 0.
        assertEquals(256, script.get_clarityValue());
        assertEquals(1f, script.get_shadowsValue(), 0f);
        assertEquals(0f, script.get_highlightsValue(), 0f);
        script.set_clarityValue(384);
        script.set_shadowsValue(1.5f);
        assertEquals(384, script.get_clarityValue());
        assertEquals(1.5f, script.get_shadowsValue(), 0f);
        script.forEach_clarity(allocation(Bitmap.Config.ARGB_8888));
        script.forEach_highlightAndShadow(allocation(Bitmap.Config.ARGB_8888));
    }

    @Test
    public void kernelsRefuseImagesThatAreNotRgba() {
        ScriptC_adjust script = new ScriptC_adjust(rs);
        // An ALPHA_8 allocation makes the clarity kernel throw RSRuntimeException, while the
        // operation hands the kernels an ARGB_8888 copy.
        assertThrows(RSRuntimeException.class, () -> script.forEach_clarity(allocation(Bitmap.Config.ALPHA_8)));
    }

    @Test
    public void adjustOperationKeepsTheSizeAndPassesNeutralImagesOn() {
        // AdjustOperation creates its RenderScript from PESDK.getAppContext, so the SDK is
        // initialised first.
        PESDK.init(RuntimeEnvironment.getApplication());
        StateHandler stateHandler = new StateHandler();
        Operator operator = new Operator(stateHandler, true);
        Bitmap input = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // A fresh ColorAdjustmentSettings is neutral, so the same bitmap comes back. Setting
        // clarity to 0.5 then runs the kernels and returns a new bitmap of the same size.
        assertSame(input, new AdjustOperation().apply(operator, input));

        stateHandler.getStateModel(ColorAdjustmentSettings.class).setClarity(0.5f);
        Bitmap output = new AdjustOperation().apply(operator, input);
        assertEquals(30, output.getWidth());
        assertEquals(20, output.getHeight());
    }
}
