package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;

public class EditMemo extends Activity
{
}
