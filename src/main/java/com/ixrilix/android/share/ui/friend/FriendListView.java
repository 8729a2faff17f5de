/*
 * A white ListView that shows each friend's toString() text in the platform's one-line row and
 * reports the tapped item to one replaceable listener. setFriends installs a fresh ArrayAdapter
 * each time, and the click handler set in the constructor reads the tapped item back from
 * whichever adapter is current.
 */
package com.ixrilix.android.share.ui.friend;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * The friend picker: one row per friend; tapping a row hands that friend to the listener.
 */
public class FriendListView extends ListView {

	public interface OnFriendSelectListener {
		void onFriendSelected(Object friend);
	}

	OnFriendSelectListener listener;

	public FriendListView(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps made before setListener, or after the listener is set to null, are ignored.
				if (listener != null)
					listener.onFriendSelected(parent.getItemAtPosition(position));
			}
		});
	}

	public void setListener(OnFriendSelectListener listener) {
		this.listener = listener;
	}

	public void setFriends(List friends) {
		setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1, friends));
	}
}
