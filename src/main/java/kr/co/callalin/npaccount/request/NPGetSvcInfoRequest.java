/*
 * Asks for service info under the shared key, so it needs no per-user key, and parses the reply
 * into NPServiceInfoResult.
 */
package kr.co.callalin.npaccount.request;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPServiceInfoResult;

/**
 * 서비스 정보(서비스 ID, 인증 레벨) 요청
 */
public class NPGetSvcInfoRequest extends NPAccountRequest {

	public NPGetSvcInfoRequest(NPAccount.NPListener listener) {
		super(NPRequestType.GetServiceInfo, NPServiceInfoResult.class, false, listener);
	}
}
