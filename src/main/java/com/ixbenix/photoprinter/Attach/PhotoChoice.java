package com.ixbenix.photoprinter.Attach;

import android.app.Activity;

public class PhotoChoice extends Activity
{
}
