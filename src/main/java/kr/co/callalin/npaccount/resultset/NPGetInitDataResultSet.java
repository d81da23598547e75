package kr.co.callalin.npaccount.resultset;

/**
 * 초기화 데이터: 제공할 로그인 버튼과 종료 배너
 */
public class NPGetInitDataResultSet {
	public boolean useNexonCom;
	public boolean useFacebook;
	public boolean useGPlus;
	public boolean useGuest;
	public NPBanner endBannerInfo;
}
