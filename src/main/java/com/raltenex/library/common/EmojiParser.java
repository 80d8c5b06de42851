/*
 * Replaces each [e]hex[/e] escape in a text with the character of that code point and leaves the
 * rest as it is; one shared instance serves all callers.
 */
package com.raltenex.library.common;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the emoji escapes written by Utils.convertToMsg back into the emoji characters.
 */
public class EmojiParser
{
	private static EmojiParser instance = null;
	/**
	 * Only lowercase hex from 10000 to 10ffff matches, so any other bracketed text is kept
	 * verbatim.
	 */
	private static final Pattern EMOJI = Pattern.compile("\\[e\\]([1-9a-f][0-9a-f]{4}|10[0-9a-f]{4})\\[/e\\]");

	public static synchronized EmojiParser getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new EmojiParser();
		}
		return instance;
	}

	public String parseEmoji(String text)
	{
		Matcher m = EMOJI.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			m.appendReplacement(sb, new String(Character.toChars(Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
