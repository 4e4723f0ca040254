/*
 * Supplies a ListView with AppWallItem rows using the glob_app_list_item layout, binding icon,
 * name and description for each position. Recycled rows reuse a view holder kept in the view's
 * tag, so child lookups run only on first inflation. destroy releases the list, inflater, context
 * and callback, so it belongs after the list no longer uses the adapter.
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

public class AppWallListAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	private List<AppWallItem> mAppWallList = null;
	private IAppWallListAdapterCallback mCallback = null;

	/**
	 * The list is kept by reference, so the caller's later changes to it show in the rows.
	 */
	public AppWallListAdapter(IAppWallListAdapterCallback callback, Context context, List<AppWallItem> appList) {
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
		// The row id is the position itself, so an id stays tied to an item only while the order
		// is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppWallItemViewHolder holder;
		// A null convertView means a new row must be inflated. Otherwise its tag holds the holder
		// set here, and the cast relies on every row coming from this method.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.glob_app_list_item, null);
			holder = new AppWallItemViewHolder();
			holder.mAppIcon = convertView.findViewById(R.id.app_icon);
			holder.mAppName = convertView.findViewById(R.id.app_name_text);
			holder.mAppDescription = convertView.findViewById(R.id.app_description);
			convertView.setTag(holder);
		} else {
			holder = (AppWallItemViewHolder) convertView.getTag();
		}

		// A position past the end binds nothing, so that row keeps whatever a recycled view last
		// showed.
		if (position < mAppWallList.size()) {
			holder.mAppIcon.setImageResource(mAppWallList.get(position).getAppIconResId());
			holder.mAppName.setText(mAppWallList.get(position).getAppName());
			holder.mAppDescription.setText(mAppWallList.get(position).getAppDescription());
			
		}

		return convertView;
	}

	public interface IAppWallListAdapterCallback {
		public void onItemCheckStateChanged();
	}

	/**
	 * Caches a row's icon and two text views so rebinding a recycled row avoids findViewById.
	 */
	private class AppWallItemViewHolder {
		public ImageView mAppIcon;
		public TextView mAppName;
		public TextView mAppDescription;
	}
}
