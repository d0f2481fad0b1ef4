package org.elvarix.orariotreni.app.pro.activities;

import android.Manifest;
import android.content.DialogInterface;

/**
 * The OK of the explanation why the ticket screen needs the storage: asks for the permission
 * (request 2, which the screen's onRequestPermissionsResult handles).
 */
class StoragePermissionListener implements DialogInterface.OnClickListener {
    private final TicketFragment fragment;

    StoragePermissionListener(TicketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }
}
