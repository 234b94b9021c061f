/*
 * Stores the application context in a static field for code that needs it later, then calls
 * PESDKInit's private static init method through reflection. Any reflection failure is rethrown as
 * IllegalStateException.
 */
package ly.img.android;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Entry point of the SDK: call {@link #init(Application)} once from the application.
 */
public class PESDK {
    private static Context appContext;

    public static void init(Application application) {
        appContext = application;
        try {
            Method init = PESDKInit.class.getDeclaredMethod("init");
            init.setAccessible(true);
            init.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }
}
