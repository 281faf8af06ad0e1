package android.taobao.windvane.security;

import android.app.Application;
import android.content.ContextWrapper;

import com.taobao.securityjni.DynamicDataStore;

import java.util.UUID;

/**
 * The security module of the hybrid container: keeps the device's security token (the wua of
 * secure requests), made once per install and kept in the security guard's store.
 */
public class SecurityManager {

	private static final String KEY_SEC_BODY = "windvane_sec_body";
	private static final SecurityManager instance = new SecurityManager();

	private DynamicDataStore store;

	public static SecurityManager getInstance() {
		return instance;
	}

	public synchronized void init(ContextWrapper context) {
		if (store == null && context != null) {
			store = new DynamicDataStore((Application) context.getApplicationContext());
		}
	}

	public synchronized String getSecBody(ContextWrapper context) {
		init(context);
		if (store == null) {
			return null;
		}
		String body = store.getString(KEY_SEC_BODY);
		if (body == null) {
			body = UUID.randomUUID().toString().replace("-", "");
			store.putString(KEY_SEC_BODY, body);
		}
		return body;
	}
}
