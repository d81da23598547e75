package kr.co.callalin.util;

public class StringUtil
{
	/** null 또는 빈 문자열이 아니면 true */
	public static boolean isNotNull(String str)
	{
		return str != null && str.length() > 0;
	}
}
