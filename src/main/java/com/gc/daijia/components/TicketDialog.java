/*
 * A dialog holding a title and a list, inflated from its layout in the constructor. Callers fill
 * it through setters for the title text, list adapter and item click listener before showing it.
 */
package com.gc.daijia.components;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.daijia.R;

public class TicketDialog extends Dialog {
	private ListView list;
	private TextView title;

	public TicketDialog(Context context, int theme) {
		super(context, theme);
		// The content view is set here so that list and title are non-null before any setter runs.
		setContentView(R.layout.dialog_ticket);
		list = (ListView) findViewById(R.id.list);
		title = (TextView) findViewById(R.id.txt_title);
	}

	public void setMyTitle(String content) {
		title.setText(content);
	}

	public void setListAdapter(ListAdapter adapter) {
		list.setAdapter(adapter);
	}

	public void setOnListItemClickListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}
}
