/*
 * Renders hot-search entries as grid cells that show each entry's sqname, reusing recycled views
 * through a Holder stored under the TAG_VIEW tag. Each cell also carries its HotSearchData under
 * TAG_ITEM and gets the shared click listener, so that one listener can read the tapped entry back
 * from the clicked view.
 */
package com.valrato.meishi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrato.meishi.R;
import com.valrato.meishi.bean.HotSearchData;

import java.util.ArrayList;

public class HotSearchAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HotSearchData> list;
    private View.OnClickListener l;
	public HotSearchAdapter(Context cnt, ArrayList<HotSearchData> res, View.OnClickListener l) {
		this.mContext = cnt;
		this.list = res;
		this.l=l;
	}

	public int getCount() {
		// A null list counts as empty rather than failing.
		return list == null ? 0 : list.size();
	}

	public HotSearchData getItem(int arg0) {
		return list.get(arg0);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate( R.layout.search_grid_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(R.id.TAG_VIEW, holder);
		} else {
			holder = (Holder) convertView.getTag(R.id.TAG_VIEW);
		}
		HotSearchData data = getItem(position);
		holder.name.setText(data.sqname);
		// Set on every bind, not only on inflation, because a recycled view must point at its
		// current entry.
		convertView.setTag(R.id.TAG_ITEM, data);
		convertView.setOnClickListener(l);
		return convertView;
	}

	static class Holder {
		TextView name;
	}
}
