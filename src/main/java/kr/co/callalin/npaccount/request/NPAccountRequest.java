/*
 * Sends account requests that differ only in their result class and in which key encrypts them;
 * subclasses such as the service-info request fix those two choices in the constructor. encrypt
 * and decrypt choose the shared or the per-user key from isPrivate. makeResult lets Gson fill the
 * chosen result class, and onPostExec hands the result to the listener when one was given.
 */
package kr.co.callalin.npaccount.request;

import com.google.gson.Gson;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPResult;

/**
 * NPAccount가 보내는 나머지 요청들. 결과 클래스와 암호화 종류(공통/개인)만 다르다.
 */
public class NPAccountRequest extends NPRequest {

	private Class<? extends NPResult> resultClass;
	private boolean isPrivate;

	public NPAccountRequest(NPRequestType requestType, Class<? extends NPResult> resultClass, boolean isPrivate,
			NPAccount.NPListener listener) {
		super(requestType, listener);
		this.resultClass = resultClass;
		this.isPrivate = isPrivate;
	}

	@Override
	public boolean onPreExec() {
		return true;
	}

	@Override
	public void onPostExec(NPResult result) {
		if(listener != null)
			listener.onResult(result);
	}

	@Override
	public byte[] encrypt(byte[] request) {
		// isPrivate true uses the per-user key that preferences hold; false uses the fixed shared
		// key.
		return isPrivate ? encPrivate(request) : encCommon(request);
	}

	@Override
	public byte[] decrypt(byte[] response) {
		return isPrivate ? decPrivate(response) : decCommon(response);
	}

	@Override
	public NPResult makeResult(String json) {
		return new Gson().fromJson(json, resultClass);
	}

	@Override
	public NPResult makeDefaultResult(int ErrorCode, String ErrorMessage, String Detail) {
		try {
			// Reflection needs a public (int, String, String) constructor; any failure falls back
			// to a plain NPResult, so callers can receive the base type with no payload field.
			return resultClass.getConstructor(int.class, String.class, String.class).newInstance(ErrorCode, ErrorMessage, Detail);
		} catch (Exception e) {
			return new NPResult(ErrorCode, ErrorMessage, Detail);
		}
	}

	@Override
	public NPResult makeDefaultResult(int ErrorCode, String ErrorMessage) {
		return makeDefaultResult(ErrorCode, ErrorMessage, null);
	}
}
