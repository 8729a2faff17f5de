package com.ixrilix.android.share.listener;

/**
 * Told by the share edit screen when the user sends (the text is already in the map's
 * "userextra") or goes back; the host closes its ShareDialog in both cases.
 */
public interface UserEditListener {

	/**
	 * SendTouchListener calls this only while editor.sending is false, and sets it first.
	 */
	void onSend();

	void onCancel();
}
