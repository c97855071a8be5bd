/*
 * Opens the private SharedPreferences file "ionia_versions" once, so the updater and its download
 * listener share one preferences object.
 */
package com.tapsdk.tapad.internal.ionia;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 版本记录：rollback_floor / current_version / staged_version 存在同一份 SharedPreferences。
 */
public final class VersionStore {
    public final SharedPreferences prefs;

    public VersionStore(Context context) {
        this.prefs = context.getSharedPreferences("ionia_versions", Context.MODE_PRIVATE);
    }
}
