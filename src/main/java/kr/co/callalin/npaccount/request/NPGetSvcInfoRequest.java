package kr.co.callalin.npaccount.request;

import com.google.gson.Gson;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPServiceInfoResult;

public class NPGetSvcInfoRequest extends NPRequest {

	public NPGetSvcInfoRequest(NPAccount.NPListener listener) {
		super(NPRequestType.GetServiceInfo, listener);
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
		return decCommon(response);
	}

	@Override
	public NPResult makeResult(String json) {
		return new Gson().fromJson(json, NPServiceInfoResult.class);
	}

	@Override
	public NPResult makeDefaultResult(int ErrorCode, String ErrorMessage, String Detail) {
		return new NPServiceInfoResult(ErrorCode, ErrorMessage, Detail);
	}

	@Override
	public NPResult makeDefaultResult(int ErrorCode, String ErrorMessage) {
		return new NPServiceInfoResult(ErrorCode, ErrorMessage);
	}
}
