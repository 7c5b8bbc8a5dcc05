/*
 * Android service that creates a UserAuthenticator when it starts and gives its binder to every
 * client that binds.
 */
package de.sydevia.cloud.login.user;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UserAuthenticatorService extends Service {

	private static final Object LOCK = new Object();
	private UserAuthenticator authenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		// The lock is static, so all instances of this service share it.
		synchronized (LOCK) {
			authenticator = new UserAuthenticator(this);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
