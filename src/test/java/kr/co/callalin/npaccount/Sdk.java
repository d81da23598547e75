package kr.co.callalin.npaccount;

import android.app.Activity;

import com.callalin.arena.Flow;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.storage.NPAStorage;

import org.robolectric.Robolectric;

/** A fresh SDK for each test, and results of NPAccount calls awaited from the stand-in server. */
public final class Sdk {
	private Sdk() {
	}

	public static Activity freshActivity() throws Exception {
		for (Class<?> type : new Class<?>[] { NPAccount.class, NPPrefCtl.class, NPAStorage.class, NPAccountForUnity.class, NPAForGideros.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	public static NPResult call(Consumer<NPAccount.NPListener> call) {
		NPResult[] result = new NPResult[1];
		call.accept(r -> result[0] = r);
		Flow.waitFor(() -> result[0] != null);
		return result[0];
	}

	/** Logs in with ID and password and returns the result. */
	public static NPResult login(Activity activity, String id, String pw) {
		return call(l -> NPAccount.getInstance(activity).NXLogin(activity, id, pw, l));
	}
}
