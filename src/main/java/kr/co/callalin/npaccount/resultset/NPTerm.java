package kr.co.callalin.npaccount.resultset;

/**
 * 약관 한 개. isAgree는 1이면 동의.
 */
public class NPTerm {
	public int termID;
	public String title;
	public String contents;
	public int isAgree;

	@Override
	public String toString() {
		return "termID = " + termID + ", title = " + title + ", isAgree = " + isAgree;
	}
}
