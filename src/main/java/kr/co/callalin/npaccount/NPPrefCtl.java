/*
 * Stores account session values in an app-private SharedPreferences file through one process-wide
 * instance. Getters read with fixed defaults ("", 0 or -1), and setters write through one cached
 * Editor and commit at once. Login values are first staged under "temp_" keys, and
 * copyFromTempKeys promotes them to the live keys. Some values are encoded before storage: session
 * bytes become hex, and the saved ID is encrypted with NXMPCrypto; key bytes can also be derived
 * from a stored npsn. getInstance(Context, String) must run first, since the no-argument
 * getInstance only returns what it built.
 */
package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.callalin.crypto.NXMPCrypto;

public class NPPrefCtl
{
	private SharedPreferences pref;
	/**
	 * Base name of the preferences file; getPref appends "." and the clientId when one was given,
	 * so clientId "abc" gives the file "NPlay.abc".
	 */
	private String NAME = "NPlay";
	private Context context;
	/**
	 * Created on first use and reused by every setter; each setter calls commit itself, so no
	 * write waits for a later call.
	 */
	private SharedPreferences.Editor editor;
	private String clientId;
	
	private String endingBanner;
	
	public NPPrefCtl(Context context, String clientId)
	{
		this.context = context;		
		this.clientId = clientId;
	}
	
	/**
	 * Opens the file on first use and keeps the handle; MODE_PRIVATE means only this app can read
	 * it.
	 */
	private SharedPreferences getPref()
	{
		if(pref == null)
		{
			synchronized (NPPrefCtl.class) 
			{
				pref = context.getSharedPreferences(clientId != null ? NAME + "." + clientId : NAME, Context.MODE_PRIVATE);
			}
		}
		
		return pref;
	}
	
	private static NPPrefCtl instance;
	
	/**
	 * Only the first call builds the instance, so later calls get it unchanged and their clientId
	 * is ignored. The application context is kept rather than the one passed in, so an Activity
	 * given here is not held.
	 */
	public static NPPrefCtl getInstance(Context c, String clientId)
	{
		if(instance == null)
		{
			synchronized (NPPrefCtl.class)
			{
				if(instance == null)
				{
					instance = new NPPrefCtl(c.getApplicationContext(), clientId);
				}
			}
		}
		return instance; 
	}
	
	/**
	 * Returns null until the two-argument overload has run at least once.
	 */
	public static NPPrefCtl getInstance()
	{
		return instance;
	}
	
	private SharedPreferences.Editor getEditor()
	{
		if(editor == null)
		{
			synchronized (NPPrefCtl.class) 
			{
				editor = getPref().edit();
			}	
		}
		return editor;
	}
	
	public void removeAll()
	{
		getEditor().clear().commit();
	}
	
	public void setTempLoginType(int loginType)
	{
		getEditor().putInt("temp_loginType", loginType).commit();
	}
	
	public int getTempLoginType()
	{
		return getPref().getInt("temp_loginType", -1);
	}
	
	public void setTempNPToken(String token)
	{
		getEditor().putString("temp_npToken", token).commit();
	}
	
	public String getTempNPToken()
	{
		return getPref().getString("temp_npToken", "");
	}
	
	public void setTempNPSN(long npsn)
	{
		getEditor().putLong("temp_npsn", npsn).commit();
	}
	
	public long getTempNPSN()
	{
		return getPref().getLong("temp_npsn", 0);
	}
	
	public void setTempMasterKey(String masterKey)
	{
		getEditor().putString("temp_masterKey", masterKey).commit();
	}
	
	public String getTempMasterKey()
	{
		return getPref().getString("temp_masterKey", "");
	}
	
	public void setNPSN(long npsn)
	{
		getEditor().putLong("npsn", npsn).commit();
	}
	
	public long getNPSN()
	{
		return getPref().getLong("npsn", 0);
	}
	
	public void setMasterKey(String masterKey)
	{
		getEditor().putString("masterKey", masterKey).commit();
	}
	
	public String getMasterKey()
	{
		return getPref().getString("masterKey", "");
	}
	
	/**
	 * Derives key bytes from the staged npsn. The number is zero-padded to 19 digits; the last 16
	 * digits go as the first argument and the bytes of the last 15 digits as the second. For npsn
	 * 12345 the padded text is "0000000000000012345", which gives "0000000000012345" and
	 * "000000000012345". Returns null if encryption throws.
	 */
	public byte[] getTempNPSNKey()
	{
		long npsn = getPref().getLong("temp_npsn", 0);
		String tmpkey = String.format("%019d", npsn).substring(4);
		
		byte[] realKey = null;
		
		try {
			realKey = NXMPCrypto.AES128Encrypt(String.format("%019d", npsn).substring(3), tmpkey.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return realKey;
	}
	
	/**
	 * Same derivation as getTempNPSNKey, but it reads the promoted "npsn" value instead of the
	 * staged one.
	 */
	public byte[] getNPSNKey()
	{
		long npsn = getPref().getLong("npsn", 0);
		String tmpkey = String.format("%019d", npsn).substring(4);
		
		byte[] realKey = null;
		
		try {
			realKey = NXMPCrypto.AES128Encrypt(String.format("%019d", npsn).substring(3), tmpkey.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return realKey;
	}
	
	public void setNPToken(String token)
	{
		getEditor().putString("npToken", token).commit();
	}
	
	public String getNPToken()
	{
		return getPref().getString("npToken", "");
	}
	
	public void setLoginType(int loginType)
	{
		getEditor().putInt("loginType", loginType).commit();
	}
	
	public int getLoginType()
	{
		return getPref().getInt("loginType", -1);
	}
	
	/**
	 * Preferences cannot hold byte arrays, so the bytes are stored as a hex string; getFBSession
	 * reverses this.
	 */
	public void setFBSession(byte[] session)
	{
		getEditor().putString("fbsession", NXMPCrypto.bytesToHexString(session)).commit();
	}
	
	public byte[] getFBSession()
	{
		String savedSession = getPref().getString("fbsession", "");

		// An empty stored value means nothing was saved, and it is reported as null rather than as
		// an empty array.
		if      (("".equals(savedSession)))
			return null;
		else	
			return NXMPCrypto.HexStringToBytes(savedSession);
	}
	
	public void setServiceID(String serviceID)
	{
		getEditor().putString("serviceID", serviceID).commit();
	}
	
	public String getServiceID()
	{
		return getPref().getString("serviceID", "");
	}
	
	/**
	 * Promotes the staged values to the live keys. Each setter commits on its own, so these are
	 * four separate writes. A staged value that was never set copies its default (0, "" or -1).
	 */
	public void copyFromTempKeys()
	{
		setNPSN(getTempNPSN());
		setNPToken(getTempNPToken());
		setMasterKey(getTempMasterKey());
		setLoginType(getTempLoginType());		
	}
	
	public void setFBID(String fbid)
	{
		getEditor().putString("fbid", fbid).commit();
	}
	
	public String getFBID()
	{
		return getPref().getString("fbid", "");
	}
	
	public void setGPlusID(String gpluid)
	{
		getEditor().putString("gplusid", gpluid).commit();
	}
	
	public String getGPlusID()
	{
		return getPref().getString("gplusid", "");
	}
	
	public void setGPlusToken(String token)
	{
		getEditor().putString("gplustoken", token).commit();
	}
	
	public String getGPlusToken()
	{
		return getPref().getString("gplustoken", "");
	}
	
	/**
	 * Each banner number has its own key, so sn 7 uses "banner_7"; the stored text is returned
	 * exactly as given.
	 */
	public String getNotShowDateForBanner(int sn)
	{
		return getPref().getString("banner_" + sn, "");
	}

	public void setNotShowDateForBanner(int sn, String yyyyMMdd)
	{
		getEditor().putString("banner_" + sn, yyyyMMdd).commit();
	}

	public void setLastNexonComID(String savedID)
	{
		try
		{
			// The ID is encrypted with a fixed string key and stored as hex; if encryption throws,
			// nothing is written.
			getEditor().putString("lastNXComID", NXMPCrypto.AES128EncryptToHex("NexonUser", savedID.getBytes())).commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public String getLastNexonComID()
	{
		String id = getPref().getString("lastNXComID", "");
		
		if("".equals(id))
		{
			return "";
		}
		else
		{
			try {
				// Reverses setLastNexonComID: the hex becomes bytes, decryption yields a hex
				// string, that becomes bytes again, and the bytes become text in the platform
				// charset. Any exception falls through to "".
				return new String(NXMPCrypto.HexStringToBytes(NXMPCrypto.AES128DecryptToHex("NexonUser", NXMPCrypto.HexStringToBytes(id))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return "";
	}
	
	public String getEndingBanner()
	{
		return getPref().getString("endingBanner", "");
	}
	public void setEndingBanner(String endingbanner)
	{
		getEditor().putString("endingBanner", endingbanner).commit();
	}
}
