package com.mivelor.sdk.config;

import java.util.Map;
import java.util.Properties;

/**
 * The INI-style configuration that ConfigSection and PropertyEntry belong to. Comments are kept
 * encoded on one line: encode escapes backslashes and line breaks, and decode turns an encoded
 * comment back into whole INI comment lines ("; text" ending in CRLF), ready to be written before
 * a section header or an entry.
 */
public class Config
{
	/**
	 * The values that %name% placeholders of entries resolve to: the environment variables of the
	 * process.
	 */
	final Properties properties;

	public Config()
	{
		this.properties = new Properties();
		for (Map.Entry<String, String> variable : System.getenv().entrySet())
		{
			this.properties.setProperty(variable.getKey(), variable.getValue());
		}
	}

	/**
	 * "a\b" becomes "a\\b", and a line break (CRLF, LF or CR) becomes "\n". Null stays null.
	 */
	public static String encode(String text)
	{
		if (text == null)
		{
			return null;
		}
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\\')
			{
				buff.append("\\\\");
			}
			else if (c == '\r')
			{
				buff.append("\\n");
				// CRLF is one line break
				if (i + 1 < text.length() && text.charAt(i + 1) == '\n')
				{
					i++;
				}
			}
			else if (c == '\n')
			{
				buff.append("\\n");
			}
			else
			{
				buff.append(c);
			}
		}
		return buff.toString();
	}

	/**
	 * Undoes encode and writes each line of the comment as "; line" followed by CRLF. Null stays
	 * null.
	 */
	public static String decode(String encoded)
	{
		if (encoded == null)
		{
			return null;
		}
		StringBuffer buff = new StringBuffer("; ");
		for (int i = 0; i < encoded.length(); i++)
		{
			char c = encoded.charAt(i);
			if (c == '\\' && i + 1 < encoded.length())
			{
				i++;
				char next = encoded.charAt(i);
				if (next == 'n')
				{
					buff.append("\r\n; ");
				}
				else
				{
					buff.append(next);
				}
			}
			else
			{
				buff.append(c);
			}
		}
		buff.append("\r\n");
		return buff.toString();
	}
}
