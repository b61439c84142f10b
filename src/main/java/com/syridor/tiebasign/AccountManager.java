/*
 * Lists the accounts held in TiebaUtil.mAccountList and adds a footer row for adding an account.
 * Tapping an account switches to it and closes the list; tapping the footer opens the "addCount"
 * action. The edit button toggles delete icons. Deleting an account removes it from the list and
 * from TiebaUtil. If no accounts are left, the currentuser shared-prefs file is deleted and the
 * add-account screen opens; onResume does the same redirect whenever the list is empty.
 */
package com.syridor.tiebasign;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syridor.data.TiebaUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class AccountManager extends ListActivity implements
		AdapterView.OnItemClickListener {

	private TextView mEdit;

	private LayoutInflater mInflater = null;

	private ListView mListView = null;

	private accountAdapter mAdapter;

	/**
	 * True means delete icons are hidden; editAccount flips it and redraws the list.
	 */
	private boolean isDeleteGone = true;

	/**
	 * Static, but reassigned to a freshly inflated footer on every onCreate.
	 */
	private static View footView;

	public void backToHome(View v) {
		v.setBackgroundResource(R.drawable.btn_bar_n_1);
		this.finish();
	}

	public void editAccount(View v) {
		v.setBackgroundResource(R.drawable.btn_bar_n_1);
		TextView tv = (TextView) v;
		// While editing, the button shows the confirm label; tapping it again restores the edit
		// label.
		if (isDeleteGone) {
			tv.setText(R.string.account_ok);
		} else {
			tv.setText(R.string.account_edit);
		}
		isDeleteGone = !isDeleteGone;
		mAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_list_view);
		mEdit = (TextView) findViewById(R.id.accountedit);
		mEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editAccount(v);
			}
		});

		mInflater = LayoutInflater.from(this);

		mListView = getListView();

		mListView.setOnItemClickListener(this);

		footView = mInflater.inflate(R.layout.account_footer_view, null);

		mListView.addFooterView(footView);

		mAdapter = new accountAdapter();

		setListAdapter(mAdapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		// The footer follows the account rows, so its position equals the list size; with 3
		// accounts the rows are 0–2 and the footer is 3.
		if (pos == TiebaUtil.mAccountList.size()) {

			Intent intent = new Intent("addCount");
			startActivity(intent);
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

		} else if (!TiebaUtil.mCurrentUserName.equals(TiebaUtil.mAccountList
				.get(pos))) {

			// 存放当前用户
			TiebaUtil.mCurrentUserName = TiebaUtil.mAccountList.get(pos);
			TiebaUtil.changeAccount();

		}
		Log.d("DDD", "pos = " + pos);
		finish();
	}

	class accountAdapter extends BaseAdapter {

		public accountAdapter() {
			Log.d("DDD", "setadapter");
		}

		@Override
		public int getCount() {
			return TiebaUtil.mAccountList.size();
		}

		@Override
		public Object getItem(int pos) {
			return TiebaUtil.mAccountList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Ids are not used here, so every row reports 0.
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Recycled rows reuse the holder stored in the tag and skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.account_list_adapter,
						null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.account_name);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.delete);
				holder.selected = (ImageView) convertView
						.findViewById(R.id.selected);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (isDeleteGone) {
				holder.delete.setVisibility(View.INVISIBLE);
			} else {
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete.requestFocus();
				// A new listener is bound each time the row is drawn, capturing the position it
				// was bound with.
				holder.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String account = TiebaUtil.mAccountList.get(pos);

						// The entry is read before removal so TiebaUtil can be told which name to
						// drop.
						TiebaUtil.mAccountList.remove(pos);

						TiebaUtil.removeAccount(account);

						accountAdapter.this.notifyDataSetChanged();

						// Once the last account is gone, the saved current-user prefs file is
						// deleted and the add-account screen replaces this one.
						if (TiebaUtil.mAccountList.size() == 0) {

							File currentUser = new File(
									getApplicationInfo().dataDir, "shared_prefs/currentuser.xml");
							if (currentUser.exists()) {
								currentUser.delete();
							}

							Intent intent = new Intent("addCount");
							startActivity(intent);
							finish();

						}

					}
				});
			}
			holder.name.setText(TiebaUtil.mAccountList.get(pos));
			// The check mark follows mCurrentAccountPos, not mCurrentUserName.
			if (TiebaUtil.mCurrentAccountPos == pos) {
				holder.selected.setVisibility(View.VISIBLE);
			} else {
				holder.selected.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView name;
			ImageView delete;
			ImageView selected;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// An empty list sends the user straight to the add-account screen and closes this one.
		if (TiebaUtil.mAccountList.size() <= 0) {
			Intent intent = new Intent("addCount");
			startActivity(intent);
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			this.finish();
		}

	}

}
