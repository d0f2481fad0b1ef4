/*
 * Callback interface through which an implementer receives a banner result object.
 */
package org.elvarix.orariotreni.app.utils;

import org.elvarix.orariotreni.net.model.BlaBlaCarBannerResult;

public interface ADsListener {
    void onBannerResult(BlaBlaCarBannerResult banners);
}
