package kr.co.callalin.network;

/**
 * 요청 인자 (value는 문자열 또는 멀티파트 파일)
 */
public class NXHttpURLRequestKVPair
{
	public String key;
	public Object value;

	public NXHttpURLRequestKVPair(String key, Object value)
	{
		this.key = key;
		this.value = value;
	}
}
