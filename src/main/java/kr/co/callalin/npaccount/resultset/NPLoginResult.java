/*
 * Carries the login payload in result; the error constructors give a result with only code, text
 * and detail.
 */
package kr.co.callalin.npaccount.resultset;

public class NPLoginResult extends NPResult {
	public NPLoginResultSet result;

	public NPLoginResult() {
	}

	public NPLoginResult(int errorCode, String errorText) {
		super(errorCode, errorText);
	}

	public NPLoginResult(int errorCode, String errorText, String errorDetail) {
		super(errorCode, errorText, errorDetail);
	}
}
