/*
 * Shows a picture through a plain ImageView with a focus layer and then a frame layer stacked over
 * it, and then feeds the editor state an image source, a radial focus mode, a frame and two colour
 * adjustments. The picture comes from the file named by the system property "example.image", or
 * else from a generated bitmap saved as a PNG in the cache directory. The frame art is always
 * generated and saved that way. PngDecoder reads such a PNG back, and Frame hands that decoder to
 * the frame settings. All state is set in a Runnable posted to the root view after setContentView.
 */
package ly.img.android.example;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ly.img.android.PESDK;
import ly.img.android.sdk.decoder.Decoder;
import ly.img.android.sdk.layer.FocusLayer;
import ly.img.android.sdk.layer.FrameLayer;
import ly.img.android.sdk.models.ImageSize;
import ly.img.android.sdk.models.config.interfaces.FrameConfigInterface;
import ly.img.android.sdk.models.constant.DrawableState;
import ly.img.android.sdk.models.state.ColorAdjustmentSettings;
import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.FocusSettings;
import ly.img.android.sdk.models.state.FrameSettings;
import ly.img.android.sdk.models.state.layer.FocusLayerSettings;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.tools.FocusEditorTool;

/**
 * What an app does with the library: the image with a radial focus blur and a frame over it.
 */
public class ExampleActivity extends Activity {

    /** Reads a PNG element. */
    public static class PngDecoder extends Decoder {
        public PngDecoder(Resources resources, Uri uri) {
            super(resources, uri);
        }

        /**
         * Decodes the whole stream into a new bitmap on each call and returns null if opening or
         * closing the stream throws IOException. Try-with-resources closes the stream in every
         * case.
         */
        private Bitmap decode() {
            try (InputStream stream = getInputStream()) {
                return BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public boolean isVector() {
            return false;
        }

        /**
         * Ignores the requested size, the downsampling flag and the drawable state, and returns
         * the full-size bitmap.
         */
        @Override
        public Bitmap getBitmap(int width, int height, boolean allowDownSample, DrawableState drawableState) {
            return decode();
        }

        @Override
        public Bitmap getBitmap(RectF src, RectF dst) {
            return fallbackCrop(decode(), src, 1);
        }

        /**
         * Takes the size from a full decode rather than a bounds-only decode, so it allocates the
         * whole bitmap just to read two numbers.
         */
        @Override
        protected ImageSize decodeSize() {
            Bitmap bitmap = decode();
            return new ImageSize(bitmap.getWidth(), bitmap.getHeight());
        }

        @Override
        public Drawable getDrawable() {
            // Each call wraps a new decode, so every returned drawable has its own bitmap.
            return new BitmapDrawable(getResources(), decode());
        }
    }

    /**
     * Always a real frame, since isNonFrame is false, and its art comes from the decoder given
     * here.
     */
    public static class Frame implements FrameConfigInterface {
        private final Decoder decoder;

        public Frame(Decoder decoder) {
            this.decoder = decoder;
        }

        @Override
        public boolean isNonFrame() {
            return false;
        }

        @Override
        public Decoder getFrameDecoder() {
            return decoder;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the application context that EditorLoadSettings.setImageSource later uses to open
        // the image URI, so it has to run before the posted Runnable.
        PESDK.init(getApplication());
        // Looked up from the activity context, which is also the context the layers below are
        // built with.
        final StateHandler stateHandler = StateHandler.findInViewContext(this);
        String path = System.getProperty("example.image");
        // With the property unset, a generated 600x400 scene is written to cache/picture.png and
        // used as the image.
        final Uri image = path != null ? Uri.fromFile(new File(path)) : png("picture", picture());
        // The frame art is always the generated 300x200 border, written to cache/frame.png.
        final Uri frame = png("frame", frame());

        FrameLayout root = new FrameLayout(this);
        ImageView sharpImage = new ImageView(this);
        // The unblurred picture sits at the bottom; the layers added next draw over it in add
        // order, focus first and then frame.
        sharpImage.setImageURI(image);
        root.addView(sharpImage);
        root.addView(new FocusLayer(this, stateHandler.getStateModel(FocusLayerSettings.class)));
        root.addView(new FrameLayer(this));
        setContentView(root);

        // The layers take events once they are attached to the window.
        root.post(new Runnable() {
            @Override
            public void run() {
                // Setting the source measures the image and makes EditorShowState refit the image
                // rect, which sends the events the attached layers listen for.
                stateHandler.getStateModel(EditorLoadSettings.class).setImageSource(image);
                stateHandler.getStateModel(FocusSettings.class).setFocusMode(FocusEditorTool.MODE.RADIAL);
                stateHandler.getStateModel(FrameSettings.class).setFrameConfig(
                        new Frame(new PngDecoder(getResources(), frame)));
                ColorAdjustmentSettings adjustments = stateHandler.getStateModel(ColorAdjustmentSettings.class);
                // Both values are offsets from the neutral 0.
                adjustments.setClarity(0.3f);
                adjustments.setBrightness(0.1f);
            }
        });
    }

    /**
     * Draws a 600x400 scene: a blue background, a green band over the bottom 120 pixels (y 280 to
     * 400), and a yellow circle of radius 60 centred at (300, 200).
     */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(90, 160, 230));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(60, 140, 60));
        canvas.drawRect(0, 280, 600, 400, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawCircle(300, 200, 60, paint);
        return bitmap;
    }

    /**
     * Draws a brown 24-pixel stroke round a transparent 300x200 bitmap. The stroke is centred on
     * the bitmap's bounds, so only its inner 12 pixels land inside.
     */
    private static Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(24);
        paint.setColor(Color.rgb(120, 70, 30));
        new Canvas(bitmap).drawRect(0, 0, 300, 200, paint);
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG to <cache>/<name>.png, replacing any earlier file, and returns
     * its file URI. PNG is lossless, so the quality value 100 has no effect. An IOException is
     * rethrown as IllegalStateException, which makes onCreate fail.
     */
    private Uri png(String name, Bitmap bitmap) {
        File file = new File(getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Uri.fromFile(file);
    }
}
