package com.ixridor.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class AbstractBCReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Only intents carrying a BC_VIEW_ID string reach onCommand. An intent without BC_COMMAND_KEY
    // passes -1 as the command.
    if (intent.getExtras().getString("BC_VIEW_ID") != null) {
      onCommand(intent.getIntExtra("BC_COMMAND_KEY", -1), intent.getExtras());
    }
  }

  /**
   * Supplies the target receiver with the viewId which will be filtered
   */
  public static Intent withViewId(String adViewId, Intent intent) {
    // createIntent adds no view id, so intents must pass through here or onReceive drops them.
    intent.putExtra("BC_VIEW_ID", adViewId);
    return intent;
  }

  protected static Intent createIntent(String customActionFilter, int command) {
    Intent intent = new Intent(customActionFilter);
    intent.putExtra("BC_COMMAND_KEY", command);
    return intent;
  }

  /**
   * Called only for intents that carry a view id.
   * 
   * @param bundle the intent extras
   */
  protected abstract void onCommand(int commandId, Bundle bundle);

}
