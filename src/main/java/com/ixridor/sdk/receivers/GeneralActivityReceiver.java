/*
 * A deprecated receiver that filters by view id like the others, but its switch has only a default
 * branch, so no command reaches the listener.
 */
package com.ixridor.sdk.receivers;

import android.os.Bundle;

@Deprecated
public class GeneralActivityReceiver extends AbstractBCReceiver {

  private ActivityListener listener;

  public GeneralActivityReceiver(ActivityListener listener) {
    this.listener = listener;
  }

  @Override
  protected final void onCommand(int commandId, Bundle bundle) {
    if (listener == null || !bundle.getString("BC_VIEW_ID").equals(listener.getViewId())) {
      return;
    }

    // Commands are decoded but not handled
    switch (ActivityCommand.fromValue(commandId)) {
      default:
        break;
    }
  }

}
