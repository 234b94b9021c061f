package ly.img.android.sdk.decoder;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.MemoryFile;
import android.support.annotation.AnyThread;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.support.annotation.WorkerThread;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import ly.img.android.PESDK;
import ly.img.android.sdk.models.ImageSize;
import ly.img.android.sdk.models.chunk.MultiRect;
import ly.img.android.sdk.models.constant.DrawableState;

/**
 * This class will give you a Bitmap or Drawable from our elements.
 */
public abstract class Decoder {
    @DrawableRes
    protected int resourceId = 0;
    @Nullable
    private Uri uri = null;
    private Resources resources = null;
    private ImageSize imageSize = null;
    private MemoryFile memoryFile = null;

    /**
     * @param resources  Resources to access the element
     * @param resourceId The drawable or raw resource id of the element, 0 for none
     */
    public Decoder(@NonNull Resources resources, @DrawableRes @RawRes int resourceId) {
        // A resource id of 0 means no source; getUri on such a decoder would still try to resolve
        // id 0.
        this.sourceType = resourceId == 0 ? SOURCE.NON : SOURCE.RESOURCE;
        this.resourceId = resourceId;
        this.resources = resources;
    }

    //region static

    /**
     * Converter for resources to uris
     *
     * @param resources  Resources to access
     * @param resourceId The id from the resources
     * @return Uri from the resource
     */
    @AnyThread
    public static Uri resourceToUri(Resources resources, int resourceId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + resources.getResourcePackageName(resourceId) + '/'
                + resources.getResourceTypeName(resourceId) + '/'
                + resources.getResourceEntryName(resourceId));
    }

    //endregion

    /**
     * Creates a decoder for the element at the given uri.
     *
     * @param resources Resources to access
     * @param uri       The element uri
     */
    public Decoder(@NonNull Resources resources, @NonNull Uri uri) {
        this.uri = uri;
        this.resources = resources;
        this.sourceType = SOURCE.URI;
    }

    /**
     * NON marks a decoder with no backing element.
     */
    protected enum SOURCE {
        RESOURCE,
        URI,
        NON
    }

    protected final SOURCE sourceType;

    /**
     * @return if this element is a stateful element
     */
    public boolean isStateful() {
        return false;
    }

    /**
     * Returns true if the element is a Vector element
     *
     * @return true if the element is a Vector element
     */
    public abstract boolean isVector();

    //region Bitmap methods

    /**
     * Get a Bitmap from the Decoder with a defined min width and height.
     *
     * @param width       The minimum width of the bitmap
     * @param height      The minimum height of the bitmap
     * @param drawableState The State of the element. See {@link DrawableState}
     */
    @Nullable
    @WorkerThread
    public abstract Bitmap getBitmap(int width, int height, boolean allowDownSample, @Nullable DrawableState
            drawableState);

    /**
     * Get a Bitmap from the Decoder for the desired area of the source.
     *
     * @param src Rectangle view area of the source
     * @param dst Rectangle view area of the destination
     */
    @Nullable
    @WorkerThread
    public abstract Bitmap getBitmap(@NonNull RectF src, @NonNull RectF dst);

    //endregion

    /**
     * Request the size of the element.
     *
     * @return The ImageSize model of this element
     */
    @NonNull
    public final ImageSize getSize() {
        // The size is decoded once and memoized; later calls never re-decode even if the source
        // changes.
        if (imageSize == null) {
            imageSize = decodeSize();
        }
        return imageSize;
    }

    /**
     * Request the {@link #getSize()}
     *
     * @return The ImageSize model of this element
     */
    @NonNull
    protected abstract ImageSize decodeSize();

    @NonNull
    public Uri getUri() {
        // Resource decoders get a lazily built android.resource uri, so getPath also works for
        // them.
        if (uri == null) {
            uri = resourceToUri(getResources(), resourceId);
        }
        return uri;
    }

    //region context Derivation
    @AnyThread
    private static ContentResolver getContentResolver() {
        return PESDK.getAppContext().getContentResolver();
    }

    protected static Bitmap fallbackCrop(Bitmap bitmap, RectF dstRect, int mag) {
        if (dstRect == null || bitmap == null) {
            return bitmap;
        }
        // dstRect is scaled by the sample size mag before rounding, so it matches the downsampled
        // bitmap.
        Rect rect = new MultiRect(dstRect).sampleSize(mag).getRounded();
        // Crop only when the rect differs from the full bitmap, avoiding an extra allocation.
        if (
                rect.left != 0 ||
                        rect.top != 0 ||
                        rect.width() != bitmap.getWidth() ||
                        rect.height() != bitmap.getHeight()
                ) {
            bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        }
        return bitmap;
    }

    //endregion
    //region Getter

    /**
     * Path string of the current element.
     *
     * @return Path of the elements
     */
    public String getPath() {
        return getUri().getPath();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void recycle() {
        if (memoryFile != null) {
            memoryFile.close();
            memoryFile = null;
        }
    }

    //endregion

    //region Loader
    protected Resources getResources() {
        return resources;
    }

    @WorkerThread
    protected static InputStream getInputStream(Uri uri) throws FileNotFoundException {
        // Remote uris are opened directly; any failure is logged and falls through to the content
        // resolver, which then usually throws FileNotFoundException.
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            try {
                URI streamUri = new URI(uri.toString());
                return streamUri.toURL().openStream();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return getContentResolver().openInputStream(uri);
    }

    private volatile boolean isWhileCaching = false;

    @WorkerThread
    public InputStream getInputStream() throws FileNotFoundException {
        if (memoryFile != null) {
            // Polls every 100 ms while createCache runs, so readers never get a half-written
            // memory file.
            while (isWhileCaching) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return memoryFile.getInputStream();
        }
        // Any open failure surfaces as a FileNotFoundException without a message.
        try {
            return getInputStream(getUri());
        } catch (FileNotFoundException ignore) {
        }
        throw new FileNotFoundException();
    }

    @WorkerThread
    public abstract Drawable getDrawable();

    @WorkerThread
    public void createCache() {
        // Only uri sources are cached; resource decoders always reopen the resource.
        if (sourceType == SOURCE.URI) {
            // Set before reading so getInputStream callers wait; memoryFile is only assigned once
            // fully written.
            isWhileCaching = true;
            // Reads the uri itself rather than an earlier cache, and closes it.
            try (InputStream inputStream = getInputStream(getUri())) {
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                int bufferSize = 1024 * 16;
                byte[] buffer = new byte[bufferSize];

                int len = 0;
                while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    byteBuffer.write(buffer, 0, len);
                }
                byteBuffer.flush();
                byte[] bin = byteBuffer.toByteArray();

                final MemoryFile memoryFile = new MemoryFile(getPath(), bin.length);
                // Purging is disabled so the cached bytes stay valid for later streams.
                memoryFile.allowPurging(false);
                memoryFile.writeBytes(bin, 0, 0, bin.length);
                this.memoryFile = memoryFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Also reached after an IOException, leaving memoryFile as it was, so reads go back to
            // the uri or an earlier cache.
            isWhileCaching = false;
        }
    }

    //endregion
}
