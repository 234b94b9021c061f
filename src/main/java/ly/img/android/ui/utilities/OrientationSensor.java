/*
 * Keeps a single listener: initSensor disables the old one before replacing it, so only the newest
 * receives reports. The volatile field holds the last reported angle and stays at
 * ORIENTATION_UNKNOWN until the first report.
 */
package ly.img.android.ui.utilities;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Keeps the last orientation the device reported.
 */
public class OrientationSensor extends OrientationEventListener {
    private static OrientationSensor instance;
    private volatile int orientation = ORIENTATION_UNKNOWN;

    private OrientationSensor(Context context) {
        super(context);
    }

    public static synchronized void initSensor(Context context) {
        if (instance != null) {
            instance.disable();
        }
        instance = new OrientationSensor(context);
        instance.enable();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        this.orientation = orientation;
    }
}
