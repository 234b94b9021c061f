/*
 * Checks that initialising the SDK with the Robolectric application keeps that exact application
 * as the SDK's context and registers one sensor listener with the system sensor manager.
 */
package ly.img.android;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class PESDKTest {

    @Test
    public void initKeepsTheApplicationAndStartsTheOrientationSensor() {
        Application application = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added to the shadow sensor manager before init, so that the one
        // listener counted below has a sensor to be registered against.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        PESDK.init(application);

        assertSame(application, PESDK.getAppContext());
        assertEquals(1, shadowOf(sensorManager).getListeners().size());
    }
}
