/*
 * Holds what every account request shares: its type, its listener, and an ordered parameter map
 * that makeBody turns into a JSON object. Subclasses supply the lifecycle hooks and pick between
 * two helper pairs that encrypt or decrypt with AES-128, using either a fixed shared key or the
 * per-user key read from NPPrefCtl.
 */
package kr.co.callalin.npaccount.request;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.callalin.crypto.NXMPCrypto;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPPrefCtl;
import kr.co.callalin.npaccount.resultset.NPResult;

/**
 * 계정 서버 요청의 기본형. NPAccount.sendRequest가 onPreExec -> 인자 -> encrypt -> HTTP -> decrypt ->
 * makeResult(실패시 makeDefaultResult) -> onPostExec 순으로 실행한다.
 */
public abstract class NPRequest {

	/** 공통 암호화 키 (AES-128) */
	private static final String COMMON_KEY = "NPAccountCommonK";

	public NPRequestType requestType;
	public NPAccount.NPListener listener;
	/**
	 * Insertion order fixes the key order in the JSON body; adding a key again replaces its value
	 * but keeps its first position.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public NPRequest(NPRequestType requestType, NPAccount.NPListener listener) {
		this.requestType = requestType;
		this.listener = listener;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public boolean hasParam(String key) {
		return params.containsKey(key);
	}

	/** 인자들을 JSON 본문으로 만든다 */
	public byte[] makeBody() {
		return new Gson().toJson(params).getBytes();
	}

	public byte[] encCommon(byte[] request) {
		try {
			// Any exception becomes null, so callers must read null as a crypto failure rather
			// than as an empty payload.
			return NXMPCrypto.AES128Encrypt(COMMON_KEY, request);
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] decCommon(byte[] response) {
		try {
			return NXMPCrypto.AES128Decrypt(COMMON_KEY, response);
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] encPrivate(byte[] request) {
		try {
			// The key is fetched on every call, so a key stored after the request was built is
			// still the one used.
			return NXMPCrypto.AES128Encrypt(NPPrefCtl.getInstance().getNPSNKey(), request);
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] decPrivate(byte[] response) {
		try {
			return NXMPCrypto.AES128Decrypt(NPPrefCtl.getInstance().getNPSNKey(), response);
		} catch (Exception e) {
			return null;
		}
	}

	public abstract boolean onPreExec();

	public abstract void onPostExec(NPResult result);

	public abstract byte[] encrypt(byte[] request);

	public abstract byte[] decrypt(byte[] response);

	public abstract NPResult makeResult(String json);

	public abstract NPResult makeDefaultResult(int ErrorCode, String ErrorMessage, String Detail);

	public abstract NPResult makeDefaultResult(int ErrorCode, String ErrorMessage);
}
