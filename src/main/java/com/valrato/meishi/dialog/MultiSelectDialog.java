/*
 * Shows a two-level picker in a dialog: the map's "parent" key gives the top list, and every other
 * key is a parent's code mapping to its children. Clicking a parent row makes the dialog look up
 * that code and fill the second list, in multiple-choice mode, with its children. getCheckItems
 * returns the checked children. oldSelectview, shared by the parent adapter and onClick, tracks
 * the highlighted parent row. The first time row 0 of the parent list is drawn, it is highlighted
 * and clicked, so a child list is shown without user input.
 */
package com.valrato.meishi.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.meishi.R;
import com.valrato.meishi.bean.CodeName;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiSelectDialog extends AlertDialog implements View.OnClickListener {

	
	private TextView titleView;
	private View mainView;
	private ListView lv;
	private ListView lv2;
	/**
	 * Null until row 0 of the parent list is first drawn; after that it is the parent row that
	 * onClick highlighted last.
	 */
	private TextView oldSelectview = null;
	private Context mContext;
	private HashMap<String, ArrayList<CodeName>> map;
	
	public  MultiSelectDialog(Context context,HashMap<String, ArrayList<CodeName>> _map) {
		super(context);
		this.map = _map;
		mContext = context;
		
		this.setInverseBackgroundForced(true);
		this.setCancelable(false);
		// The view is inflated in the constructor, so setDialogTitle and findViewById work before
		// the dialog is shown.
		mainView = getLayoutInflater().inflate(R.layout.multi_select_dialog, null);
		titleView = (TextView) mainView.findViewById(R.id.title);
		lv = (ListView)mainView.findViewById(R.id.listView1);
		lv2 = (ListView)mainView.findViewById(R.id.listView2);
		
		// A null or empty parent list leaves both lists without an adapter and nothing is ever
		// selected.
		ArrayList<CodeName> list = map.get("parent");
		if(list!=null&&list.size() > 0){
			// The cast requires the context to be an Activity, or a ClassCastException is thrown.
			SimpleItemArrayAdaper  adapter = new SimpleItemArrayAdaper((Activity)mContext, list);
			lv.setAdapter(adapter);
		}
		lv.setBackgroundResource(R.drawable.rectangle_bg);
		lv2.setBackgroundColor(context.getResources().getColor(R.color.select_color));
	}
	public ArrayList<CodeName> getCheckItems(){
		ArrayList<CodeName> tmp = new ArrayList<CodeName>();
		// ArrayAdapter uses the row position as the item id, so each id is used as an index into
		// the child adapter now installed, and only the children of the parent that is showing are
		// returned.
		long [] ids = lv2.getCheckItemIds();
		SimpleMultiItemArrayAdaper adapter = (SimpleMultiItemArrayAdaper)lv2.getAdapter();
		for(int i = 0;i<ids.length;i++){
			tmp.add(adapter.getItem((int) ids[i]));
		}
		return tmp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(mainView);
	}

	public void setDialogTitle(CharSequence message) {
		titleView.setText(message);
	}

	@Override
	public View findViewById(int id) {
		return mainView.findViewById(id);
	}
	
	/**
	 * Returns null for a null list; otherwise returns the names in list order.
	 */
	public String[] parseToStrings(ArrayList<CodeName> list){
		String[] ss = null;
		if(list!=null){
			int len = list.size();
			ss = new String[len];
			for(int i=0;i<len;i++){
				ss[i] = list.get(i).name;
			}
		}
		return ss;
	}

	 /**
	  * Adapter for the parent list; its rows send clicks to the dialog and read and set the
	  * dialog's oldSelectview.
	  */
	 private class SimpleItemArrayAdaper extends ArrayAdapter<CodeName> {
			

			private final LayoutInflater mInflater;
			private final Activity act;

			public SimpleItemArrayAdaper(Activity context,
					ArrayList<CodeName> list) {
				super(context, 0, list);

				mInflater = LayoutInflater.from(context);
				act = context;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				CodeName info = getItem(position);
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.simple_list_item, parent, false);
				}
				TextView textView = (TextView) convertView;
				// A recycled row no longer shows the selection of the parent it showed before.
				if (textView == oldSelectview && textView.getTag() != info)
					textView.setBackgroundColor(act.getResources().getColor(R.color.normal_color));
				textView.setText(info.name);
				textView.setTag(info);
				textView.setOnClickListener(MultiSelectDialog.this);
				
				// The first parent item starts selected and fills the child list
				if(position == 0&&parent==lv&&oldSelectview==null){
					// This must be set before performClick, because onClick resets the old view's
					// background. Only the first drawing of row 0 selects it, so a redraw keeps
					// the user's parent and checks.
					oldSelectview = textView;
					textView.setBackgroundColor(act.getResources().getColor(R.color.select_color));
					textView.performClick();
				}
				return convertView;
			}

	}
	@Override
	public void onClick(View view) {
		// The tag is the row's CodeName, set in getView.
		CodeName info = (CodeName) view.getTag();
		String code = info.code;
		ArrayList<CodeName> cList = map.get(code);
		// A parent without children shows an empty list.
		if (cList == null)
			cList = new ArrayList<CodeName>();
		// A new adapter is installed on each click, so the child rows always match the parent that
		// was clicked last.
		SimpleMultiItemArrayAdaper adapter = new SimpleMultiItemArrayAdaper((Activity)mContext, cList);
		this.lv2.setAdapter(adapter);
		this.lv2.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		// On the first click, oldSelectview is already the clicked row, so resetting and then
		// re-highlighting it leaves it selected.
		oldSelectview.setBackgroundColor(getContext().getResources().getColor(R.color.normal_color));
		view.setBackgroundColor(getContext().getResources().getColor(R.color.select_color));
		oldSelectview = (TextView) view;
	}
    /**
     * Child adapter; the CheckedTextView rows let the ListView show its multiple-choice checks,
     * which the ListView keeps by position.
     */
    private class SimpleMultiItemArrayAdaper extends ArrayAdapter<CodeName> {
		

		private final LayoutInflater mInflater;
		private final Activity act;

		public SimpleMultiItemArrayAdaper(Activity context,
				ArrayList<CodeName> list) {
			super(context, 0, list);

			mInflater = LayoutInflater.from(context);
			act = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CodeName info = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.simple_list_item_muti_choice, parent, false);
			}
			CheckedTextView textView = (CheckedTextView) convertView;
			textView.setText(info.name);
			textView.setTag(info);
			return convertView;
		}

}
}
