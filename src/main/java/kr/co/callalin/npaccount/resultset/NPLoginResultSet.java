package kr.co.callalin.npaccount.resultset;

public class NPLoginResultSet {
	public long npsn;
	public String npToken;
	public String masterKey;
	/** 1이면 약관 동의가 필요하다 */
	public int needAgree;
	/** NXAuth 업그레이드(2012)에 필요한 암호문 */
	public String appcrypt;
}
