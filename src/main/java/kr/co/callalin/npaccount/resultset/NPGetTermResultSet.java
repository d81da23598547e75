/*
 * Terms payload: a list of NPTerm entries.
 */
package kr.co.callalin.npaccount.resultset;

import java.util.List;

public class NPGetTermResultSet {
	public List<NPTerm> terms;
}
