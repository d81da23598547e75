/*
 * Payload holding a single string value named encrypt.
 */
package kr.co.callalin.npaccount.resultset;

public class NPNXKEncryptResultSet {
	public String encrypt;
}
