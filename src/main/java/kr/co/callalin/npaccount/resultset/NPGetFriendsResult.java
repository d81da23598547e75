/*
 * Carries a friends payload in result; the two- and three-argument constructors build error
 * results whose result stays null.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetFriendsResult extends NPResult {
	public NPGetFriendsResultSet result;

	public NPGetFriendsResult() {
	}

	public NPGetFriendsResult(int errorCode, String errorText) {
		super(errorCode, errorText);
	}

	public NPGetFriendsResult(int errorCode, String errorText, String errorDetail) {
		super(errorCode, errorText, errorDetail);
	}
}
