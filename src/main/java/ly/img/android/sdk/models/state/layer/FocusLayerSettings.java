package ly.img.android.sdk.models.state.layer;

import ly.img.android.sdk.models.state.manager.StateObservable;

/**
 * Settings model of the focus layer.
 */
public class FocusLayerSettings extends StateObservable {
}
