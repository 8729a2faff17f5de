package com.ixrilix.android.share.ui;

import com.ixrilix.android.share.ui.friend.FriendListView;

/**
 * Puts "@friend " into the text at the cursor and closes the picker.
 */
class FriendListListener implements FriendListView.OnFriendSelectListener {

	final DialogEdit e;
	final ShareDialog fldialog;

	FriendListListener(DialogEdit e, ShareDialog fldialog) {
		this.e = e;
		this.fldialog = fldialog;
	}

	@Override
	public void onFriendSelected(Object friend) {
		e.editText.getText().insert(Math.max(0, e.editText.getSelectionStart()), "@" + friend + " ");
		fldialog.dismiss();
	}
}
