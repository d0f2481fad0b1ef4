/*
 * Marker subclass whose single shared instance, SavedState.EMPTY_STATE, stands for a parcel that
 * carried no parent state.
 */
package com.ixridor.sdk.containers;

final class EmptySavedState extends SavedState {
}
