/*
 * Carries one HTTP response: its tag, status, body bytes and headers, plus an error flag and
 * message.
 */
package kr.co.callalin.network;

import java.util.List;
import java.util.Map;

/**
 * HTTP 요청 결과
 */
public class NXHttpURLRequestResult
{
	public int tag;
	public int httpStatus;
	public byte[] bytes;
	public Map<String, List<String>> responseHeaders;
	public boolean bErr = false;
	public String errmsg = null;
}
