/*
 * Stand-in for the maker's web service (a server that can't be had): HTTP on 127.0.0.1:80, where
 * the run's JVM hosts file (stubs/hosts) sends www.print-service.example and
 * www.printer-service.example. It answers from its firmware folder (files named
 * <name>_<version>.rbn) and records what it is sent:
 * /check.asp?VER=v: the newest firmware when newer than v,
 *   VER=<v>,SIZE=<bytes>,FILE=<name>,CHECKSUM=0x<last four hex digits of the byte sum>h, else 0;
 * /firmware.asp?FILE=name: that file as it is now;
 * /errorlog.asp?MAC=..&ERRORCD=..&ERRORDT=.. ("_"-joined): records each error, 0 (1 when the
 *   lists do not match);
 * /if/app_privacy_agree.asp?COUNTRY=..&MDN=..: records the consent, 0;
 * /shop.asp: a plain page.
 */
package com.ixbenix.photoprinter.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebService
{
	private final File m_folder;
	private HttpServer m_server;
	/** Each error received, as "mac code date". */
	public final List<String> m_errors = new CopyOnWriteArrayList<String>();
	/** Each consent received, as "country mdn". */
	public final List<String> m_consents = new CopyOnWriteArrayList<String>();
	/** Each firmware check answered, as "ver -> answer". */
	public final List<String> m_checks = new CopyOnWriteArrayList<String>();

	public WebService(File folder)
	{
		m_folder = folder;
	}

	public WebService start() throws IOException
	{
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
		return this;
	}

	public void stop()
	{
		m_server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		exchange.getRequestBody().readAllBytes();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		int status = 200;
		byte[] body;
		try
		{
			switch(exchange.getRequestURI().getPath())
			{
				case "/check.asp":
					body = text(check(query.getOrDefault("VER", "")));
					break;
				case "/firmware.asp":
					File file = new File(m_folder, new File(query.getOrDefault("FILE", "")).getName());
					body = Files.readAllBytes(file.toPath());
					break;
				case "/errorlog.asp":
					body = text(errorLog(query.getOrDefault("MAC", ""), query.getOrDefault("ERRORCD", ""), query.getOrDefault("ERRORDT", "")));
					break;
				case "/if/app_privacy_agree.asp":
					m_consents.add(query.getOrDefault("COUNTRY", "") + " " + query.getOrDefault("MDN", ""));
					body = text("0");
					break;
				case "/shop.asp":
					body = text("<html><head><title>Shop</title></head><body><h1>Shop</h1><p>Photo paper and ink for your printer.</p></body></html>");
					break;
				default:
					status = 404;
					body = text("not found");
			}
		}
		catch (IOException | RuntimeException e)
		{
			status = 404;
			body = text(e.toString());
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String check(String ver) throws IOException
	{
		BigDecimal current = new BigDecimal(ver);
		File newest = null;
		BigDecimal newestVer = current;
		File[] files = m_folder.listFiles((dir, name) -> name.endsWith(".rbn") && name.contains("_"));
		for(File file : files == null ? new File[0] : files)
		{
			BigDecimal v = versionOf(file);
			if(v.compareTo(newestVer) > 0)
			{
				newest = file;
				newestVer = v;
			}
		}
		String answer = "0";
		if(newest != null)
		{
			long sum = 0;
			byte[] bytes = Files.readAllBytes(newest.toPath());
			for(byte b : bytes)
				sum += b & 0xFF;
			answer = "VER=" + newestVer.toPlainString() + ",SIZE=" + bytes.length + ",FILE=" + newest.getName()
				+ ",CHECKSUM=" + String.format("0x%04Xh", sum & 0xFFFF);
		}
		m_checks.add(ver + " -> " + answer);
		return answer;
	}

	private static BigDecimal versionOf(File file)
	{
		String name = file.getName();
		return new BigDecimal(name.substring(name.lastIndexOf('_') + 1, name.length() - ".rbn".length()));
	}

	private String errorLog(String macs, String codes, String dates)
	{
		String[] mac = macs.split("_", -1);
		String[] code = codes.split("_", -1);
		String[] date = dates.split("_", -1);
		if(codes.isEmpty() || mac.length != code.length || date.length != code.length)
			return "1";
		for(int i = 0; i < code.length; i++)
			m_errors.add(mac[i] + " " + code[i] + " " + date[i]);
		return "0";
	}

	private static Map<String, String> query(String raw)
	{
		Map<String, String> map = new HashMap<String, String>();
		if(raw == null)
			return map;
		for(String pair : raw.split("&"))
		{
			int eq = pair.indexOf('=');
			if(eq > 0)
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static byte[] text(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
