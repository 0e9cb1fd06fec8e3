package com.ixbenix.photoprinter.Setting;

import android.app.Activity;

public class MainSetting extends Activity
{
}
