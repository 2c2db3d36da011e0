/*
 * Shows one restaurant's details, chosen by the "rid" extra of the launching intent, with a photo
 * gallery, a list of its discounts and a compass arrow toward it. initView starts a background
 * load of the detail, and the result arrives on mHandler. There fillViewValue fills the views and
 * keeps the bean in dtBean, then an image load and a discount-list load start, each reporting back
 * to mHandler under its own message code. dtBean is then shared by the click handlers,
 * crateImageUrls and refreshCompass, and a one-time help screen is posted three seconds after
 * creation.
 */
package com.valrato.meishi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.valrato.meishi.adapter.GalleryItemAdapter;
import com.valrato.meishi.adapter.KeyWordAdapter;
import com.valrato.meishi.adapter.RecentDiscountListAdapter;
import com.valrato.meishi.bean.CodeName;
import com.valrato.meishi.bean.DiscountData;
import com.valrato.meishi.bean.DiscountListBean;
import com.valrato.meishi.bean.RestaurantDetailBean;
import com.valrato.meishi.thread.ImagesThread;
import com.valrato.meishi.thread.MeishiThread;
import com.valrato.meishi.util.JWD;
import com.valrato.meishi.util.StringCheckUtils;
import com.valrato.meishi.util.Utils;
import com.valrato.meishi.widget.CompassView;
import com.valrato.meishi.widget.MyProgressDialog;

import java.util.ArrayList;

public class RestaurantDetailActivity extends CompassActivity {
	/**
	 * The single %s slot takes the restaurant id from formatUrl.
	 */
	private static final String RESTAUR_DETAIL_URL = "http://api.meishi.example/shop/get_details.php?pid=YOUR_PID&Rid=%s";
	/**
	 * Slots in order are city code, page number and shop id, filled by list_formatUrl.
	 */
	private static final String DETAIL_DISCOUNT_URL = "http://api.meishi.example/discount/get_discountList.php?pid=YOUR_PID&City=%s&p=%s&shopid=%s";

	/**
	 * Message codes for mHandler: the detail result, the discount-list result, and the signal that
	 * gallery images have loaded.
	 */
	private static final int RESTAURANT_RESULT 	= 1;
	private static final int DETAILS_RESULT 		= 2;
	private static final int GALLERY_IMG_RESULT = 3;

	private View backButton;
	private ListView listView;

	/**
	 * Taken from the application in onCreate and may be null; that decides which MeishiThread
	 * constructor initView uses, and it turns off the distance text and the compass.
	 */
	private BDLocation location;
	private MeishiThread loadThread;
	private RecentDiscountListAdapter listAdapter;
	/**
	 * Set only by the first non-empty discount result; once it is set, later non-empty results are
	 * ignored.
	 */
	private DiscountListBean listBean;
	/**
	 * Detail bean from the last successful load, null until then; the click handlers check for
	 * null before using it.
	 */
	private RestaurantDetailBean dtBean;
	private View listview_layout;


	private Gallery gallery;
	private GalleryItemAdapter galleryAdapter;

	private GridView gridView;

	private int imagePos = 0;
	private String city = "0591";//福州城市代码


	/**
	 * Receives the delayed message from showHelp. Only the presence of the key is tested, so the
	 * stored value does not matter; commit writes the flag before returning.
	 */
	Handler helpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// show the help sketch once, on first visit
			SharedPreferences sp =getSharedPreferences("install_info",Context.MODE_PRIVATE);
			if(!sp.contains("detail_help")){
				Intent intent=new Intent(RestaurantDetailActivity.this,SketchActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
				sp.edit().putBoolean("detail_help", true).commit();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MeiShiBaseApp mepp=(MeiShiBaseApp)getApplication();
		if(mepp!=null)
			location = mepp.getBDLoaction();

		setContentView(R.layout.restaurant_detail_activity);
		initView();
		showHelp();
	}
	private void showHelp(){
		// The 3000 ms delay lets the detail screen show before the help activity starts; the
		// handler does not look at the what value.
		helpHandler.sendEmptyMessageDelayed(0,3000);
	}
	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		listview_layout=findViewById(R.id.listview_layout);
		mProgress = new MyProgressDialog(this);

		// With no location, the thread is given this activity as a Context instead of a
		// BDLocation.
		if(location==null)
			loadThread = new MeishiThread(RestaurantDetailBean.class, this, formatUrl(),
				mHandler, RESTAURANT_RESULT);
		else
			loadThread = new MeishiThread(RestaurantDetailBean.class, location, formatUrl(),
					mHandler, RESTAURANT_RESULT);
		loadThread.start();
		// The dialog stays up until mHandler receives RESTAURANT_RESULT or DETAILS_RESULT.
		mProgress.show();
		backButton = this.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		gallery = (Gallery) findViewById(R.id.Gallery01);
		gallery.setSpacing(6);
		gallery.setOnItemClickListener(galleryItemClickListener);

	}

	private AdapterView.OnItemClickListener galleryItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// 打开大图
			Intent intent = new Intent(RestaurantDetailActivity.this,
					ImageActivity.class);
			// The viewer gets all image URLs as one '|'-joined string plus the tapped index.
			intent.putExtra("imageUrls", crateImageUrls());
			intent.putExtra("imagePos", position);
			startActivity(intent);
		}
	};


	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == RESTAURANT_RESULT) {
				loadThread = null;
				if (mProgress.isShowing())
					mProgress.dismiss();
				RestaurantDetailBean bean = (RestaurantDetailBean) msg.obj;
				if (bean == null) {
					MeiShiBaseApp.showToast(R.string.net_exc);
				} else {
					// The gallery images and the discounts load only after a successful detail
					// result. The image thread starts after fillViewValue has created
					// galleryAdapter, which the GALLERY_IMG_RESULT branch redraws.
					if (bean.isOk) {
						fillViewValue(bean);
						new ImagesThread(mHandler, bean.getImagesUrl(),
								GALLERY_IMG_RESULT).start();
						// Page 1 of the discounts is requested here, and no further page is asked
						// for.
						new MeishiThread(DiscountListBean.class, location,
								list_formatUrl(), mHandler, DETAILS_RESULT)
								.start();
					} else {
						MeiShiBaseApp.showToast(bean.info);
					}

				}
			} else if (msg.what == DETAILS_RESULT) {

				loadThread = null;
				if (mProgress.isShowing())
					mProgress.dismiss();
				DiscountListBean bean = (DiscountListBean) msg.obj;
				if (bean == null) {
					MeiShiBaseApp.showToast(R.string.net_exc);
				} else {
					if (bean.isOk) {
						// An empty list hides both the discount heading panel and the list
						// container.
						if(bean.list.size()==0){
							findViewById(R.id.nearDiscountPanel).setVisibility(
									View.GONE);
							listview_layout.setVisibility(View.GONE);
							listView.setOnScrollListener(null);
						}else if (listBean == null) {
							listBean = bean;
							findViewById(R.id.nearDiscountPanel).setVisibility(
									View.VISIBLE);
							listview_layout.setVisibility(View.VISIBLE);
							listAdapter = new RecentDiscountListAdapter(listBean,
									RestaurantDetailActivity.this, listViewClickListener);
							listView.setAdapter(listAdapter);
						}
					} else
						MeiShiBaseApp.showToast(bean.info);
				}

			} else if (msg.what == GALLERY_IMG_RESULT) {
				// Pictures fetched by ImagesThread appear by redrawing the existing adapter.
				galleryAdapter.notifyDataSetChanged();
			}

		}
	};

	private View.OnClickListener listViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each discount row carries its DiscountData under TAG_ITEM, and its did picks the
			// article to open.
			DiscountData item = (DiscountData) v
					.getTag(R.id.TAG_ITEM);
			Intent it = new Intent();
			it.setClass(RestaurantDetailActivity.this,
					ArticleDetailActivityWebView.class);
			it.putExtra("did", item.did);
			startActivity(it);
		}
	};


	/**
	 * One try wraps every step, so an exception stops the remaining fields and is only logged.
	 * Most fields use append, so any text the layout already holds stays in front of the value.
	 */
	private void fillViewValue(RestaurantDetailBean bean) {
		try{
			this.dtBean = bean;
			gridView=(GridView)findViewById(R.id.tag_grid);
			gridView.setAdapter(new KeyWordAdapter (this,bean.Sort_Tag));

			TextView titleTxtView = (TextView) findViewById(R.id.title);
			titleTxtView.setText(bean.ShopName);

			// Both card views are shown or hidden in each branch; the discount text is set only
			// when the flag is true.
			if(!dtBean.Sys_78Card){
				findViewById(R.id.tongchicard).setVisibility(View.GONE);
				findViewById(R.id.tongchicardPanel).setVisibility(View.GONE);
			}else{
				findViewById(R.id.tongchicard).setVisibility(View.VISIBLE);
				findViewById(R.id.tongchicardPanel).setVisibility(View.VISIBLE);
				TextView txtView = (TextView) findViewById(R.id.tongchicard);
				txtView.setText(bean.CardDiscount);

			}

			TextView txtView = (TextView) findViewById(R.id.cuisineTxtView);
			txtView.append(getCaixi(bean));

			txtView = (TextView) findViewById(R.id.typeTxtView);
			txtView.append(bean.Specials);

			txtView = (TextView) findViewById(R.id.spendTxtView);
			txtView.append(getSpend(bean));

			txtView = (TextView) findViewById(R.id.timeTxtView);
			txtView.append(bean.StoreHours);

			txtView = (TextView) findViewById(R.id.envTxtView);
			txtView.append("");
			galleryAdapter = new GalleryItemAdapter(this);
			galleryAdapter.setImage(dtBean.getImagesUrl());
			gallery.setAdapter(galleryAdapter);

			// Inner try, so a coordinate that fails to parse skips only the distance and not the
			// fields after it.
			try{
				if (location != null && bean != null
					&& (!bean.GoogleX.equals("") && !bean.GoogleY.equals(""))){
					// The distance is truncated to whole metres: 1234.7 becomes 1234 and shows as
					// 约1234米. GoogleX goes in the slot after the device latitude and GoogleY after
					// the longitude.
					int dist = (int) Utils.getDistance(location.getLatitude(), location
							.getLongitude(), Double.parseDouble(bean.GoogleX), Double
							.parseDouble(bean.GoogleY));
					TextView dv = (TextView) findViewById(R.id.distTextView);

					dv.setText("约"+dist+"米");
				}
			}catch(Exception e){
				e.printStackTrace();
			}


			txtView = (TextView) findViewById(R.id.phoneTxtView);
			txtView.append(bean.Phone);

			txtView = (TextView) findViewById(R.id.adrTxtView);
			txtView.append(bean.Address);

			txtView = (TextView) findViewById(R.id.descTxtView);
			txtView.setText(Html.fromHtml(bean.ShortIntro));

			// These listeners read dtBean when clicked, not the bean passed in.
			findViewById(R.id.opengooglemap).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {
							try {
								if (dtBean!=null&&(!dtBean.GoogleX.equals("") && !dtBean.GoogleY
										.equals("")))
									openGoogleMap(dtBean.GoogleX, dtBean.GoogleY);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			findViewById(R.id.callrestaurant).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {
							// 打电话
							if (dtBean!=null&&dtBean.Phone!=null&&!dtBean.Phone.equals(""))
							callRetaurant(StringCheckUtils.getFirstTelphone(dtBean.Phone));
						}
					});
			((ScrollView) findViewById(R.id.scrollview)).scrollTo(0, -10);
			CompassView cv=(CompassView)findViewById(R.id.imgmap);
			// Null check guards layouts without the compass view; tapping it recomputes the arrow.
			if(cv!=null){
				cv.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						refreshCompass();
					}
				});
			}
		}catch(Exception e){
			e.printStackTrace();

		}
	}

	/**
	 * Joins each Sort_Kind code with 、 and drops the trailing separator. Codes a and b give a、b、,
	 * which is cut to a、b; an empty list gives an empty string.
	 */
	private String getCaixi(RestaurantDetailBean bean) {
		StringBuilder sb = new StringBuilder();

		for (CodeName item : bean.Sort_Kind) {
			sb.append(item.code).append("、");
		}

		return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
	}

	/**
	 *
	 * 调用google map
	 */
	private void openGoogleMap(String googlex, String googley) {
		try {
			// The query is "x,y" from the two coordinates. setClassName targets the Maps app
			// directly, so without it startActivity throws and the catch shows the install hint.
			Intent i = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
					+ googlex + "," + googley));
			i.addFlags(0);
			i.setClassName("com.google.android.apps.maps",
					"com.google.android.maps.MapsActivity");
			startActivity(i);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"该定位功能需要安装google map才能使用。", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 *
	 * @param phone
	 *
	 * 打电话
	 */
	private void callRetaurant(String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}


	private String getSpend(RestaurantDetailBean bean) {
		// For example, a start of 30 and an end of 80 give 30-80元.
		return bean.AverageMoneyStart + "-" + bean.AverageMoneyEnd+"元";
	}

	/**
	 * Reads the rid extra that RestaurantListActivity.toDetail puts on the intent.
	 */
	private String formatUrl() {
		Intent it = getIntent();
		String shopId = it.getStringExtra("rid");
		return String.format(RESTAUR_DETAIL_URL, shopId);
	}

	private String list_formatUrl() {
		Intent it = getIntent();
		String shopId = it.getStringExtra("rid");
		return String.format(DETAIL_DISCOUNT_URL, city,
				1, shopId);
	}

	/**
	 * Joins like getCaixi but with '|': URLs u1 and u2 give u1|u2, and a null or empty ImageUrl
	 * gives an empty string. dtBean is already set when a gallery item can be tapped, since the
	 * gallery adapter is attached after it.
	 */
	public String crateImageUrls() {
		StringBuilder buf = new StringBuilder();

		ArrayList<String> listUrl = dtBean.ImageUrl;
		if (listUrl != null) {
			for (String item : listUrl)
				buf.append(item).append("|");
		}
		return buf.length() > 0 ? buf.substring(0, buf.length() - 1) : "";
	}

	@Override
	public String getPageId(){
		return Constant.DETAIL_RESTAURANT_PAGE_ID;
	}

	@Override
	public void refreshCompass() {
		// Needs a device location and shop coordinates that are neither empty nor the text "[]";
		// otherwise the compass is left as it is.
		if(location!=null&&dtBean!=null&&(!dtBean.GoogleY.equals("[]"))&&(!dtBean.GoogleX.equals("[]"))
				&&!dtBean.GoogleY.equals("")&&!dtBean.GoogleX.equals("")){
			 float rotate=getRotate();
			 // JWD takes longitude first, so the shop is built from GoogleY and then GoogleX,
			 // matching the order of the distance call.
			 JWD here=new JWD(location.getLongitude(),location.getLatitude());
			 JWD shop=new JWD(Double.parseDouble(dtBean.GoogleY),Double.parseDouble(dtBean.GoogleX));
			 double rotateB = JWD.angle(here, shop);
			 CompassView cv=(CompassView)findViewById(R.id.imgmap);
			 cv.setVisibility(View.VISIBLE);
			 // The arrow angle is the bearing to the shop minus getRotate(): a bearing of 90 and a
			 // rotate of 30 give 60.
			 cv.setRotate(rotateB-rotate);
			 cv.invalidate();
		}
	}
}
