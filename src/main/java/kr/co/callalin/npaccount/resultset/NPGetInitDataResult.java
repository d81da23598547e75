/*
 * Carries init data in result; the constructors with error arguments give error results whose
 * result stays null.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetInitDataResult extends NPResult {
	public NPGetInitDataResultSet result;

	public NPGetInitDataResult() {
	}

	public NPGetInitDataResult(int errorCode, String errorText) {
		super(errorCode, errorText);
	}

	public NPGetInitDataResult(int errorCode, String errorText, String errorDetail) {
		super(errorCode, errorText, errorDetail);
	}
}
