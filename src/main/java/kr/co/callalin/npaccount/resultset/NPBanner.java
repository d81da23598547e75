package kr.co.callalin.npaccount.resultset;

/**
 * 배너 한 개. landType/imgLandType은 클릭시 이동 방식, landURL/imgLandURL은 이동할 주소.
 */
public class NPBanner {
	public int sn;
	public String imgURL;
	public String buttonText;
	public int landType;
	public String landURL;
	public int imgLandType;
	public String imgLandURL;
}
