/*
 * Activity that shows the page at ComVal.URL_WEBPAY in its own WebView, loaded once in onCreate.
 * Its only other control is a back icon that closes the screen.
 */
package com.ixbenix.photoprinter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixbenix.photoprinter.Common.ComVal;

public class WebPay extends Activity implements View.OnClickListener
{
	private ImageView m_ivWebPayTopBack;
	private WebView m_wvWebPay;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_pay);

		m_ivWebPayTopBack = (ImageView) findViewById(R.id.iv_web_pay_top_back);
		m_ivWebPayTopBack.setOnClickListener(this);

		// the shop's pages open in this view, not in the browser
		m_wvWebPay = (WebView) findViewById(R.id.wv_web_pay);
		m_wvWebPay.setWebViewClient(new WebViewClient());
		m_wvWebPay.loadUrl(ComVal.URL_WEBPAY);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_web_pay_top_back :
				// This finishes the activity without going back through the WebView's history, so
				// the icon leaves the screen even after links were followed.
				finish();
				break;
		}
	}
}
