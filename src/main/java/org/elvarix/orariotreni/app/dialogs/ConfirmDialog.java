package org.elvarix.orariotreni.app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import app.common.util.helpers.Analytics;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.treni_lite.R;

/**
 * Asks for the master password that protects the stored accounts and payment methods. The right
 * password goes to the callback's onKeyEntered as the key; a wrong one keeps the dialog open;
 * cancelling calls onCancel.
 */
public class ConfirmDialog extends AlertDialog {

    private final DialogCallback callback;
    private final EditText passwordText;

    public ConfirmDialog(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;
        passwordText = new EditText(getContext());
        passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setView(passwordText, padding, 0, padding, 0);
        setTitle(R.string.master_password_title);
        setMessage(context.getString(R.string.master_password_message));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ConfirmDialog.this.callback.onCancel();
            }
        });
    }

    /**
     * The value kept as the encryption key setting for a master password: the password encrypted
     * with itself, so the password itself is not stored.
     */
    public static String checkValue(String password) {
        return Analytics.encrypt(password, password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the button's default handler, which would close the dialog on a wrong password.
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        String password = passwordText.getText().toString();
        String stored = AppPreferences.getInstance(getContext()).getEncryptionKey();
        if (password.isEmpty() || !checkValue(password).equals(stored)) {
            passwordText.setError(getContext().getString(R.string.master_password_wrong));
            return;
        }
        dismiss();
        callback.onKeyEntered(password);
    }
}
