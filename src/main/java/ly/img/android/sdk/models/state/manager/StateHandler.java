/*
 * Keeps one set of state models per Context and routes model events to listener methods found by
 * reflection. A model calls notifyPropertyChanged, dispatch finds each registered listener's
 * @OnEvent methods that name the event, and call fills their parameters with this handler's
 * models, creating missing ones on demand. When dispatch runs off the main thread, methods marked
 * @MainThreadEventCall are posted to the main looper; the rest run on the dispatching thread.
 */
package ly.img.android.sdk.models.state.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the state models of one context and dispatches their events to the registered listeners.
 */
public class StateHandler {
    /**
     * Weak keys let a handler go once nothing else holds its Context; both static lookups
     * synchronize on the class.
     */
    private static final Map<Context, StateHandler> handlers = new WeakHashMap<>();
    private static final Map<Class<?>, List<Method>> eventMethods = new HashMap<>();
    private final Map<Class<?>, StateObservable> models = new HashMap<>();
    /**
     * Copy-on-write lets dispatch iterate a snapshot while listeners register or unregister, even
     * from inside a callback.
     */
    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized StateHandler findInViewContext(Context context) {
        StateHandler stateHandler = handlers.get(context);
        if (stateHandler == null) {
            stateHandler = new StateHandler();
            handlers.put(context, stateHandler);
        }
        return stateHandler;
    }

    public synchronized <T extends StateObservable> T getStateModel(Class<T> type) {
        StateObservable model = models.get(type);
        if (model == null) {
            try {
                // Needs a no-argument constructor; a missing or failing one is rethrown as
                // IllegalArgumentException.
                model = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
            // Binding before caching means every model handed out can dispatch and look up its
            // sibling models.
            model.stateHandler = this;
            models.put(type, model);
        }
        return type.cast(model);
    }

    public void registerEventListener(Object listener) {
        // The check keeps a listener registered once, so it gets each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterEventListener(Object listener) {
        listeners.remove(listener);
    }

    public void dispatch(String event) {
        for (final Object listener : listeners) {
            for (final Method method : getEventMethods(listener.getClass())) {
                if (Arrays.asList(method.getAnnotation(OnEvent.class).value()).contains(event)) {
                    // On the main thread the call runs at once; elsewhere it is posted and may run
                    // after dispatch returns.
                    if (method.isAnnotationPresent(MainThreadEventCall.class)
                            && Looper.myLooper() != Looper.getMainLooper()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                call(listener, method);
                            }
                        });
                    } else {
                        call(listener, method);
                    }
                }
            }
        }
    }

    private void call(Object listener, Method method) {
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Each parameter type must be a StateObservable subclass, otherwise asSubclass throws
            // ClassCastException.
            args[i] = getStateModel(types[i].asSubclass(StateObservable.class));
        }
        try {
            method.invoke(listener, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    private static synchronized List<Method> getEventMethods(Class<?> type) {
        List<Method> methods = eventMethods.get(type);
        if (methods == null) {
            methods = new ArrayList<>();
            // Walks up to Object, so annotated methods declared in superclasses are found;
            // setAccessible lets private ones be invoked. The list is cached per concrete class.
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(OnEvent.class)) {
                        method.setAccessible(true);
                        methods.add(method);
                    }
                }
            }
            eventMethods.put(type, methods);
        }
        return methods;
    }
}
