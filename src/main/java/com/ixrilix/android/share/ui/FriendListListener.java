package com.ixrilix.android.share.ui;

import com.ixrilix.android.share.ui.friend.FriendListView;

/**
 * Puts "@friend " into the text at the cursor and closes the picker.
 */
class FriendListListener implements FriendListView.OnFriendSelectListener {

	final DialogEdit editor;
	final ShareDialog fldialog;

	FriendListListener(DialogEdit editor, ShareDialog fldialog) {
		this.editor = editor;
		this.fldialog = fldialog;
	}

	@Override
	public void onFriendSelected(Object friend) {
		// getSelectionStart gives -1 when there is no cursor; the clamp then inserts at the start.
		// The friend is written out by its toString.
		editor.editText.getText().insert(Math.max(0, editor.editText.getSelectionStart()), "@" + friend + " ");
		// Closes only the picker; the editor stays open.
		fldialog.dismiss();
	}
}
