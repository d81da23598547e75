package kr.co.callalin.network;

/**
 * 업로드 진행률(0~100) 콜백
 */
public interface NXHttpURLRequestOnProgressDelegate
{
	void onProgress(int progress);
}
