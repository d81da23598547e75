/*
 * Lists the request kinds with fixed numeric codes grouped by tens; codes skip values, so
 * ordinal() differs from getCode(), e.g. Login has ordinal 2 but code 10.
 */
package kr.co.callalin.npaccount.request;

/**
 * 계정 서버 요청 종류. getCode()는 결과의 requestTag로 쓰인다.
 */
public enum NPRequestType {
	GetServiceInfo(1),
	GetInitData(2),
	Login(10),
	LoginGuest(11),
	LoginFacebook(12),
	LoginGPlus(13),
	LoginKakao(14),
	Logout(15),
	UnregisterService(16),
	GetLoginType(20),
	GetUserInfo(21),
	GetFriends(22),
	GetNexonSN(23),
	GetTerms(30),
	AgreeTerms(31),
	PutCoupon(40),
	GetBannerList(50),
	EncryptForJoinNXKWithGPlus(60),
	RegisterPush(70);

	private final int code;

	private NPRequestType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
