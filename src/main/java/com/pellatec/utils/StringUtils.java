/*
 * Extends the commons-lang StringUtils with app helpers, so callers use one class for both sets.
 * It adds digit extraction and URL query lookup, plus conversion of camel-case names to readable
 * text or snake_case. It also extracts YouTube video ids and formats dates for the server. The
 * split, join and isEmpty calls here come from the inherited class.
 */
package com.pellatec.utils;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.text.DateFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils extends org.apache.commons.lang.StringUtils {

	/**
	 * Keeps only the ASCII digits 0-9 and returns null when none remain. For example, "+34 600-12"
	 * gives "3460012". A null text throws.
	 */
	public static String cleanToNumber(final String text) {
		char[] chars = text.toCharArray();
		String numeric = "";
		for (char ch : chars) {
			if (isAsciiNumeric(ch))
				numeric += ch;
		}
		if (isEmpty(numeric))
			return null;
		return numeric;
	}
	
	/**
	 * Lowercases only the first character, so "Name" gives "name". An empty string throws.
	 */
	public static String firstLowerCase(String txt) {
		return txt.substring(0, 1).toLowerCase() + txt.substring(1, txt.length());
	}

	/**
	 * Formats the string resource with the parameters first, then parses the result as HTML.
	 */
	public static CharSequence getText(final Context context, final int resourceId, final Object... parameters) {
		return fromHtml(context.getString(resourceId, parameters));
	}

	public static Spanned fromHtml(String html) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		else
			return Html.fromHtml(html);
	}

	/**
	 * Uses the text between the first "?" and any second "?". It returns the value of the first
	 * parameter with a matching name, with no URL decoding. For example, "a?x=1&y=2" with "y"
	 * gives "2". A value with an equals sign is cut at it, so "t=a=b" gives "a", and "x=" gives
	 * null.
	 */
	public static String getUrlParam(String url, String field) {
		if (url != null && url.contains("?")) {
			String[] urlSplit = url.split("[?]");
			if (urlSplit.length > 1) {
				String params = urlSplit[1];
				String[] paramsSplit = params.split("&");
				for (String param : paramsSplit) {
					if (param.startsWith(field + "=")) {
						String[] split = param.split("=");
						if (split.length > 1)
							return split[1];
					}
				}

			}
		}
		return null;
	}

	public static String removeAccents(String data) {
		// NFD splits accented letters into a base letter plus combining marks, and the marks are
		// then removed. For example, "café" becomes "cafe".
		data = Normalizer.normalize(data, Normalizer.Form.NFD);
		data = data.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
		return data;
	}

	/**
	 * Entries are joined in the map's iteration order. For example, {a=1, b=2} with "&" and "="
	 * gives "a=1&b=2".
	 */
	public static String join(final Map<String, String> data, final String sep, final String keyValueSeparator) {
		List<String> items = new ArrayList<String>();
		for (String key : data.keySet())
			items.add(key + keyValueSeparator + data.get(key));
		return join(items, sep);
	}

	/**
	 * The inherited split treats every character of a separator as a separator and drops empty
	 * tokens. So "a=1&&b" gives {a=1, b=""}, and "a=1=2" keeps "1". With a repeated key, the last
	 * one wins, while insertion order is kept.
	 */
	public static Map<String, String> split(final String data, final String sep, final String keyValueSeparator) {
		Map<String, String> items = new LinkedHashMap<String, String>();
		String[] entries = split(data, sep);
		for (String entry : entries) {
			String[] keyValue = split(entry, keyValueSeparator);
			if (keyValue.length > 0) {
				String value = "";
				if (keyValue.length > 1)
					value = keyValue[1];
				items.put(keyValue[0], value);
			}
		}
		return items;
	}

	public static String toText(final String var) {
		String output = var;
		// Null input, and input of at most one non-blank character, are returned unchanged.
		if (output == null || output.trim().length() <= 1)
			return output;
		// For example, "firstName_id" becomes "first name_id", then "first name id", and finally
		// "First name id".
		output = parseFromCamelCase(output, " ");
		if (output.contains("_")) {
			output = output.replaceAll("_", " ");
		}
		if (output.contains("-")) {
			output = output.replaceAll("-", " ");
		}
		output = output.trim().toLowerCase();
		if (output.length() > 1)
			output = output.substring(0, 1).toUpperCase() + output.substring(1);
		return output;

	}

	public static String toCollection(final String var) {
		String output = var;
		// For example, "FirstName" becomes "first name", then "first_name". A null input throws.
		output = parseFromCamelCase(output, " ");
		output = output.toLowerCase();
		output = output.trim();
		output = output.replaceAll(" ", "_");
		output = output.replaceAll("__", "_");
		return output;
	}

	/**
	 * Each pass replaces every occurrence of the first capital found with the separator plus its
	 * lowercase form, then rescans until no capital remains. The leading separator left by an
	 * initial capital is removed. Input under three characters is only trimmed and lowercased, so
	 * "ID" gives "id".
	 */
	private static String parseFromCamelCase(final String input, final String separator) {
		if (input.trim().length() < 3)
			return input.trim().toLowerCase();
		Pattern pattern = Pattern.compile("[A-Z]");
		String ret = new String(input);
		Matcher matcher = pattern.matcher(ret);
		while (matcher.find()) {
			String group = matcher.group();
			ret = ret.replace(group, separator + group.toLowerCase());
			matcher = pattern.matcher(ret);
		}
		if (ret.startsWith(separator))
			ret = ret.substring(1);
		if (input.startsWith("_"))
			ret = "_" + ret;
		return ret;
	}

	private static final String youTubeUrlRegEx = "^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/";
	private static final String[] videoIdRegex = new String[] { "\\?vi?=([^&]*)", "watch\\?.*v=([^&]*)", "(?:embed|vi?)/([^/?]*)", "^([A-Za-z0-9\\-]*)" };

	public static String extractVideoIdFromUrl(String videoUrl) {
		videoUrl = youTubeLinkWithoutProtocolAndDomain(videoUrl);
		for (String regex : videoIdRegex) {
			Pattern compiledPattern = Pattern.compile(regex);
			Matcher matcher = compiledPattern.matcher(videoUrl);
			if (matcher.find()) {
				return matcher.group(1);
			}
		}
		return null;
	}

	private static String youTubeLinkWithoutProtocolAndDomain(String url) {
		Pattern compiledPattern = Pattern.compile(youTubeUrlRegEx);
		Matcher matcher = compiledPattern.matcher(url);
		if (matcher.find()) {
			return url.replace(matcher.group(), "");
		}
		return url;
	}

	/**
	 * Takes the last four digits of the current epoch milliseconds; for example, a time ending in
	 * ...1234 gives "1234".
	 */
	public static String getRandomKey() {
		String key = "" + new Date().getTime();
		if (key.length() > 4)
			key = key.substring(key.length() - 4, key.length());
		return key;
	}

	public static SimpleDateFormat getDateFormat(String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		// Lenient parsing rolls out-of-range fields over; for example, month 13 becomes January of
		// the next year.
		dateFormat.setLenient(true);
		return dateFormat;
	}

	public static String getDateServer() {
		return getDateServer(new Date());
	}

	public static String getDateServer(Date date) {
		// Formats in GMT, so the result is year through milliseconds as 17 digits followed by
		// "+0000".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSSZ");
		formatter.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
		return formatter.format(date);
	}

	public static boolean isAsciiNumeric(final char ch) {
		return ch >= '0' && ch <= '9';
	}
}
