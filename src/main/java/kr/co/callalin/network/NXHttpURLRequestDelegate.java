package kr.co.callalin.network;

/**
 * HTTP 요청 결과 콜백
 */
public interface NXHttpURLRequestDelegate
{
	/**성공*/
	void requestComepete(NXHttpURLRequestResult result);

	/**실패*/
	void requestError(Exception e);
}
