/*
 * Robolectric tests of FocusLayer, driven through the StateHandler found in the activity's
 * context. Changing the FocusSettings mode or position, or a colour adjustment, changes what the
 * layer draws, and touches move the focus only in focus edit mode. Each test starts from a 300 by
 * 300 red image loaded after the layer is shown, and waits through TestUtil.await, because the
 * blur only appears once queued work has run. The last test checks that the state handler delivers
 * an event to an annotated protected method inherited from a superclass, passing the model that
 * fired it.
 */
package ly.img.android.sdk.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ly.img.android.TestUtil;
import ly.img.android.sdk.models.constant.EditMode;
import ly.img.android.sdk.models.state.ColorAdjustmentSettings;
import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorShowState;
import ly.img.android.sdk.models.state.FocusSettings;
import ly.img.android.sdk.models.state.layer.FocusLayerSettings;
import ly.img.android.sdk.models.state.manager.OnEvent;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.tools.FocusEditorTool;
import ly.img.sdk.android.events.Events;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FocusLayerTest {
    private StateHandler stateHandler;
    private FocusLayer layer;
    private FocusSettings focus;
    private Rect image;

    @Before
    public void setUp() throws Exception {
        Activity activity = TestUtil.activity();
        stateHandler = StateHandler.findInViewContext(activity);
        // The layer gets the handler's own FocusLayerSettings model and is shown before the image
        // source is set, so the image loads while the layer is already on screen.
        layer = new FocusLayer(activity, stateHandler.getStateModel(FocusLayerSettings.class));
        TestUtil.show(activity, layer);
        stateHandler.getStateModel(EditorLoadSettings.class).setImageSource(
                TestUtil.png(300, 300, Color.RED));
        focus = stateHandler.getStateModel(FocusSettings.class);
        // The image rect is read once, after loading, and the tests use it directly as layer pixel
        // coordinates.
        image = stateHandler.getStateModel(EditorShowState.class).getImageRect();
    }

    /**
     * Waits until the given layer pixel is fully opaque, which these tests treat as blurred;
     * pixels left at alpha 0 are the clear area.
     */
    private Bitmap awaitBlurAt(int x, int y) throws InterruptedException {
        return TestUtil.await(layer, drawn -> Color.alpha(drawn.getPixel(x, y)) == 255);
    }

    @Test
    public void radialFocusIsClearAtTheFocusAndBlurredAwayTintedByAdjustments() throws Exception {
        focus.setFocusMode(FocusEditorTool.MODE.RADIAL);
        // In radial mode a pixel two in from the image's top-left corner turns opaque while the
        // centre stays at alpha 0.
        Bitmap drawn = awaitBlurAt(image.left + 2, image.top + 2);
        assertEquals(0, Color.alpha(drawn.getPixel(image.centerX(), image.centerY())));

        stateHandler.getStateModel(ColorAdjustmentSettings.class).setBrightness(0.5f);
        // The second render is taken at once with no await, so a brightness change must alter the
        // blurred pixel in the very next draw.
        assertNotEquals(drawn.getPixel(image.left + 2, image.top + 2),
                TestUtil.draw(layer).getPixel(image.left + 2, image.top + 2));
    }

    @Test
    public void linearFocusIsAClearBandAtTheFocusAngle() throws Exception {
        focus.setFocusMode(FocusEditorTool.MODE.LINEAR);
        // After switching to linear mode the clear band runs across the centre row: the pixel near
        // the top centre blurs while the left-edge pixel on the centre row stays clear.
        Bitmap drawn = awaitBlurAt(image.centerX(), image.top + 2);
        assertEquals(0, Color.alpha(drawn.getPixel(image.left + 2, image.centerY())));

        // At angle 90, with a width of a quarter of the image, the band turns: the left edge of
        // the centre row now blurs and the top-centre pixel becomes clear.
        focus.generateScaledContext(image).setFocusPosition(image.centerX(), image.centerY(), 90, image.width() / 4f);
        drawn = awaitBlurAt(image.left + 2, image.centerY());
        assertEquals(0, Color.alpha(drawn.getPixel(image.centerX(), image.top + 2)));
    }

    @Test
    public void gesturesMoveTheFocusInFocusModeOnlyAndStayInTheVisibleRegion() {
        focus.setFocusMode(FocusEditorTool.MODE.RADIAL);
        EditorShowState showState = stateHandler.getStateModel(EditorShowState.class);
        // The scaled context expresses the focus in the image rect's coordinates, so it compares
        // directly with touch positions; the same object shows the later changes made by the
        // gestures.
        FocusSettings.ScaleContext scaled = focus.generateScaledContext(image);
        float x = image.centerX();
        float y = image.centerY();

        // In frame mode the layer is disabled, and a 20 pixel drag leaves the focus at the centre.
        showState.setEditMode(EditMode.FRAME);
        assertFalse(layer.isEnabled());
        TestUtil.touch(layer, MotionEvent.ACTION_DOWN, x, y);
        TestUtil.touch(layer, MotionEvent.ACTION_MOVE, x + 20, y);
        assertEquals(x, scaled.getFocusX(), 0.01f);

        showState.setEditMode(EditMode.FOCUS);
        // In focus mode the focus follows the drag exactly, by +20 and +10.
        TestUtil.touch(layer, MotionEvent.ACTION_DOWN, x, y);
        TestUtil.touch(layer, MotionEvent.ACTION_MOVE, x + 20, y + 10);
        assertEquals(x + 20, scaled.getFocusX(), 0.01f);
        assertEquals(y + 10, scaled.getFocusY(), 0.01f);
        // A drag of +5000 and -5000 is clamped to the right and top edges of the visible image
        // region.
        TestUtil.touch(layer, MotionEvent.ACTION_MOVE, x + 5000, y - 5000);
        RectF visible = showState.getVisibleImageRegion();
        assertEquals(visible.right, scaled.getFocusX(), 0.01f);
        assertEquals(visible.top, scaled.getFocusY(), 0.01f);
    }

    static class Listener {
        FocusSettings received;

        @OnEvent(Events.FocusSettings_MODE)
        protected void onMode(FocusSettings settings) {
            received = settings;
        }
    }

    /**
     * InheritingListener adds nothing, so the mode event has to reach the protected handler
     * declared on Listener.
     */
    static class InheritingListener extends Listener {
    }

    @Test
    public void eventsReachInheritedProtectedMethodsWithTheirStateModel() {
        InheritingListener listener = new InheritingListener();
        stateHandler.registerEventListener(listener);
        // Switching to linear mode fires the mode event, and the handler must get the very
        // FocusSettings instance the test holds.
        focus.setFocusMode(FocusEditorTool.MODE.LINEAR);
        assertSame(focus, listener.received);
    }
}
