/*
 * Robolectric tests of FrameLayer and of the parts it relies on. They cover drawing a chosen frame
 * over the crop region and into a result slice, moving and scaling the crop with touches only in
 * frame edit mode, MultiRect limits that keep a fixed aspect ratio, and a named worker group that
 * replaces a queued task. The layer tests show the layer first and then load a 400 by 200 white
 * image through the StateHandler found in the activity's context.
 */
package ly.img.android.sdk.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import ly.img.android.TestUtil;
import ly.img.android.example.ExampleActivity;
import ly.img.android.sdk.models.chunk.MultiRect;
import ly.img.android.sdk.models.chunk.Transformation;
import ly.img.android.sdk.models.constant.EditMode;
import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorShowState;
import ly.img.android.sdk.models.state.FrameSettings;
import ly.img.android.sdk.models.state.TransformSettings;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.utils.ThreadUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameLayerTest {
    private StateHandler stateHandler;
    private FrameLayer layer;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestUtil.activity();
        stateHandler = StateHandler.findInViewContext(activity);
        layer = new FrameLayer(activity);
        TestUtil.show(activity, layer);
        stateHandler.getStateModel(EditorLoadSettings.class).setImageSource(
                TestUtil.png(400, 200, Color.WHITE));
    }

    @Test
    public void chosenFrameIsDrawnOverTheCropRegionAndIntoTheResult() throws Exception {
        // The frame is an 8 by 4 solid green PNG, so any pixel it covers reads exactly GREEN
        // against the white image.
        stateHandler.getStateModel(FrameSettings.class).setFrameConfig(new ExampleActivity.Frame(
                new ExampleActivity.PngDecoder(activity.getResources(), TestUtil.png(8, 4, Color.GREEN))));
        Rect crop = stateHandler.getStateModel(EditorShowState.class).getImageCropRegion().getRounded();
        Bitmap drawn = TestUtil.await(layer, bitmap -> bitmap.getPixel(crop.centerX(), crop.centerY()) == Color.GREEN);
        // Green one pixel inside the crop's top-left corner and transparent two pixels above it
        // show that the frame covers the crop region and stops at its edge.
        assertEquals(Color.GREEN, drawn.getPixel(crop.left + 1, crop.top + 1));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(crop.left + 1, crop.top - 2));

        // The 40 by 20 result keeps the image's 2:1 shape; its bottom-right pixel 39,19 must be
        // green, and the layer must not ask for the full image region.
        Bitmap result = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Rect pixels = layer.getResultRect(new Rect(0, 0, 40, 20), 1f);
        layer.renderResultSlice(new Canvas(result), pixels, new Rect(0, 0, 40, 20), new Transformation());
        assertEquals(Color.GREEN, result.getPixel(39, 19));
        assertFalse(layer.needFullImageRegion());
    }

    @Test
    public void pinchAndDragScaleAndMoveTheCropInsideTheImageInFrameModeOnly() {
        TransformSettings transform = stateHandler.getStateModel(TransformSettings.class);
        EditorShowState showState = stateHandler.getStateModel(EditorShowState.class);
        RectF image = new RectF(showState.getImageRect());
        float x = image.centerX();
        float y = image.centerY();
        // With no edit mode chosen yet, a drag leaves the crop rect equal to the whole image rect.
        TestUtil.touch(layer, MotionEvent.ACTION_DOWN, x, y);
        TestUtil.touch(layer, MotionEvent.ACTION_MOVE, x + 20, y);
        assertEquals(image, new RectF(transform.getCropRect()));

        showState.setEditMode(EditMode.FRAME);
        TestUtil.touch(layer, MotionEvent.ACTION_DOWN, x - 20, y);
        // The second finger goes down as pointer index 1, packed into the action above
        // ACTION_POINTER_INDEX_SHIFT; the two fingers start 40 pixels apart around the centre.
        TestUtil.touch(layer, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x - 20, y, x + 20, y);
        // Spreading the fingers from 40 to 80 pixels apart doubles the zoom, so the crop shrinks
        // to half the image's width and height and keeps its centre.
        TestUtil.touch(layer, MotionEvent.ACTION_MOVE, x - 40, y, x + 40, y);
        MultiRect crop = transform.getCropRect();
        assertEquals(image.width() / 2, crop.width(), 0.5f);
        assertEquals(image.height() / 2, crop.height(), 0.5f);
        assertEquals(image.centerX(), crop.centerX(), 0.5f);

        // After lifting, a one-finger drag of -5000 moves the crop right until its right edge
        // meets the image's right edge, and the halved width stays.
        TestUtil.touch(layer, MotionEvent.ACTION_UP, x, y);
        TestUtil.touch(layer, MotionEvent.ACTION_DOWN, x, y);
        TestUtil.touch(layer, MotionEvent.ACTION_MOVE, x - 5000, y);
        crop = transform.getCropRect();
        assertEquals(image.right, crop.right, 0.5f);
        assertEquals(image.width() / 2, crop.width(), 0.5f);
    }

    @Test
    public void limitsShrinkAFixedAspectRectAndMoveItInside() {
        // The 200 by 100 rect centred at 150,100 shrinks to 100 by 50 to fit the 100-wide limit at
        // aspect 2, then moves left and up to 0,50,100,100.
        MultiRect rect = new MultiRect(new RectF(50, 50, 250, 150));
        rect.setFixedAspectRation(2f);
        rect.setLimits(new RectF(0, 0, 100, 100), null);
        assertEquals(new RectF(0, 50, 100, 100), new RectF(rect));
        // After scaling by 4 and centring at the origin the rect is again 100 by 50 and sits at
        // 0,0,100,50, pushed inside the limits.
        rect.scaleCentered(4f);
        rect.setCenter(0, 0);
        assertEquals(new RectF(0, 0, 100, 50), new RectF(rect));
    }

    /**
     * Records its name in the static list when it starts, then blocks on the latch, so the worker
     * stays busy while the test queues more tasks.
     */
    static class Task extends ThreadUtils.WorkerThreadRunnable {
        static final List<String> ran = new CopyOnWriteArrayList<>();
        final String name;
        final CountDownLatch latch;

        Task(String name, CountDownLatch latch) {
            this.name = name;
            this.latch = latch;
        }

        @Override
        public void run() {
            ran.add(name);
            try {
                latch.await();
            } catch (InterruptedException e) {
                // The interruption is rethrown unchecked because run may not throw
                // InterruptedException.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The timeout fails the test rather than hanging if a task being polled for never starts.
     */
    @Test(timeout = 5000)
    public void workerGroupReplacesATaskNotYetStarted() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        ThreadUtils.replaceTaskOnWorkerGroup("test", ThreadUtils.PRIORITY.NORM_PRIORITY, new Task("first", release));
        // Waiting for first to start means it is running, not queued, so the later calls cannot
        // replace it.
        while (Task.ran.isEmpty()) {
            Thread.sleep(5);
        }
        // second and third are queued under the same group name while first blocks; third takes
        // second's place, so second never starts.
        ThreadUtils.replaceTaskOnWorkerGroup("test", ThreadUtils.PRIORITY.NORM_PRIORITY, new Task("second", release));
        ThreadUtils.replaceTaskOnWorkerGroup("test", ThreadUtils.PRIORITY.NORM_PRIORITY, new Task("third", release));
        release.countDown();
        while (Task.ran.size() < 2) {
            Thread.sleep(5);
        }
        // The extra 50 ms gives any other queued task time to run, so the exact list shows that
        // second never ran.
        Thread.sleep(50);
        assertEquals(List.of("first", "third"), Task.ran);
    }
}
