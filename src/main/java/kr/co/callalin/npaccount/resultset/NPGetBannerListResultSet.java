/*
 * Payload holding the list of banners from a banner list reply.
 */
package kr.co.callalin.npaccount.resultset;

import java.util.List;

public class NPGetBannerListResultSet {
	public List<NPBanner> bannerList;
}
