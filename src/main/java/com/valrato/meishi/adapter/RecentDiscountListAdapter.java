/*
 * Binds DiscountData from a DiscountListBean to recent-discount rows, filling in the title and
 * post date through a recycled Holder. Each row carries its item under TAG_ITEM along with the
 * listener given to the constructor. One listener therefore serves every row and can identify the
 * item from the tapped view.
 */
package com.valrato.meishi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.meishi.R;
import com.valrato.meishi.bean.DiscountData;
import com.valrato.meishi.bean.DiscountListBean;

public class RecentDiscountListAdapter extends BaseAdapter {
	private Context mContext;
	private DiscountListBean listBean;
    View.OnClickListener listener;
	public RecentDiscountListAdapter(DiscountListBean bean, Context cnt,View.OnClickListener l) {
		this.mContext = cnt;
		this.listBean = bean;
		this.listener=l;
	}

	public int getCount() {
		// A null bean is treated as an empty list.
		return listBean == null ? 0 : listBean.list.size();
	}

	public DiscountData getItem(int position) {
		return listBean.list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate( R.layout.recentdiscount_item, null);
			holder.imgHome = (ImageView) convertView.findViewById(R.id.imghome);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.adress = (TextView) convertView.findViewById(R.id.adress);
			convertView.setTag(R.id.TAG_VIEW, holder);
		} else {
			holder = (Holder) convertView.getTag(R.id.TAG_VIEW);
		}
		DiscountData data = getItem(position);
		
		holder.name.setText(data.title);
		holder.time.setText(data.postDate);
		convertView.setTag(R.id.TAG_ITEM, data);
    	// Assigned on every bind, so both new and recycled rows end up with the same listener.
    	convertView.setOnClickListener(listener);
		return convertView;
	}

	

	static class Holder {
		ImageView imgHome;
		TextView name;
		TextView time;
		TextView adress;
	}

}
