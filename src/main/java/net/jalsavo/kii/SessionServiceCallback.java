/*
 * Callback base whose onLogin does nothing until a subclass overrides it.
 */
package net.jalsavo.kii;

public abstract class SessionServiceCallback {
	public void onLogin(){}
}
