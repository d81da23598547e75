/*
 * Carries service info in result; the error constructors leave result null, and Gson can fill the
 * empty one.
 */
package kr.co.callalin.npaccount.resultset;

public class NPServiceInfoResult extends NPResult {
	public NPServiceInfoResultSet result;

	public NPServiceInfoResult() {
	}

	public NPServiceInfoResult(int errorCode, String errorText) {
		super(errorCode, errorText);
	}

	public NPServiceInfoResult(int errorCode, String errorText, String errorDetail) {
		super(errorCode, errorText, errorDetail);
	}
}
