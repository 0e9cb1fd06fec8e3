package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;

public class EditCropFree extends Activity
{
}
