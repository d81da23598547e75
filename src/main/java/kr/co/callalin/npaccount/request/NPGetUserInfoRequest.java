/*
 * Fetches user information with no parameters, using the private encryption pair for both the
 * request and the response. makeResult parses the JSON into NPUserInfoResult and then overwrites
 * npsn and npToken with the values kept in NPPrefCtl. Those two fields therefore always come from
 * local preferences, not from the response.
 */
package kr.co.callalin.npaccount.request;

import com.google.gson.Gson;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPPrefCtl;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPUserInfoResult;

public class NPGetUserInfoRequest extends NPRequest {

	public NPGetUserInfoRequest(NPAccount.NPListener listener) {
		super(NPRequestType.GetUserInfo, listener);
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
		return encPrivate(request);
	}

	@Override
	public byte[] decrypt(byte[] response) {
		return decPrivate(response);
	}

	@Override
	public NPResult makeResult(String json) {
		// NPPrefCtl.getInstance() must have been initialized with a context before a response is
		// parsed, and the JSON must contain a result object. Otherwise the next lines throw a
		// NullPointerException.
		NPUserInfoResult userinfo =  new Gson().fromJson(json, NPUserInfoResult.class);
		userinfo.result.npsn = NPPrefCtl.getInstance().getNPSN();
		userinfo.result.npToken = NPPrefCtl.getInstance().getNPToken();
		return userinfo;
	}

	@Override
	public NPResult makeDefaultResult(int ErrorCode, String ErrorMessage, String Detail) {
		return new NPUserInfoResult(ErrorCode, ErrorMessage, Detail);
	}

	@Override
	public NPResult makeDefaultResult(int ErrorCode, String ErrorMessage) {
		return new NPUserInfoResult(ErrorCode, ErrorMessage);
	}
}
