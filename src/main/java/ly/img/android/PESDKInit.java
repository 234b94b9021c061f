package ly.img.android;

import ly.img.android.ui.utilities.OrientationSensor;

/**
 * @see ly.img.android.PESDK
 */
class PESDKInit {

    /**
     * Called from PESDK; the sensor is bound to the application context, not an activity.
     */
    private static void init() {
        // initialise the orientation sensor with the application context
        OrientationSensor.initSensor(PESDK.getAppContext());
    }
}
