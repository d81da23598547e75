/*
 * Friends payload: a list of entries, each with npsn and nickname.
 */
package kr.co.callalin.npaccount.resultset;

import java.util.List;

public class NPGetFriendsResultSet {
	public List<NPFriend> friends;

	public static class NPFriend {
		public long npsn;
		public String nickname;
	}
}
