/*
 * A Robolectric test with native graphics that starts ExampleActivity and gives posted and
 * background work about two seconds to finish. It then draws the content view into a bitmap, saves
 * it as a PNG, and prints the source, focus mode, frame URI, image rect and on-screen crop region
 * read back from the state handler.
 */
package ly.img.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorShowState;
import ly.img.android.sdk.models.state.FocusSettings;
import ly.img.android.sdk.models.state.FrameSettings;
import ly.img.android.sdk.models.state.manager.StateHandler;

/**
 * Starts the example and writes what it shows to target/example.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the layers are
        // attached and the Runnable posted in onCreate is waiting on the main looper.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // lets the workers load the frame and blur the image
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View view = activity.findViewById(android.R.id.content);
        // Uses the laid-out size of the content view; createBitmap throws if that size is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or the stream cannot be opened.
        File file = new File("target/example.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        StateHandler state = StateHandler.findInViewContext(activity);
        EditorLoadSettings load = state.getStateModel(EditorLoadSettings.class);
        EditorShowState show = state.getStateModel(EditorShowState.class);
        // The crop region is the crop rect mapped to screen coordinates and rounded to whole
        // pixels.
        System.out.printf("source: %s (%dx%d)%nfocus: %s%nframe: %s%nimage rect: %s%ncrop region: %s%nwritten: %s%n",
                load.getImageSource(), load.getImageSize().width, load.getImageSize().height,
                state.getStateModel(FocusSettings.class).getFocusMode(),
                state.getStateModel(FrameSettings.class).getFrameConfig().getFrameDecoder().getUri(),
                show.getImageRect().toShortString(), show.getImageCropRegion().getRounded().toShortString(),
                file.getAbsolutePath());
    }
}
