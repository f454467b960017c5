package com.fenlara.lib.app;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.Message;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.NavBar;

import java.util.List;

/**
 * Lists the stored messages, newest first, and marks them all read. Messages that were unread
 * when the screen opened are shown in bold.
 */
public class MessagesActivity extends ListActivity {
	private static final String TAG = "Messages";

	private NavBar topBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages);
		topBar = (NavBar) findViewById(R.id.topbar);

		new MessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class MessagesTask extends AsyncTask<Void, Void, List<Message>> {
		private final DataAdapter dataAdapter = DataAdapter.getInstance(MessagesActivity.this);

		@Override
		protected void onPreExecute() {
			topBar.showProgress(true);
		}

		@Override
		protected List<Message> doInBackground(Void... params) {
			// Read before marking, so each message keeps the read state it had.
			List<Message> messages = dataAdapter.getAllMessages();
			dataAdapter.setAllMessagesRead();
			return messages;
		}

		@Override
		protected void onPostExecute(List<Message> messages) {
			// Everything is read now, so the home screens drop the "new" mark.
			getSharedPreferences(Message.PREF_MESSAGES, Context.MODE_PRIVATE).edit()
					.putBoolean(Message.NEW_MESSAGES_PREF, false).commit();
			setListAdapter(new MessageAdapter(messages));
			topBar.showProgress(false);
		}
	}

	private class MessageAdapter extends ArrayAdapter<Message> {

		MessageAdapter(List<Message> messages) {
			super(MessagesActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, messages);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			Message message = getItem(position);
			TextView title = (TextView) row.findViewById(android.R.id.text1);
			title.setText(message.getTitle());
			title.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
			((TextView) row.findViewById(android.R.id.text2)).setText(message.getFormattedDateString());
			return row;
		}
	}
}
