/*
 * Builds an EncryptForJoinNXKWithGPlus request from an email, a name and an optional birthday,
 * using the common encryption for both directions. The caller sets the inputs with set before
 * execution. onPreExec then checks them and adds them as parameters. The parsed or default result,
 * always an NPNXKEncryptResult, is handed to the listener.
 */
package kr.co.callalin.npaccount.request;

import com.google.gson.Gson;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPResource;
import kr.co.callalin.npaccount.resultset.NPNXKEncryptResult;
import kr.co.callalin.npaccount.resultset.NPResult;

public class NPEncryptForJoinNXKWithGPlus extends NPRequest {

	private String email;
	private String nexonName;
	private String birthDay;
	
	private static final String kEmail 		= "email";
	private static final String kNexonName 	= "nexonName";
	private static final String kBirthDay 	= "birth";
	
	public NPEncryptForJoinNXKWithGPlus(NPAccount.NPListener listener) {
		super(NPRequestType.EncryptForJoinNXKWithGPlus, listener);
	}

	public void set(String email, String nexonName, String birthDay)
	{
		this.email 		= email;
		this.nexonName 	= nexonName;
		this.birthDay 	= birthDay;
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
	public boolean onPreExec() {
		// Email is required. A null or empty value reports code 10005 with the localized message
		// and returns false, and no further parameters are added.
		if(email == null || "".equals(email))
		{
			if(listener != null)
				listener.onResult(new NPNXKEncryptResult(10005, NPResource.NPRES.npres_need_input_email.getText()));
				
			return false;
		}
		else
		{
			addParam(kEmail, email);
		}
		
		// Same check for the name, made after the email parameter has already been added.
		if(nexonName == null || "".equals(nexonName))
		{
			if(listener != null)
				listener.onResult(new NPNXKEncryptResult(10005, NPResource.NPRES.npres_need_input_nickname.getText()));
			
			return false;
		}
		else
		{
			addParam(kNexonName, nexonName);
		}

		// Birthday is optional. Separators are stripped, so "1990-01-02" and "1990/01/02" both
		// become "19900102". The field itself is overwritten with the stripped value.
		if(birthDay != null && !"".equals(birthDay))
		{
			birthDay = birthDay.replace("-", "");
			birthDay = birthDay.replace("/", "");
			addParam(kBirthDay, birthDay);
		}
		
		return true;
	}

	@Override
	public void onPostExec(NPResult result) {
		if(listener != null)
			listener.onResult(result);			
	}

	@Override
	public NPResult makeResult(String json) {
		return new Gson().fromJson(json, NPNXKEncryptResult.class);
	}
	
	@Override
	public NPResult makeDefaultResult(int ErrorCode, String ErrorMessage, String Detail) {
		return new NPNXKEncryptResult(ErrorCode, ErrorMessage, Detail);
	}

	@Override
	public NPResult makeDefaultResult(int ErrorCode, String ErrorMessage) {
		return new NPNXKEncryptResult(ErrorCode, ErrorMessage);
	}

}
