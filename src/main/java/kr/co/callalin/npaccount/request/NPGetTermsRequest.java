/*
 * Requests terms and sends no parameters: onPreExec always passes, and the outgoing body uses the
 * common encryption. The response bytes are used unchanged and parsed into NPGetTermResult, or a
 * default result is built on error. The listener, if one is set, receives it.
 */
package kr.co.callalin.npaccount.request;

import com.google.gson.Gson;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPGetTermResult;
import kr.co.callalin.npaccount.resultset.NPResult;

public class NPGetTermsRequest extends NPRequest {

	public NPGetTermsRequest(NPAccount.NPListener listener) {
		super(NPRequestType.GetTerms, listener);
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
		return encCommon(request);
	}

	@Override
	public byte[] decrypt(byte[] response) {
		return response;	// 응답은 복호화하지 않고 그대로 사용한다.
	}

	@Override
	public NPResult makeResult(String json) {
		return new Gson().fromJson(json, NPGetTermResult.class);
	}

	@Override
	public NPResult makeDefaultResult(int ErrorCode, String ErrorMessage, String Detail) {
		return new NPGetTermResult(ErrorCode, ErrorMessage, Detail);
	}

	@Override
	public NPResult makeDefaultResult(int ErrorCode, String ErrorMessage) {
		return new NPGetTermResult(ErrorCode, ErrorMessage);
	}
}
