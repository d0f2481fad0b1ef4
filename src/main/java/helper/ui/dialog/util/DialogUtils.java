package helper.ui.dialog.util;

import android.content.Context;
import android.content.DialogInterface;

import app.common.util.helpers.Analytics;

/**
 * Message dialogs of the login screen: the app's message dialog (Analytics.showMessage).
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** A message with an OK button; titleRes 0 shows no title; listener (may be null) runs on OK. */
    public static void showDialog(Context context, int titleRes, int messageRes, DialogInterface.OnClickListener listener) {
        Analytics.showMessage(context, titleRes, messageRes, listener);
    }
}
