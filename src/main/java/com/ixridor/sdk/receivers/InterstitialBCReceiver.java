/*
 * Builds interstitial broadcast intents for START, FINISH, CLICK, LEFT and ERROR. Its own
 * onCommand ignores every command, so an instance of this receiver reacts to nothing. Like the
 * expand intents, these carry no view id, so senders must add one with withViewId.
 */
package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.os.Bundle;

public class InterstitialBCReceiver extends AbstractBCReceiver {

  @Override
  protected final void onCommand(int commandId, Bundle bundle) {
  }

  public static Intent createStartIntent() {
    return createIntent("com.ixridor.app.INTERSTITIAL_RECEIVER", InterstitialCommand.START.getValue());
  }

  public static Intent createFinishIntent() {
    return createIntent("com.ixridor.app.INTERSTITIAL_RECEIVER", InterstitialCommand.FINISH.getValue());
  }

  public static Intent createClickIntent() {
    return createIntent("com.ixridor.app.INTERSTITIAL_RECEIVER", InterstitialCommand.CLICK.getValue());
  }

  public static Intent createLeftIntent() {
    return createIntent("com.ixridor.app.INTERSTITIAL_RECEIVER", InterstitialCommand.LEFT.getValue());
  }

  /**
   * Only ERROR carries a payload, the message under the ERROR_MESSAGE extra.
   */
  public static Intent createErrorIntent(String errorMessage) {
    Intent intent = createIntent("com.ixridor.app.INTERSTITIAL_RECEIVER", InterstitialCommand.ERROR.getValue());
    intent.putExtra("ERROR_MESSAGE", errorMessage);
    return intent;
  }

}
