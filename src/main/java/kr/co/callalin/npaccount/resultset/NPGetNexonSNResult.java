/*
 * Carries the nexonSN payload in result; the error constructors leave result null for failed or
 * unparsed replies.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetNexonSNResult extends NPResult {
	public NPGetNexonSNResultSet result;

	public NPGetNexonSNResult() {
	}

	public NPGetNexonSNResult(int errorCode, String errorText) {
		super(errorCode, errorText);
	}

	public NPGetNexonSNResult(int errorCode, String errorText, String errorDetail) {
		super(errorCode, errorText, errorDetail);
	}
}
