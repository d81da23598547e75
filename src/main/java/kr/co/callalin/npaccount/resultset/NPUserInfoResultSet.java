/*
 * User info payload: npsn, a token, and a nested record with NexonSN and NickName.
 */
package kr.co.callalin.npaccount.resultset;

public class NPUserInfoResultSet {
	public long npsn;
	public String npToken;
	public NKUserInfo nkUserInfo;

	public static class NKUserInfo {
		public long NexonSN;
		public String NickName;
	}
}
