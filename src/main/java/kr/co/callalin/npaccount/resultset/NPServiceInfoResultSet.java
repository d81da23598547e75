/*
 * Service info payload: a service ID string and the integer nxkATL level.
 */
package kr.co.callalin.npaccount.resultset;

public class NPServiceInfoResultSet {
	public String serviceID;
	public int nxkATL;
}
