package kr.co.callalin.npaccount.storage;

/**
 * load 전에 저장하려 할 때 발생
 */
public class NPAStorageNotLoadException extends Exception {
	private static final long serialVersionUID = 1L;

	public NPAStorageNotLoadException() {
		super("NPAStorage is not loaded");
	}
}
