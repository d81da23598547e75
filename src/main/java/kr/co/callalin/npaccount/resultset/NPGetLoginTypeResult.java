/*
 * Carries the login type payload in result; the error constructors leave result null, and
 * makeDefaultResult reflects on the three-argument one.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetLoginTypeResult extends NPResult {
	public NPGetLoginTypeResultSet result;

	public NPGetLoginTypeResult() {
	}

	public NPGetLoginTypeResult(int errorCode, String errorText) {
		super(errorCode, errorText);
	}

	public NPGetLoginTypeResult(int errorCode, String errorText, String errorDetail) {
		super(errorCode, errorText, errorDetail);
	}
}
