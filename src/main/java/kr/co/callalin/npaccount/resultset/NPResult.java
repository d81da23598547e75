/*
 * Base reply with error code, text, detail and request tag that Gson fills by field name;
 * subclasses add a typed result field.
 */
package kr.co.callalin.npaccount.resultset;

/**
 * 모든 요청 결과의 기본형. errorCode 0은 성공.
 */
public class NPResult {
	public int errorCode;
	public String errorText;
	public String errorDetail;
	/**
	 * None of the constructors set it, so it stays 0 until assigned.
	 */
	public int requestTag;

	/**
	 * Leaves errorCode at 0, so a reply that lacks that field reads as success.
	 */
	public NPResult() {
	}

	public NPResult(int errorCode, String errorText) {
		this.errorCode = errorCode;
		this.errorText = errorText;
	}

	public NPResult(int errorCode, String errorText, String errorDetail) {
		this(errorCode, errorText);
		this.errorDetail = errorDetail;
	}

	@Override
	public String toString() {
		return "errorCode = " + errorCode + ", errorText = " + errorText + ", errorDetail = " + errorDetail
				+ ", requestTag = " + requestTag;
	}
}
