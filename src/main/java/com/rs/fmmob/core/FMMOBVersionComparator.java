package com.rs.fmmob.core;

import android.content.Context;

import org.json.JSONObject;

public class FMMOBVersionComparator {

    /**
     * True when the reply's "version", dotted numbers such as "20.2", is newer than the installed
     * app's versionName; a missing part counts as 0. A reply without a readable version throws.
     */
    public static boolean isVersionDownloadableNewer(Context context, String reply) throws Exception {
        String[] downloadable = new JSONObject(reply).getString("version").split("\\.");
        String[] installed = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionName.split("\\.");
        for (int i = 0; i < Math.max(downloadable.length, installed.length); i++) {
            int downloadablePart = i < downloadable.length ? Integer.parseInt(downloadable[i]) : 0;
            int installedPart = i < installed.length ? Integer.parseInt(installed[i]) : 0;
            if (downloadablePart != installedPart) {
                return downloadablePart > installedPart;
            }
        }
        return false;
    }
}
