/*
 * Carries a banner list payload in result; Gson can fill it through the no-argument constructor,
 * and the others build error results.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetBannerListResult extends NPResult {
	public NPGetBannerListResultSet result;

	public NPGetBannerListResult() {
	}

	public NPGetBannerListResult(int errorCode, String errorText) {
		super(errorCode, errorText);
	}

	public NPGetBannerListResult(int errorCode, String errorText, String errorDetail) {
		super(errorCode, errorText, errorDetail);
	}
}
