package com.ixbenix.photoprinter.ixbenix;

import com.ixbenix.photoprinter.Common.DateUtil;

import java.util.ArrayList;

/**
 * The printer errors not yet sent. Each getter joins one field of all entries with "_", the
 * separator MainActivity splits the saved strings on.
 */
public class BCPrinterErrorList
{
	private ArrayList<String> m_macs = new ArrayList<String>();
	private ArrayList<String> m_codes = new ArrayList<String>();
	private ArrayList<String> m_dates = new ArrayList<String>();

	public void addErrorList(String mac, String code, String date)
	{
		m_macs.add(mac);
		m_codes.add(code);
		m_dates.add(date);
	}

	public void addErrorList(String mac, String code)
	{
		addErrorList(mac, code, DateUtil.stringNowDate("yyyyMMddHHmmss"));
	}

	public int getCount()
	{
		return m_codes.size();
	}

	public String getERRORMAC()
	{
		return String.join("_", m_macs);
	}

	public String getERRORCD()
	{
		return String.join("_", m_codes);
	}

	public String getERRORDT()
	{
		return String.join("_", m_dates);
	}
}
