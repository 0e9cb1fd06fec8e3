/*
 * Declares a broadcast receiver whose onReceive ignores every intent delivered to it.
 */
package com.ixbenix.photoprinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
