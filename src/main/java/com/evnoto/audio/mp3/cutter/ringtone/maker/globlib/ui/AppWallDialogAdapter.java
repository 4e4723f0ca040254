/*
 * Supplies the dialog's ListView with AppWallItem rows, inflating glob_app_dialog_list_item and
 * binding icon, name and description for each position. Rows are recycled through a view holder
 * kept in each view's tag, so the id lookups happen only when a row is first inflated. destroy
 * drops every reference the adapter holds, so it belongs after the list no longer uses the
 * adapter.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoto.audio.mp3.cutter.ringtone.maker.R;

import java.util.List;

public class AppWallDialogAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	private List<AppWallItem> mAppWallList = null;
	private IAppWallDialogAdapterCallback mCallback = null;

	/**
	 * The list is kept by reference, so later changes the caller makes to it appear in the rows.
	 */
	public AppWallDialogAdapter(IAppWallDialogAdapterCallback callback, Context context, List<AppWallItem> appList) {
		this.mCallback = callback;
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.mAppWallList = appList;
	}

	public void destroy() {
		mAppWallList = null;
		mLayoutInflater = null;
		mContext = null;
		mCallback = null;
	}

	@Override
	public int getCount() {
		return mAppWallList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppWallList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so an id stays tied to an item only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppWallItemViewHolder holder;
		// A null convertView means there is no row to reuse. Otherwise its tag holds a holder
		// created here, and the cast relies on every row coming from this method.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.glob_app_dialog_list_item, null);
			holder = new AppWallItemViewHolder();
			holder.mAppIcon = convertView.findViewById(R.id.app_icon);
			holder.mAppName = convertView.findViewById(R.id.app_name_text);
			holder.mAppDescription = convertView.findViewById(R.id.app_description);
			convertView.setTag(holder);
		} else {
			holder = (AppWallItemViewHolder) convertView.getTag();
		}

		// A position past the end of the list binds nothing, so such a row keeps whatever a
		// recycled view last showed.
		if (position < mAppWallList.size()) {
			holder.mAppIcon.setImageResource(mAppWallList.get(position).getAppIconResId());
			holder.mAppName.setText(mAppWallList.get(position).getAppName());
			holder.mAppDescription.setText(mAppWallList.get(position).getAppDescription());
			
		}

		return convertView;
	}

	public interface IAppWallDialogAdapterCallback {
		public void onItemCheckStateChanged();
	}

	/**
	 * Caches the three child views of one row so binding a recycled row needs no findViewById.
	 */
	private class AppWallItemViewHolder {
		public ImageView mAppIcon;
		public TextView mAppName;
		public TextView mAppDescription;
	}
}
