/*
 * Shows a popup filter panel with two lists for an Activity and passes the chosen CodeName back to
 * that Activity's filterData. setupPopup must run before anything else: it inflates the panel,
 * builds the popup and progress dialog, and loads the fixed order items from resources. showPopup
 * then picks a mode. Types 1 and 2 download a category list on a MeishiThread, and spinnerHandler
 * splits it into top-level rows and per-group rows before showing the window. Type 3 shows the
 * order items at once in a single list. Picking a top-level row fills the second list with its
 * group, and picking any other row filters and closes the popup.
 */
package com.valrato.meishi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrato.meishi.bean.CodeName;
import com.valrato.meishi.bean.CuisineListBean;
import com.valrato.meishi.bean.KeyWordBean;
import com.valrato.meishi.thread.MeishiThread;
import com.valrato.meishi.util.ScreenUtil;
import com.valrato.meishi.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class PopupWindowManager implements DialogInterface.OnCancelListener {
	private static final String CUISINE_LIST_URL = "http://api.food-guide.example/shop/get_cuisine.php?pid=YOUR_PID";
	private static final String SPECTAG_LIST_URL = "http://api.food-guide.example/shop/get_keyword.php?pid=YOUR_PID";
	/**
	 * These serve as the msg.what of the result message that spinnerHandler switches on, and they
	 * pair each bean class with its URL in initListView.
	 */
	private static final int CUISINE_RESULT = 1;
	private static final int SPTAG_RESULT = 2;
	private PopupWindow mPopupWindow;
	public final Activity act;
	private ListView listView1;
	private ListView listView2;
	/**
	 * Mode of the current popup: 1 and 2 are the downloaded lists and 3 is the order list. It is
	 * read later by the handler, getView and onClick.
	 */
	private int type;
	private View mainPanel;
	private MyProgressDialog mProgress;
	private CuisineListBean cuisinelistBean;
	private KeyWordBean keywordlistBean;
	private SimpleArrayAdaper adapter;
	private ArrayList<CodeName> listOrderItems;
	private MeishiThread loadThread;
	/**
	 * Maps a one-character top-level code to its group of sub-items, rebuilt by each parseCuisine
	 * call.
	 */
	private HashMap<String, ArrayList<CodeName>> cuisineMap;
	/**
	 * The highlighted top-level row. It is null after showPopup until getView draws the first row,
	 * which is how getView knows to auto-select that row once.
	 */
	private TextView oldSelectview;
	private ArrayList<CodeName> listView1Items;

	public PopupWindowManager(Activity act) {
		this.act = act;
	}

	public void setupPopup(Context mContext) {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cv = layoutInflater.inflate(R.layout.popup_listview, null);
		mainPanel = cv;
		listView1 = (ListView) cv.findViewById(R.id.listView1);
		listView2 = (ListView) cv.findViewById(R.id.listView2);
		mPopupWindow = new PopupWindow(cv);
		mPopupWindow.setAnimationStyle(R.style.popupWindowAnimation);
		mPopupWindow.setOutsideTouchable(false);
		// The 320 by 340 dp size is converted to pixels here, and getView widens each row to the
		// same 320 dp.
		mPopupWindow.setWidth(ScreenUtil.dip2px(mContext, 320f));
		mPopupWindow.setHeight(ScreenUtil.dip2px(mContext, 340f));
		mProgress = new MyProgressDialog(mContext);
		mProgress.setOnCancelListener(this);
		initOrderItems();
	}

	/**
	 * Clearing both cached beans makes the next matching result rebuild listView1, so each showing
	 * of type 1 or 2 fetches afresh. For those types the window is shown only once the result
	 * arrives, not here.
	 */
	public void showPopup(View v, int type) {
		cuisinelistBean = null;
		keywordlistBean = null;
		listView1.removeAllViewsInLayout();
		listView2.setAdapter(null);
		oldSelectview = null;
		this.type = type;
		if (type == 1) {
			listView2.setVisibility(View.VISIBLE);
			mainPanel.setBackgroundDrawable(act.getResources().getDrawable(
					R.drawable.left_filter_bg));
			listView1.setBackgroundResource(R.drawable.rectangle_bg);
			listView2.setBackgroundResource(R.drawable.rectangle_bg_2);
			initListView(type);
		} else if (type == 2) {
			listView2.setVisibility(View.VISIBLE);
			mainPanel.setBackgroundDrawable(act.getResources().getDrawable(
					R.drawable.mid_filter_bg));
			listView1.setBackgroundResource(R.drawable.rectangle_bg);
			listView2.setBackgroundResource(R.drawable.rectangle_bg_2);
			initListView(type);
		} else if (type == 3) {
			mainPanel.setBackgroundDrawable(act.getResources().getDrawable(
					R.drawable.right_filter_bg));
			listView1.setBackgroundDrawable(null);
			listView2.setVisibility(View.GONE);
			initListView(type);
			mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 10,
					ScreenUtil.dip2px(act, 120f));
		}

	}

	/**
	 * Returns false before setupPopup has created the window.
	 */
	public boolean isRankWindowShowing() {
		return mPopupWindow != null ? mPopupWindow.isShowing() : false;
	}

	public void dissmissRankWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Load results arrive here as messages. msg.what tells which bean class msg.obj holds, and a
	 * null obj means the request yielded nothing, which shows the network error toast.
	 */
	Handler spinnerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SPTAG_RESULT) {
				// Clearing loadThread first means a later cancel of the progress dialog no longer
				// flags a finished load.
				loadThread = null;
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
				KeyWordBean bean = (KeyWordBean) msg.obj;
				if (bean == null) {
					MeiShiBaseApp.showToast(R.string.net_exc);
				} else if (bean.isOk) {
					// This is always null on the first result after showPopup. A second result of
					// the same kind skips the rebuild and only shows the window again.
					if (keywordlistBean == null) {
						keywordlistBean = bean;
						parseCuisine(keywordlistBean.listKeywords);
						adapter = new SimpleArrayAdaper(act, listView1Items);
						listView1.setAdapter(adapter);
					}
					if (type == 1) {
						mPopupWindow
								.showAtLocation(
										listView1,
										Gravity.NO_GRAVITY,
										10,
										ScreenUtil.dip2px(act, 120f));
					} else if (type == 2) {
						mPopupWindow
								.showAtLocation(
										listView1,
										Gravity.NO_GRAVITY,
										10,
										ScreenUtil.dip2px(act, 120f));
					}
				} else {
					MeiShiBaseApp.showToast(bean.info);
				}
			} else if (msg.what == CUISINE_RESULT) {
				loadThread = null;
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
				loadThread = null;
				CuisineListBean bean = (CuisineListBean) msg.obj;
				if (bean == null) {
					MeiShiBaseApp.showToast(R.string.net_exc);

				} else if (bean.isOk) {
					// Setting the adapter here leads getView to auto-click the first row, which
					// fills listView2 before the window appears.
					if (cuisinelistBean == null) {
						cuisinelistBean = bean;
						parseCuisine(cuisinelistBean.list);
						adapter = new SimpleArrayAdaper(act, listView1Items);
						listView1.setAdapter(adapter);
					}
					if (type == 1) {
						mPopupWindow
								.showAtLocation(
										listView1,
										Gravity.NO_GRAVITY,
										10,
										ScreenUtil.dip2px(act, 120f));
					} else if (type == 2) {
						mPopupWindow
								.showAtLocation(
										listView1,
										Gravity.NO_GRAVITY,
										10,
										ScreenUtil.dip2px(act, 120f));
					}
				} else {
					MeiShiBaseApp.showToast(bean.info);
				}
			}
		}
	};

	/**
	 * Types 1 and 2 return right after starting the thread, and the handler finishes the work.
	 * Type 3 fills listView1 synchronously from listOrderItems.
	 */
	private void initListView(int type) {
		listView1.setAdapter(null);
		if (type == 1) {
			mProgress.show();
			loadThread = new MeishiThread(CuisineListBean.class,
					CUISINE_LIST_URL, spinnerHandler, CUISINE_RESULT);
			loadThread.start();
		} else if (type == 2) {
			mProgress.show();
			loadThread = new MeishiThread(KeyWordBean.class, SPECTAG_LIST_URL,
					spinnerHandler, SPTAG_RESULT);
			loadThread.start();
		} else if (type == 3) {
			adapter = new SimpleArrayAdaper(act, listOrderItems);
			listView1.setAdapter(adapter);
		}
	}

	/**
	 * The entry and value arrays are paired by index, and the entry count drives the loop, so the
	 * values array must be at least as long.
	 */
	private void initOrderItems() {
		listOrderItems = new ArrayList<CodeName>();
		String[] entrys = act.getResources().getStringArray(
				R.array.order_binding_entries);
		String[] values = act.getResources().getStringArray(
				R.array.order_binding_values);
		int size = entrys.length;
		for (int i = 0; i < size; i++) {
			CodeName item = new CodeName();
			item.name = entrys[i];
			item.code = values[i];
			listOrderItems.add(item);
		}
	}

	// Top-level categories have one-character codes; sub-items are grouped
	// under their first character, each group led by an "all" entry.
	private void parseCuisine(ArrayList<CodeName> list) {
		// Example: codes A, A1, A2, B give listView1Items [A, B] and cuisineMap {A: [all A, A1,
		// A2]}. B gets no entry, which onClick turns into an empty list. A sub-item may come
		// before its top-level row, because grouping uses only the first character.
		cuisineMap = new HashMap<String, ArrayList<CodeName>>();
		listView1Items = new ArrayList<CodeName>();
		for (CodeName item : list) {
			if (item.code.length() == 1) {
				listView1Items.add(item);
			} else {
				String code = item.code.substring(0, 1);
				if (cuisineMap.containsKey(code)) {
					cuisineMap.get(code).add(item);
				} else {
					ArrayList<CodeName> valueList = new ArrayList<CodeName>();
					CodeName c = new CodeName();
					c.code = code;
					c.name = "全部";
					valueList.add(c);
					valueList.add(item);
					cuisineMap.put(code, valueList);
				}
			}
		}
	}

	/**
	 * One adapter class serves both lists. Its click listener decides by the clicked item's code
	 * whether to open a group or apply a filter.
	 */
	private class SimpleArrayAdaper extends ArrayAdapter<CodeName> {
		private final LayoutInflater mInflater;
		private View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				CodeName info = (CodeName) view.getTag();
				String code = info.code;
				// The all entry also has a one-character code, so its name is what separates it
				// from a top-level row. Either a sub-item or an all entry reaches filterData with
				// the current type.
				if (code.length() > 1 || info.name.equals("全部")) {
					if (act instanceof NearRestaurantActivity) {
						((NearRestaurantActivity) act).filterData(type, info);
					} else if (act instanceof RecommendRestaurantActivity) {
						((RecommendRestaurantActivity) act).filterData(type,
								info);
					}else if (act instanceof TonchiCardActivity) {
						((TonchiCardActivity) act).filterData(type,
								info);
					}
					mPopupWindow.dismiss();
				} else if (code.length() == 1) {
					// The previous row is reset before the new one is highlighted, so only one
					// top-level row shows the selection colour.
					oldSelectview.setBackgroundColor(act.getResources()
							.getColor(R.color.normal_color));
					view.setBackgroundColor(act.getResources()
							.getColor(R.color.select_color));
					oldSelectview = (TextView) view;
					ArrayList<CodeName> cList = cuisineMap.get(code);
					// A group without items shows an empty list.
					if (cList == null)
						cList = new ArrayList<CodeName>();
					SimpleArrayAdaper sAdapter = new SimpleArrayAdaper(act,
							cList);
					listView2.setAdapter(sAdapter);
				}
			}
		};

		public SimpleArrayAdaper(Activity context, ArrayList<CodeName> list) {
			super(context, 0, list);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are single TextViews, so a recycled convertView can be cast directly. The tag
			// carries the CodeName that onClick reads back.
			CodeName info = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.simple_list_item,
						parent, false);
			}
			TextView textView = (TextView) convertView;
			// A recycled row no longer shows the selection of the group it showed before.
			if (textView == oldSelectview && textView.getTag() != info)
				textView.setBackgroundColor(act.getResources().getColor(R.color.normal_color));
			textView.setText(info.name);
			textView.setTag(info);
			// Matching the popup width makes the whole row clickable.
			textView.setWidth(ScreenUtil.dip2px(act, 320f));
			textView.setOnClickListener(listener);
			// For types 1 and 2, the first top-level row starts out selected, and clicking it
			// fills listView2 with its group. oldSelectview must be set before performClick,
			// because onClick resets the background of oldSelectview and then replaces it. Only
			// the first drawing after showPopup selects it, so a redraw keeps the user's group.
			// Type 3 has no second list, so it is excluded.
			if (position == 0 && parent == listView1 && type != 3 && oldSelectview == null) {
				oldSelectview = textView;
				textView.setBackgroundColor(act.getResources().getColor(
						R.color.select_color));
				textView.performClick();
			}

			return convertView;
		}
	}

	/**
	 * Cancelling the progress dialog marks the pending load through its isCancel flag. If the
	 * handler has already cleared loadThread, there is nothing to flag.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (loadThread != null) {
			loadThread.isCancel = true;
		}

	}
}
