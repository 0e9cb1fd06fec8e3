/*
 * Builds the byte commands sent to the printer and turns its status codes into messages. The
 * command builders share command(), apart from the password, which goes in a separate 64-byte
 * block. isError_new shows a blocking dialog and records it in MainActivity.sm_alertdlg and
 * BCService.s_IsOpenWarningPopupMsg; the dialog's OK clears both.
 */
package com.ixbenix.photoprinter.PhotoSend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixbenix.photoprinter.MainActivity;
import com.ixbenix.photoprinter.R;
import com.ixbenix.photoprinter.ixbenix.BCService;

/**
 * Builds the printer's commands: a 4-byte command code and a 4-byte value, both little-endian.
 */
public class CookPrint
{
	/**
	 * At or below this battery level (tenths of a volt) the printer settings warn of a low battery.
	 */
	private static final int LOW_BATTERY = 74;

	/**
	 * command(0x80, 1000) gives 80 00 00 00 e8 03 00 00.
	 */
	private static byte[] command(int code, int value)
	{
		byte[] cmd = new byte[8];
		for(int i = 0; i < 4; i++)
		{
			// The shift moves byte i down, and the cast keeps only the low eight bits.
			cmd[i] = (byte) (code >> (8 * i));
			cmd[4 + i] = (byte) (value >> (8 * i));
		}
		return cmd;
	}

	public static byte[] get_print_1()
	{
		return command(0x01, 0);
	}

	public static byte[] get_print_2()
	{
		return command(0x02, 0);
	}

	public static byte[] get_print_4()
	{
		return command(0x04, 0);
	}

	public static byte[] get_print_30()
	{
		return command(0x30, 0);
	}

	public static byte[] get_print_30_2(String password)
	{
		// 64 bytes, zero-padded; longer passwords are cut at 64 bytes.
		byte[] block = new byte[64];
		byte[] ascii = password.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		System.arraycopy(ascii, 0, block, 0, Math.min(ascii.length, block.length));
		return block;
	}

	public static byte[] get_print_32(int minutes)
	{
		// The minutes value becomes the command's 4-byte value.
		return command(0x32, minutes);
	}

	public static byte[] get_print_33()
	{
		return command(0x33, 0);
	}

	public static byte[] get_print_80(int length)
	{
		return command(0x80, length);
	}

	public static String getErrorMsg(Context context, String code, String hi, String lo)
	{
		// Lowercasing means "6E00" matches "6e00". An unknown code is formatted into the generic
		// error string.
		switch(code.toLowerCase())
		{
			case "0000": return context.getString(R.string.msg_status_0000);
			case "6000": return context.getString(R.string.msg_status_info_6000);
			case "6810": return context.getString(R.string.msg_status_6810);
			case "6830": return context.getString(R.string.msg_status_6830);
			case "6e00": return context.getString(R.string.msg_status_6e00);
			case "6f00": return context.getString(R.string.msg_status_6f00);
			case "7800": return context.getString(R.string.msg_status_info_7800);
			case "7fff": return context.getString(R.string.msg_status_7fff);
			default: return context.getString(R.string.msg_status_error, code);
		}
	}

	/**
	 * Shows the printer's warning; MainActivity's message 102 closes it.
	 */
	public static void isError_new(MainActivity activity, String code, String hi, String lo)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Not cancelable, so only OK closes it, and OK resets both records.
		builder.setMessage(getErrorMsg(activity, code, hi, lo)).setCancelable(false).setPositiveButton(activity.getString(R.string.word_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				MainActivity.sm_alertdlg = null;
				BCService.s_IsOpenWarningPopupMsg = false;
			}
		});
		MainActivity.sm_alertdlg = builder.create();
		MainActivity.sm_alertdlg.show();
		// Set after show, so the flag is true while the dialog is up.
		BCService.s_IsOpenWarningPopupMsg = true;
	}

	public static boolean isFwBattery(Context context, int battery)
	{
		// Strictly above: 74 counts as low and 75 passes.
		return battery > LOW_BATTERY;
	}
}
