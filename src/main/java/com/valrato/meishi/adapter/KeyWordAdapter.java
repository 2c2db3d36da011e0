/*
 * Shows each CodeName's code in a tag grid cell, inflating the layout only when no recycled view
 * is passed in and otherwise reusing the Holder kept under TAG_VIEW. The bound CodeName is stored
 * under TAG_ITEM on every bind, so a caller can map a cell back to its entry. No click listener is
 * attached here.
 */
package com.valrato.meishi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrato.meishi.R;
import com.valrato.meishi.bean.CodeName;

import java.util.ArrayList;

public class KeyWordAdapter extends BaseAdapter {
        TextView tv;
	Context mContext;
	ArrayList<CodeName> list;

	public KeyWordAdapter(Context cnt, ArrayList<CodeName> res) {
		this.mContext = cnt;
		this.list = res;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public CodeName getItem(int arg0) {
		return list.get(arg0);
	}

	public long getItemId(int arg0) {
		// Every row reports id 0, so ids cannot tell entries apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate( R.layout.tag_grid_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(R.id.TAG_VIEW, holder);
		} else {
			holder = (Holder) convertView.getTag(R.id.TAG_VIEW);
		}
		CodeName data = getItem(position);
		holder.name.setText(data.code);
		convertView.setTag(R.id.TAG_ITEM, data);
		return convertView;
	}

	static class Holder {
		TextView name;
	}
}
