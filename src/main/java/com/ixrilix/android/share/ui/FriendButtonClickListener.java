package com.ixrilix.android.share.ui;

import android.view.View;

class FriendButtonClickListener implements View.OnClickListener {

	final DialogEdit e;

	FriendButtonClickListener(DialogEdit e) {
		this.e = e;
	}

	@Override
	public void onClick(View v) {
		e.friendListener.onShowFriend(e);
	}
}
