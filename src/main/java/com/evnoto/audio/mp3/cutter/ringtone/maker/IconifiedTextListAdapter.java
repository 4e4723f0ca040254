package com.evnoto.audio.mp3.cutter.ringtone.maker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class IconifiedTextListAdapter extends BaseAdapter {
	
	/** Remember our context so we can use it when constructing views. */
	private Context mContext = null;

	/** Item data list */
	private List<IconifiedText> mItems = new ArrayList<IconifiedText>();

	public IconifiedTextListAdapter(Context context) {
		mContext = context;
	}

	/** 
	 *  Add an item to the Adapter for binding to a ListView.
	 *  Call notifyDataSetChanged() on this object when you're done 
	 *  adding items to cause the ListView to update.
	 *
	 */
	public void addItem(IconifiedText it) {
		mItems.add(it);
	}
	
	/**
	 * Keeps the given list itself rather than a copy, so later addItem calls add to the caller's
	 * list.
	 */
	public void setListItems(List<IconifiedText> list) {
		mItems = list;
	}

	/** Implementation of BaseAdapter.getCount() */
	public int getCount() {
		return mItems.size();
	}

	/** Implementation of BaseAdapter.getItem(). */
	public Object getItem(int position) {
		return mItems.get(position);
	}

	/** Implementation of BaseAdapter.getItemId(). */
	public long getItemId(int position) {
		return position;
	}
	
	public boolean isSelectable(int position) {
		return mItems.get(position).isSelectable();
	}

	/** Implementation of BaseAdapter.getView(). */
	public View getView(int position, View convertView, ViewGroup parent) {
		IconifiedTextView btv;
		// A recycled row must be an IconifiedTextView, or the cast below fails.
		if (convertView == null) {
			btv = new IconifiedTextView(mContext, mItems.get(position));
		} else {
			btv = (IconifiedTextView) convertView;
			// A recycled row still shows its previous item, so text and icon are reset here.
			btv.setText(mItems.get(position).getText());
			btv.setIcon(mItems.get(position).getIcon());
		}
		
		// Size is set on both paths because a recycled row keeps its last size. The first row is
		// drawn smaller, at 14 against 20.
		if (position == 0) {
			btv.setTextSize(14);
		} else {
			btv.setTextSize(20);
		}
		
		return btv;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

}
