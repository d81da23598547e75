package com.callalin.arena.models;

import java.util.List;
import java.util.Map;

/**
 * ArenaNetwork 객체의 HTTP 통신이 완료된후 받았던 결과값을 저장하는 객체
 */
public class ArenaNetworkResult {
	public int httpStatus;
	public String returnString;
	public Map<String, List<String>> responseHeaders;
	public int tag = 0;
	public String errmsg = null;
	public boolean bErr = false;
}
