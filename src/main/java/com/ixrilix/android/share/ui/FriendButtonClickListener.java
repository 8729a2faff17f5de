/*
 * Clicking the friend button asks the editor's friend listener to show friends, passing that
 * editor along.
 */
package com.ixrilix.android.share.ui;

import android.view.View;

class FriendButtonClickListener implements View.OnClickListener {

	final DialogEdit editor;

	FriendButtonClickListener(DialogEdit editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		editor.friendListener.onShowFriend(editor);
	}
}
