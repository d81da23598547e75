/*
 * Payload holding a single integer loginType value.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetLoginTypeResultSet {
	public int loginType;
}
