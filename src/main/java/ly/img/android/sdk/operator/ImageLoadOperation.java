/*
 * Ignores its input and decodes the image at the source URI from the load settings. When there is
 * no source, a read error or an undecodable stream, it returns null, which ends the chain.
 */
package ly.img.android.sdk.operator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import ly.img.android.PESDK;
import ly.img.android.sdk.models.ImageSize;
import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorShowState;

/**
 * Loads the source image; in preview it is sampled down to about the size it is shown in.
 */
public class ImageLoadOperation implements Operation {
    @Override
    public Bitmap apply(Operator operator, Bitmap input) {
        EditorLoadSettings loadSettings = operator.getStateHandler().getStateModel(EditorLoadSettings.class);
        Uri source = loadSettings.getImageSource();
        if (source == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        Rect imageRect = operator.getStateHandler().getStateModel(EditorShowState.class).getImageRect();
        if (operator.isPreview() && !imageRect.isEmpty()) {
            ImageSize size = loadSettings.getImageSize();
            // Uses the smaller whole ratio of reported size to shown size: 4000x3000 shown at
            // 1000x500 gives min(4,6) = 4. BitmapFactory rounds down to a power of two, so both
            // decoded sides stay at least as large as shown.
            options.inSampleSize = Math.max(1, Math.min(size.width / imageRect.width(), size.height / imageRect.height()));
        }
        // Try-with-resources closes the stream on both success and failure.
        try (InputStream stream = PESDK.getAppContext().getContentResolver().openInputStream(source)) {
            return BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
