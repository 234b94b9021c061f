/*
 * Stores the editor's image URI and its pixel size. setImageSource measures the size by decoding
 * only the image bounds, then makes EditorShowState refit the image rect, and only then announces
 * the new source.
 */
package ly.img.android.sdk.models.state;

import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import ly.img.android.PESDK;
import ly.img.android.sdk.models.ImageSize;
import ly.img.android.sdk.models.state.manager.StateObservable;
import ly.img.sdk.android.events.Events;

/**
 * The source image of the editor.
 */
public class EditorLoadSettings extends StateObservable {
    private Uri imageSource;
    /**
     * Starts at 0x0, so updateImageRect yields an empty rect until a source is set.
     */
    private ImageSize imageSize = new ImageSize(0, 0);

    public Uri getImageSource() {
        return imageSource;
    }

    public ImageSize getImageSize() {
        return imageSize;
    }

    public void setImageSource(Uri imageSource) {
        this.imageSource = imageSource;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating the pixels.
        options.inJustDecodeBounds = true;
        try (InputStream stream = PESDK.getAppContext().getContentResolver().openInputStream(imageSource)) {
            BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // BitmapFactory reports -1 when it cannot decode the image, so max turns that into 0 and
        // the image rect stays empty.
        imageSize = new ImageSize(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
        // The image rect is refitted before the source event is sent, so listeners of that event
        // already see the new rect.
        getStateModel(EditorShowState.class).updateImageRect();
        notifyPropertyChanged(Events.EditorLoadSettings_SOURCE_IMAGE_INFO);
    }
}
