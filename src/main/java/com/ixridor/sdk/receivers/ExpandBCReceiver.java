/*
 * Receives expand broadcasts and forwards START, CLICK and FINISH to its listener when the
 * intent's view id matches the listener's. The static factories build intents carrying a command
 * and, for START and FINISH, the expand type. They add no view id, and AbstractBCReceiver drops
 * intents without one, so senders must add it with withViewId.
 */
package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.os.Bundle;

import com.ixridor.sdk.network.entities.ExpandType;

public class ExpandBCReceiver extends AbstractBCReceiver {

  private ExpandListener listener;

  public ExpandBCReceiver(ExpandListener listener) {
    this.listener = listener;
  }

  @Override
  protected final void onCommand(int commandId, Bundle bundle) {
    // A missing listener or a different view id drops the command silently.
    if (listener == null || !bundle.getString("BC_VIEW_ID").equals(listener.getViewId())) {
      return;
    }
    switch (ExpandCommand.fromValue(commandId)) {
      case START:
        // The expand type is decoded but discarded, because onExpandStarted takes no argument.
        ExpandType.fromValue(bundle.getInt("EXPAND_TYPE", -1));
        listener.onExpandStarted();
        break;
      case CLICK:
        listener.onClick();
        break;
      // LEFT is accepted but reaches no listener.
      case LEFT:
        break;
      case FINISH:
        // A missing EXPAND_TYPE extra is passed to fromValue as -1.
        listener.onExpandFinished(ExpandType.fromValue(bundle.getInt("EXPAND_TYPE", -1)));
        break;
      default:
        break;
    }
  }

  public static Intent createFinishIntent(ExpandType type) {
    Intent intent = createIntent("com.ixridor.app.EXPAND_ONE_RECEIVER", ExpandCommand.FINISH.getValue());
    intent.putExtra("EXPAND_TYPE", type.getValue());
    return intent;
  }

  public static Intent createStartIntent(ExpandType type) {
    Intent intent = createIntent("com.ixridor.app.EXPAND_ONE_RECEIVER", ExpandCommand.START.getValue());
    intent.putExtra("EXPAND_TYPE", type.getValue());
    return intent;
  }

  public static Intent createLeftIntent() {
    return createIntent("com.ixridor.app.EXPAND_ONE_RECEIVER", ExpandCommand.LEFT.getValue());
  }

  public static Intent createClickIntent() {
    return createIntent("com.ixridor.app.EXPAND_ONE_RECEIVER", ExpandCommand.CLICK.getValue());
  }

}
