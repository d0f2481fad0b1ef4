/*
 * Hands each download the booking site's WebView asks for to another app, using a view intent on
 * the file's URL and MIME type, instead of saving it.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

import org.elvarix.treni_lite.R;

/**
 * A file the booking site offers (a ticket PDF) opens in an app that views it.
 */
class ReservationDownloadListener implements DownloadListener {

    private final ReservationActivity activity;

    ReservationDownloadListener(ReservationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.parse(url), mimetype);
        try {
            activity.startActivity(view);
        } catch (ActivityNotFoundException e) {
            // No installed app takes that URL and type: a short toast says so, and the page stays
            // as it was.
            Toast.makeText(activity, R.string.no_download_app, Toast.LENGTH_SHORT).show();
        }
    }
}
