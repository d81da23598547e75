/*
 * Carries user info in result; the error constructors leave result null when there is no parsed
 * reply.
 */
package kr.co.callalin.npaccount.resultset;

public class NPUserInfoResult extends NPResult {
	public NPUserInfoResultSet result;

	public NPUserInfoResult() {
	}

	public NPUserInfoResult(int errorCode, String errorText) {
		super(errorCode, errorText);
	}

	public NPUserInfoResult(int errorCode, String errorText, String errorDetail) {
		super(errorCode, errorText, errorDetail);
	}
}
