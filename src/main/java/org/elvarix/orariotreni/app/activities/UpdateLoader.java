package org.elvarix.orariotreni.app.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.AppData;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.orariotreni.net.WebResponse;
import org.elvarix.treni_lite.R;

/**
 * The update check: asks the update service (the code names no address for it, so it is the
 * server address setting's "updates") for the newest version of the app, sending the running one.
 * Delivers the AppData only when that version is newer than the running one, else null (also when
 * the service cannot be reached).
 */
public class UpdateLoader extends AsyncTaskLoader<AppData> {

    public UpdateLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public AppData loadInBackground() {
        Context context = getContext();
        String server = AppPreferences.getInstance(context).getServerAddress();
        String running;
        try {
            running = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (server == null || running == null) return null;
        String url = Uri.parse(server).buildUpon().appendPath("updates").appendPath("app")
                .appendQueryParameter("package", context.getPackageName())
                .appendQueryParameter("version", running)
                .appendQueryParameter("lang", context.getString(R.string.lang)).build().toString();
        WebResponse response = new WebClient().get(url);
        if (response == null || response.getStatusCode() != 200) return null;
        try {
            AppData data = new Gson().fromJson(response.getBody(), AppData.class);
            return data != null && data.latestVersion != null && compareVersions(data.latestVersion, running) > 0 ? data : null;
        } catch (JsonParseException | NumberFormatException e) {
            return null;
        }
    }

    /** Orders versions by their dot-separated numbers: 8.10 is newer than 8.9.1. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }
}
