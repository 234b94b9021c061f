package ly.img.android.sdk.models.state.manager;

/**
 * Base of the state models; {@link StateHandler#getStateModel(Class)} binds each to its handler.
 */
public abstract class StateObservable {
    /**
     * Set by StateHandler.getStateModel. A model built with new has none.
     */
    StateHandler stateHandler;

    public void notifyPropertyChanged(String event) {
        stateHandler.dispatch(event);
    }

    public <T extends StateObservable> T getStateModel(Class<T> type) {
        return stateHandler.getStateModel(type);
    }
}
