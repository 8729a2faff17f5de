package com.ixrilix.android.share.listener;

import com.ixrilix.android.share.ui.DialogEdit;

/**
 * Told when the friend button is tapped; the host answers with dialogEdit.showFriendList(list).
 */
public interface IxrilixDialogEditShowFriendListener {

	/**
	 * Gets the editor itself, so the host can hand the friend list back to it.
	 */
	void onShowFriend(DialogEdit dialogEdit);
}
