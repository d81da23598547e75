/*
 * Payload holding a single long value named nexonSN.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetNexonSNResultSet {
	public long nexonSN;
}
