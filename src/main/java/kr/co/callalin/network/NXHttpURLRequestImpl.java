package kr.co.callalin.network;

/**
 * NXHttpURLRequest와 NXHttpURLRequestTask의 공통 인터페이스
 */
public interface NXHttpURLRequestImpl
{
	void setHTTPBody(byte[] body);

	void setConnectionTimeout(int tmOutMilli);

	void setReadTimeout(int tmOutMilli);

	void addParameter(String key, String value);

	void setHeader(String key, String value);

	NXHttpURLRequestResult request();
}
