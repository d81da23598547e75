/*
 * Carries the terms payload in result; the error constructors leave result null when no reply was
 * parsed.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetTermResult extends NPResult {
	public NPGetTermResultSet result;

	public NPGetTermResult() {
	}

	public NPGetTermResult(int errorCode, String errorText) {
		super(errorCode, errorText);
	}

	public NPGetTermResult(int errorCode, String errorText, String errorDetail) {
		super(errorCode, errorText, errorDetail);
	}
}
