package com.ixridor.sdk.containers;

import com.ixridor.sdk.network.entities.AdState;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.PlacementType;

/**
 * The host of an inner container: the sizes, placement and state the ad is told.
 */
public interface ParamListener {
    Dimen getMaxSize();

    Dimen getFullScreenSize();

    PlacementType getPlacementType();

    AdState getState();
}
