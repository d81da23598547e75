/*
 * Keeps a device GUID and other string values in one properties file in the app's files directory,
 * through a single shared instance. load must run first: it fixes the file, reads it when present,
 * and creates and writes a random UUID when no GUID is stored. save writes the whole property set
 * back. I/O errors are printed, not thrown.
 */
package kr.co.callalin.npaccount.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.UUID;

/**
 * 단말 GUID와 값들을 파일 하나에 보관한다. load로 파일을 읽은 뒤에 save할 수 있다.
 */
public class NPAStorage {
	private static final String FILE_NAME = "npastorage.properties";
	private static final String kGUID = "GUID";

	private static NPAStorage instance;

	private final Properties values = new Properties();
	private File file;

	public static synchronized NPAStorage getInstance() {
		if (instance == null) {
			instance = new NPAStorage();
		}
		return instance;
	}

	/**
	 * 파일을 읽고, GUID가 없으면 새로 만들어 저장한다.
	 */
	public synchronized void load(Context context) {
		// Only the first call does anything; later calls, even with another Context, return at
		// once.
		if (file != null) {
			return;
		}
		// file is set before the save below runs, so that save cannot throw the not-loaded
		// exception.
		file = new File(context.getFilesDir(), FILE_NAME);
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A file that is missing or could not be read leaves the GUID unset, so a new one is made
		// and written.
		if (values.getProperty(kGUID) == null) {
			values.setProperty(kGUID, UUID.randomUUID().toString());
			try {
				save();
			} catch (NPAStorageNotLoadException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gives an empty string before load, or whenever no GUID is stored.
	 */
	public String getGUID() {
		return values.getProperty(kGUID, "");
	}

	/**
	 * Changes memory only; the value reaches the file at the next save.
	 */
	public void setValue(String key, String value) {
		values.setProperty(key, value);
	}

	public synchronized void save() throws NPAStorageNotLoadException {
		if (file == null) {
			throw new NPAStorageNotLoadException();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			values.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
