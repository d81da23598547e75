/*
 * Sends a user ID, a password and the device GUID as a GetNexonSN request, encrypted with the
 * common encryption both ways. The GUID is read from NPAStorage when the object is built, so that
 * storage must be available by then. On success, onPostExec saves the ID, encrypted with the GUID,
 * under "NXCOM" in NPAStorage. Only then does the listener get the result.
 */
package kr.co.callalin.npaccount.request;

import com.google.gson.Gson;

import kr.co.callalin.crypto.NXMPCrypto;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPResource;
import kr.co.callalin.npaccount.resultset.NPGetNexonSNResult;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.storage.NPAStorage;
import kr.co.callalin.npaccount.storage.NPAStorageNotLoadException;

public class NPGetNexonSNRequest extends NPRequest {

	private String id 			= null;
	private String pw 			= null;
	private String uuid 		= null;

	public static final String kUserID 		= "userID";
	public static final String kPasswd 		= "passwd";
	public static final String kUUID 		= "uuid";

	public NPGetNexonSNRequest(NPAccount.NPListener listen)
	{
		super(NPRequestType.GetNexonSN, listen);
		uuid 	= NPAStorage.getInstance().getGUID();
	}

	/**
	 * id와 passwd를 설정한다. 
	 * @param id
	 * @param pw
	 */
	public void set(String id, String pw)
	{
		this.id 	= id;
		this.pw 	= pw;		
	}

	
	@Override
	public boolean onPreExec()
	{	
		// Only null is rejected here; empty strings pass. The error result carries this request
		// type's code in requestTag, so the listener can tell which call failed.
		if(this.id == null || this.pw == null)
		{
			if(listener != null)
			{
				NPResult result = makeDefaultResult(10005,
						NPResource.NPRES.npres_idpw_error.getText());
				result.requestTag = requestType.getCode();
				listener.onResult(result);
			}

			return false;
		}

		// For an ID containing "@", an HMAC-SHA256 hex digest of the password is sent instead of
		// the password itself, keyed with a fixed string. If hashing throws, the plain password is
		// sent.
		if(this.id.contains("@"))
		{
			try 
			{
				this.pw = NXMPCrypto.encHmacSha256ToHexString("NexonUser", this.pw);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}

		addParam(kUserID, this.id);
		addParam(kPasswd, this.pw);
		addParam(kUUID, this.uuid);

		return true;
	}

	@Override
	public void onPostExec(NPResult result) 
	{
		if(result.errorCode == 0)
		{
			try
			{
				// If the encryption below throws, this stays empty, and the empty string is what
				// gets stored.
				String hexid = "";
				
				try
				{
					// guid를 키로 사용하여 암호화한 값을 저장한다.
					hexid = NXMPCrypto.AES128EncryptToHex(NPAStorage.getInstance().getGUID(), id.getBytes());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
					
				// 현재의 id를 암호화하여 저장한다.
				NPAStorage.getInstance().setValue("NXCOM", hexid);

				// Writes the storage out. If storage was not loaded, the catch below skips the
				// save, but the listener is still told the result.
				NPAStorage.getInstance().save();
			}
			catch(NPAStorageNotLoadException e)
			{
				e.printStackTrace();
			}
		}
		
		// Listener에 결과 전파
		if(listener != null)
		{
			listener.onResult(result);
		}
	}

	@Override
	public byte[] encrypt(byte[] request)
	{
		return encCommon(request);
	}

	@Override
	public byte[] decrypt(byte[] response)
	{
		return decCommon(response);
	}

	@Override
	public NPResult makeResult(String json)
	{
		return new Gson().fromJson(json, NPGetNexonSNResult.class);
	}

	@Override
	public NPResult makeDefaultResult(int ErrorCode, String ErrorMessage, String Detail)
	{
		return new NPGetNexonSNResult(ErrorCode, ErrorMessage, Detail);
	}

	@Override
	public NPResult makeDefaultResult(int ErrorCode, String ErrorMessage)
	{
		return new NPGetNexonSNResult(ErrorCode, ErrorMessage);
	}

}
