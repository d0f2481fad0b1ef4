package adform.sdk.res.values;

import org.elvarix.treni_lite.R;

/**
 * The SDK's dimension resources: the height of the video controls.
 */
public final class AdformDefaults {
    public static final int defaultControlsSize = R.dimen.ad_controls_size_default;
    public static final int controlsSize = R.dimen.ad_controls_size;

    private AdformDefaults() {
    }
}
