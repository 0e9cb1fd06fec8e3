package com.ixbenix.photoprinter;

import android.app.Activity;

public class WebPay extends Activity
{
}
