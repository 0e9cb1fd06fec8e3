/*
 * Stands in for the photo printer (a device): the TCP server the printer runs on its own Wi-Fi,
 * here on 127.0.0.1:9900. It keeps the printer's state (status code, battery, MAC, version, total
 * prints, Wi-Fi password, auto power-off minutes, a received firmware and its update progress) and
 * answers each command of the wire format in ../shared/NOTES.md from that state, one reply per
 * connection, then closes its side. An operator (a test, or the start command) changes the status
 * code and battery with setStatus and setBattery while it runs; setSplit sends each reply in two parts.
 */
package com.ixbenix.photoprinter.host;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class Printer
{
	public static final int PORT = 9900;
	/** Percent of the update done at each status request after a firmware was received. */
	private static final int UPDATE_STEP = 50;

	private ServerSocket m_server;
	private int m_status = 0x0000;
	private int m_battery = 80;
	private final byte[] m_mac = { 0x00, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e };
	private int m_major = 1;
	private int m_minor = 2;
	private int m_total = 0;
	private String m_password = "12345678";
	private int m_powerOff = 10;
	private byte[] m_firmware;
	private int m_progress = -1;
	private int m_connections;
	private volatile boolean m_split;

	public synchronized Printer start() throws IOException
	{
		m_server = new ServerSocket();
		m_server.setReuseAddress(true);
		m_server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		Thread accept = new Thread(this::accept, "printer stand-in");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public void stop() throws IOException
	{
		m_server.close();
	}

	public synchronized void setStatus(int code) { m_status = code; }
	public synchronized void setBattery(int tenthsOfVolt) { m_battery = tenthsOfVolt; }
	public synchronized void setTotal(int prints) { m_total = prints; }
	public synchronized String password() { return m_password; }
	public synchronized int powerOff() { return m_powerOff; }
	public synchronized byte[] firmware() { return m_firmware; }
	public synchronized int connections() { return m_connections; }
	/** Each reply then comes in two parts, its first two bytes and, a moment later, the rest. */
	public void setSplit(boolean split) { m_split = split; }

	private void accept()
	{
		while(!m_server.isClosed())
		{
			try
			{
				Socket socket = m_server.accept();
				Thread t = new Thread(() -> serve(socket), "printer connection");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	/**
	 * One command, one reply, then the printer's side is closed; whatever else the app sent (the
	 * settings send the status request twice) is read and dropped until the app closes.
	 */
	private void serve(Socket socket)
	{
		try
		{
			socket.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] cmd = new byte[8];
			in.readFully(cmd);
			byte[] reply = answer(le(cmd, 0), le(cmd, 4), in);
			OutputStream out = socket.getOutputStream();
			int first = (reply != null && m_split) ? 2 : 0;
			if(first > 0)
			{
				out.write(reply, 0, first);
				out.flush();
				Thread.sleep(100);
			}
			if(reply != null)
				out.write(reply, first, reply.length - first);
			out.flush();
			socket.shutdownOutput();
			drain(socket.getInputStream());
		}
		catch (IOException | InterruptedException e)
		{
			// the app gave up on this connection
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	private static void drain(InputStream in) throws IOException
	{
		byte[] buf = new byte[4096];
		while(in.read(buf) != -1)
		{
		}
	}

	private synchronized byte[] answer(int code, int value, DataInputStream in) throws IOException
	{
		m_connections++;
		byte[] r = new byte[16];
		switch(code)
		{
			case 0x01:
				if(m_progress >= 0)
				{
					m_progress = Math.min(100, m_progress + UPDATE_STEP);
					r[0] = (byte) m_progress;
					r[1] = 0x6e;
					if(m_progress == 100)
						m_progress = -1;
				}
				else
				{
					r[0] = (byte) m_status;
					r[1] = (byte) (m_status >> 8);
				}
				putLe(r, 4, m_battery);
				return r;
			case 0x02:
				r[4] = bcd(m_minor);
				r[5] = bcd(m_major);
				for(int i = 0; i < 6; i++)
					r[13 - i] = m_mac[i];
				return r;
			case 0x04:
				putLe(r, 8, m_total);
				return r;
			case 0x33:
				putLe(r, 0, m_powerOff);
				return r;
			case 0x32:
				m_powerOff = value;
				r[0] = 0x32;
				putLe(r, 4, m_powerOff);
				return r;
			case 0x30:
				byte[] block = new byte[64];
				in.readFully(block);
				int len = 0;
				while(len < block.length && block[len] != 0)
					len++;
				String password = new String(block, 0, len, StandardCharsets.US_ASCII);
				boolean ok = password.matches("[a-z0-9]{8,60}");
				if(ok)
					m_password = password;
				r[0] = 0x30;
				r[2] = (byte) (ok ? 0 : 1);
				return r;
			case 0x80:
				byte[] file = new byte[Math.max(value, 0)];
				int got = 0;
				try
				{
					in.readFully(file);
					got = file.length;
				}
				catch (IOException e)
				{
					// fewer bytes than announced
				}
				boolean received = value > 0 && got == value;
				if(received)
				{
					m_firmware = file;
					m_progress = 0;
				}
				r[0] = (byte) 0x80;
				r[2] = (byte) (received ? 0 : 1);
				return r;
			default:
				return null;
		}
	}

	/** The app reads each version byte's hex text as a decimal number. */
	private static byte bcd(int v)
	{
		return (byte) (((v / 10) << 4) | (v % 10));
	}

	private static int le(byte[] b, int at)
	{
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
	}

	private static void putLe(byte[] b, int at, int v)
	{
		for(int i = 0; i < 4; i++)
			b[at + i] = (byte) (v >> (8 * i));
	}
}
