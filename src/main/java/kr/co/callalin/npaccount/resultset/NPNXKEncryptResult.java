/*
 * Carries the encrypt payload in result; the error constructors leave result null, and Gson can
 * use the empty one.
 */
package kr.co.callalin.npaccount.resultset;

public class NPNXKEncryptResult extends NPResult {
	public NPNXKEncryptResultSet result;

	public NPNXKEncryptResult() {
	}

	public NPNXKEncryptResult(int errorCode, String errorText) {
		super(errorCode, errorText);
	}

	public NPNXKEncryptResult(int errorCode, String errorText, String errorDetail) {
		super(errorCode, errorText, errorDetail);
	}
}
