/*
 * Shows an agreement screen and, when the agree button is pressed, records the agreement on a web
 * server before closing. A click on agree runs SavePrivacyInfoToServer on the UI thread, which
 * checks printer and network state, shows a blocking progress dialog, builds the request URL into
 * m_urlPath and starts HttpSaveAgreeTask. The task posts in the background and hands the reply
 * text to onPostExecute. onPostExecute closes the dialog and either saves the agreement through
 * MainActivity and finishes, or offers a retry that re-enters SavePrivacyInfoToServer. A broadcast
 * with result "cancel" on this class's action also closes the screen, and onDestroy cancels the
 * dialog, the task and the receiver.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.MainActivity;
import com.ixbenix.photoprinter.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class EditBeforeAfter extends Activity implements View.OnClickListener
{
	private ImageView m_ivEditBnATopCancel;
	private Button m_btnEditBnA;

	private Context m_context;
	private ProgressDialog m_progressDialog;
	/**
	 * Kept so onDestroy can cancel a request still in flight; replaced by a new task on every
	 * retry.
	 */
	private HttpSaveAgreeTask m_httpSaveAgreeTask;
	/**
	 * Written on the UI thread just before the task starts and read by doInBackground, so it must
	 * be set before execute is called.
	 */
	private String m_urlPath;

	/**
	 * Lets other screens close this one by broadcasting its action with a result extra; intents
	 * without the extra are ignored.
	 */
	private BroadcastReceiver m_editBeforeAfter = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String msg = intent.getStringExtra("result");
			if (msg == null)
				return;

			if(msg.equals("cancel"))
				((Activity)m_context).finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_before_after);

		m_context = this;

		m_ivEditBnATopCancel = (ImageView) findViewById(R.id.iv_edit_main_top_back);
		m_ivEditBnATopCancel.setOnClickListener(this);

		m_btnEditBnA = (Button) findViewById(R.id.btn_before_after_btn_agree);
		m_btnEditBnA.setOnClickListener(this);

		IntentFilter filter = new IntentFilter();
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		filter.addAction("com.ixbenix.photoprinter.PhotoEdit.EditBeforeAfter");
		registerReceiver(m_editBeforeAfter, filter);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if(m_progressDialog != null)
		{
			m_progressDialog.cancel();
			m_progressDialog = null;
		}

		if(m_httpSaveAgreeTask != null)
		{
			// Once cancelled, the task's onPostExecute does not run, so it won't touch dialogs or
			// finish an activity that is already destroyed.
			m_httpSaveAgreeTask.cancel(true);
			m_httpSaveAgreeTask = null;
		}
		unregisterReceiver(m_editBeforeAfter);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_edit_main_top_back :
				((Activity)m_context).finish();
				break;

			case R.id.btn_before_after_btn_agree :
				SavePrivacyInfoToServer();
				break;
		}
	}

	private void SavePrivacyInfoToServer()
	{
		// When MainActivity reports a printer connection, no request is made; the user only sees
		// the msg_wifi_network_disconnect message, and its OK button does nothing.
		if (MainActivity.IsConnectedPrinter())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setMessage(m_context.getString(R.string.msg_wifi_network_disconnect)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{

				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.setCancelable(false);
			alertDialog.show();

			return;
		}

		// Without a connection, as judged by ComFun.isConnectionState, the user gets the same kind
		// of dead-end message and nothing is sent.
		if (!ComFun.isConnectionState(m_context))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setMessage(m_context.getString(R.string.msg_network_restart)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.setCancelable(false);
			alertDialog.show();

			return;
		}

		m_progressDialog = new ProgressDialog(m_context);
		m_progressDialog.setMessage(m_context.getString(R.string.msg_wait));
		// Not cancellable, so the agree button can't start a second request while one runs; it is
		// closed in onPostExecute or onDestroy.
		m_progressDialog.setCancelable(false);
		m_progressDialog.show();

		m_urlPath = "http://www.print-service.example/if/app_privacy_agree.asp?";
		// Country and device number travel in the query string, not in the form body.
		m_urlPath = m_urlPath + "COUNTRY=" + ComFun.getCountry(m_context);
		m_urlPath = m_urlPath + "&MDN=" + ComFun.getDeviceMDN(m_context);

		m_httpSaveAgreeTask = new HttpSaveAgreeTask();
		m_httpSaveAgreeTask.execute();
	}

	public class HttpSaveAgreeTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			LogTemp.error("HttpSaveAgreeTask->start");

			HttpClient client = null;
			try
			{
				HttpPost httpPost = new HttpPost(m_urlPath);
				Vector<BasicNameValuePair> data = new Vector<BasicNameValuePair>();
				// The form body holds one fixed test pair; the identifying values are in the URL.
				data.add(new BasicNameValuePair("test", "test"));

				httpPost.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));

				client = new DefaultHttpClient();
				HttpParams httpParams = client.getParams();
				// Connect and read each wait at most 3000 ms; a timeout falls into the exception
				// branches and the task returns null.
				HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
				HttpConnectionParams.setSoTimeout(httpParams, 3000);

				InputStream is = client.execute(httpPost).getEntity().getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String resultString = "";
				String tmp = "";
				// Lines are joined without separators, so a reply of "0" followed by a newline
				// becomes "0"; on cancel, the text read so far is returned.
				while ((tmp = reader.readLine()) != null)
				{
					if (isCancelled())
						break;

					if (tmp != null)
						resultString += tmp;
				}

				is.close();
				return resultString;
			}
			catch (UnsupportedEncodingException e)
			{
				LogTemp.error(e.toString());
			}
			catch (IOException e)
			{
				LogTemp.error(e.toString());
			}
			catch (Exception e)
			{
				LogTemp.error(e.toString());
			}
			finally
			{
				// closes the connection, and with it the reply's stream, on success and on failure
				if (client != null)
					client.getConnectionManager().shutdown();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			LogTemp.error("HttpSaveAgreeTask-Post 받았엉->" + result);

			if (m_progressDialog != null)
			{
				m_progressDialog.cancel();
				m_progressDialog = null;
			}

			// Only a body exactly equal to "0" counts as success; null (any error), empty or any
			// other text leads to the retry dialog.
			if (result != null && !result.equals("") && result.equals("0"))
			{
				MainActivity.SaveAgreePrivacy();
				((Activity)m_context).finish();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder.setMessage(m_context.getString(R.string.msg_send_server_fail_re)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Retry goes through the full checks again and starts a new progress
						// dialog and task.
						SavePrivacyInfoToServer();
					}
				}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{

					}
				});

				AlertDialog alertDialog = builder.create();
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
		}
	}
}
