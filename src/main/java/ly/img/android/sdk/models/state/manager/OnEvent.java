package ly.img.android.sdk.models.state.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The method is called by {@link StateHandler#dispatch(String)} for each of the named events.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnEvent {
    /**
     * Event names. The method runs when any one of them is dispatched.
     */
    String[] value();
}
