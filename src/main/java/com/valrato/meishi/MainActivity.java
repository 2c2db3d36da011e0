/*
 * Home screen that starts location updates through the application's shared LocationClient and
 * wires two layouts, a map grid and a scrolling list, to the same six destination screens. It
 * restores the saved grid/list choice. A MeishiThread fetches the latest discounts into
 * scrollHandler, which rotates their titles through a TextSwitcher every five seconds.
 * MeiShiBaseApp pushes addresses into the location label through its mTv field, and a tap
 * refreshes it. A shake opens the nearby-restaurant screen, and a one-time help screen appears
 * three seconds after start.
 */
package com.valrato.meishi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.valrato.meishi.bean.DiscountListBean;
import com.valrato.meishi.thread.MeishiThread;

public class MainActivity extends BaseActivity implements ViewSwitcher.ViewFactory,
		ShakeDetector.OnShakeListener {
    
	/**
	 * Bottom bar, visible only in grid mode.
	 */
	private View bottomLayout;
    private ScrollView list_layout;
    private View map_layout;
	private final static int GRID_STYLE = 1 ,LIST_STYLE = 2;
	/**
	 * Mirrors the int stored under key "style" in the "style" preferences; GRID_STYLE is used when
	 * nothing is stored.
	 */
	private int style = GRID_STYLE;
	private ListView listView;
	private EditText keyWrodText;
	private String[] adapterData;
	public  PopupWindowManager popupWindow;
	private TextView citySpinner,locationTextView;
	private TextSwitcher textSwitcher;
	private static final String DISCOUNT_LIST_URL="http://api.app.example/discount/get_discountList.php?pid=YOUR_PID&p=1&pr=10";	// 最新优惠信息
	private MeishiThread loadThread;	// 加载线程
	private final static int DISCOUNTINFO_RESULT=1;		// 返回结果
	private DiscountListBean listBean;
	private ShakeDetector shakeDetector;
	
	/**
	 * Time of the last accepted tap on the location label; -1 means none yet, so the first tap
	 * passes the check.
	 */
	private long lastTime=-1;	// 单击定位事件相隔
	private LocationClient mLocationClient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The client is owned by MeiShiBaseApp, which registers the listener and options in its
		// own onCreate; starting it here begins the fixes that later fill the location label.
		mLocationClient = ((MeiShiBaseApp)getApplication()).mLocationClient;
		mLocationClient.start();// 启动定位 
		mLocationClient.requestLocation(); // 定位
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		initView();
		initDiscountInfo();
		initShakeDetector();
		// Must run after initView, which assigns map_list_but.
		initStyle(map_list_but);
		showHelp();
	}
	
	/** 
	 * 显示帮助
	 * */
	private void showHelp(){
		// Sends what code 0 after 3 000 ms; helpHandler ignores the code and checks only the
		// main_help flag.
		helpHandler.sendEmptyMessageDelayed(0, 3 * 1000);
	}
	Handler helpHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			SharedPreferences sp = getSharedPreferences("install_info",
					MODE_PRIVATE);
			// The flag lives in the same install_info file as LoadingActivity's install flag; once
			// it is committed, the sketch with type 1 is not opened again.
			if (!sp.contains("main_help")) {
				Intent ii = new Intent(MainActivity.this,SketchActivity.class);
				ii.putExtra("type", 1);
				startActivity(ii);
				sp.edit().putBoolean("main_help", true).commit();
			}
		}
	};
	
	/** 初始化摇一摇 */
	private void initShakeDetector() {
		shakeDetector = new ShakeDetector(getApplicationContext());
		registerOnShakeListener();
	}
	
	/**
	 * Each listener below is attached to the matching view in both map_layout and list_layout, so
	 * either style opens the same screen.
	 */
	private View.OnClickListener nearClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent ii = new Intent(MainActivity.this,NearRestaurantActivity.class);
			startActivity(ii);
		}
	};
	private View.OnClickListener goodClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent ii = new Intent(MainActivity.this,RecommendRestaurantActivity.class);
			startActivity(ii);
		}
	};
	private View.OnClickListener meishiMapClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent ii = new Intent(MainActivity.this,MeishiMapMainActivity.class);
			startActivity(ii);
		}
	};
	private View.OnClickListener recentDiscountClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent ii = new Intent(MainActivity.this,RecentDiscountActivity.class);
			startActivity(ii);
		}
	};
	private View.OnClickListener tongchiClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent ii = new Intent(MainActivity.this,TonchiCardActivity.class);
			startActivity(ii);
		}
	};
	private View.OnClickListener moreClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent ii = new Intent(MainActivity.this,MoreActivity.class);
			startActivity(ii);
		}	
	};
	
	private void initView() {
		bottomLayout =  findViewById(R.id.bottomLayout);
		map_layout = findViewById(R.id.map_layout);
		list_layout = (ScrollView) findViewById(R.id.list_layout);
		
		map_layout.findViewById(R.id.near).setOnClickListener(nearClickListener);
		list_layout.findViewById(R.id.near).setOnClickListener(nearClickListener);
		
		map_layout.findViewById(R.id.good).setOnClickListener(goodClickListener);
		list_layout.findViewById(R.id.good).setOnClickListener(goodClickListener);
		
		map_layout.findViewById(R.id.map).setOnClickListener(meishiMapClickListener);
		list_layout.findViewById(R.id.map).setOnClickListener(meishiMapClickListener);
		
		map_layout.findViewById(R.id.discount).setOnClickListener(recentDiscountClickListener);
		list_layout.findViewById(R.id.discount).setOnClickListener(recentDiscountClickListener);
		
		map_layout.findViewById(R.id.tongchi).setOnClickListener(tongchiClickListener);
		list_layout.findViewById(R.id.tongchi).setOnClickListener(tongchiClickListener);
		
		map_layout.findViewById(R.id.other).setOnClickListener(moreClickListener);
		list_layout.findViewById(R.id.other).setOnClickListener(moreClickListener);
		
		map_list_but = findViewById(R.id.list_but);
		map_list_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					changeStyle(v);
			}
		});
		
		keyWrodText = (EditText) findViewById(R.id.keyword);
		findViewById(R.id.search_but).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports the search page id through visitServer before opening the results for the
				// typed keyword.
				visitServer(Constant.MAIN_SEARCH_PAGE_ID);
				String word = keyWrodText.getText().toString();
				Intent it = new Intent(MainActivity.this,RestaurantListActivity.class);
				it.putExtra("keyword", word);
				startActivity(it);
			}
		});
		
		// Every editor action, whatever its actionId, is routed through the search button's click,
		// so both paths report the page id and open the list; returning true consumes the action.
		keyWrodText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				findViewById(R.id.search_but).performClick();
				return true;
			}
		});
		
		// A tap on the search area forwards to the search button in the same way.
		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findViewById(R.id.search_but).performClick();
			}
		});
		
		locationTextView=(TextView)findViewById(R.id.locationTxtView);		// 定位文本
		locationTextView.setOnClickListener(new View.OnClickListener() {	// 控制定位提示文字
			
			@Override
			public void onClick(View v) {
				// Allows one refresh per 3 s: a tap at 10 000 ms after one accepted at 8 000 ms is
				// ignored because 2 000 is not above 3 000.
				if(lastTime <= 0 ||System.currentTimeMillis()-lastTime > 3 * 1000){
					updateLocationView();
					lastTime = System.currentTimeMillis();
				}
			}
		});
		// Fills the label at once, since lastTime is still -1; the next statement lets
		// MeiShiBaseApp.logMsg write new addresses straight into this label, and onDestroy clears
		// that link.
		locationTextView.performClick();
		((MeiShiBaseApp) getApplication()).mTv=locationTextView;
		findViewById(R.id.imageViewTel).setOnClickListener(new View.OnClickListener() {	// 单击电话
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+"4000000000")); 
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent); 
			}	
		});
		
		// 中部新鲜事
		textSwitcher=(TextSwitcher)findViewById(R.id.scrollInfo);
		Animation in=AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		Animation out=AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		textSwitcher.setInAnimation(in);
		textSwitcher.setOutAnimation(out);
		// The factory supplies both TextSwitcher children; the new title slides in from the right
		// while the old one leaves to the left.
		textSwitcher.setFactory(this);
	}
	
	/**
	 * getBDLoaction returns the stored fix and asks for a new one, so the text may lag one request
	 * behind. A null fix gives the GPS message; a fix with a null or empty address gives the
	 * network message.
	 */
	private void updateLocationView(){						// 更新位置文本
		MeiShiBaseApp myApplication=(MeiShiBaseApp) getApplication();
		BDLocation loc=null;
		if(myApplication!=null){
			loc=myApplication.getBDLoaction();
		}
		
		if (loc == null) {
			locationTextView.setText("无法定位当前位置，请检查GPS设置");
		} else {
			String adr = loc.getAddrStr();
			if(adr!=null && !adr.equals("")){
				locationTextView.setText(adr);
			}else{
				locationTextView.setText("网络异常，请检查网络设置");
			}
		}
	}
	
	/**
	 * Flips the saved style: reads the stored value, shows the layouts of the other style, sets
	 * the icon of the mode a further tap would switch to, and commits the new value. Example:
	 * stored LIST_STYLE (2) shows map_layout and bottomLayout, sets list_icon and stores
	 * GRID_STYLE (1).
	 */
	private void changeStyle(View v) {
		SharedPreferences sp = getSharedPreferences("style",MODE_PRIVATE);
		style = sp.getInt("style", GRID_STYLE);  // 默認就是图片模式
		if(style==LIST_STYLE){
			map_layout.setVisibility(View.VISIBLE);
			list_layout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			((ImageView) v).setImageResource(R.drawable.list_icon);
			sp.edit().putInt("style", GRID_STYLE).commit();
		}else if(style==GRID_STYLE){
			map_layout.setVisibility(View.GONE);
			list_layout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			((ImageView) v).setImageResource(R.drawable.grid_icon);
			sp.edit().putInt("style", LIST_STYLE).commit();
		}
	}
	
	/**
	 * Applies the stored style without changing it; each branch matches the outcome of the
	 * opposite branch in changeStyle, so in either style the icon shows the mode a tap would
	 * switch to.
	 */
	private void initStyle(View v) {
		SharedPreferences sp = getSharedPreferences("style",MODE_PRIVATE);
		style = sp.getInt("style", GRID_STYLE); // 默認就是图片模式
		if(style==LIST_STYLE){
			map_layout.setVisibility(View.GONE);
			list_layout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			((ImageView) v).setImageResource(R.drawable.grid_icon);
		}else if(style==GRID_STYLE){
			map_layout.setVisibility(View.VISIBLE);
			list_layout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			((ImageView) v).setImageResource(R.drawable.list_icon);
		}
	}
	
	private View map_list_but ;
	/**
	 * Builds a 300 by 400 pixel drop-down below citySpinner that lists the city_list_name strings;
	 * choosing a row copies its text into citySpinner and closes the window.
	 */
	private void initPopWindow() {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View contentView = inflater.inflate(R.layout.city_popupwindow, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, 300, 400);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(citySpinner, 10, 0);
		listView = (ListView) contentView.findViewById(R.id.city_listview);
		adapterData = getResources().getStringArray(R.array.city_list_name);
		listView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.list_item_test, adapterData));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MainActivity.this.citySpinner
						.setText(((TextView) view).getText());
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public View makeView() { // 滚动文字视图
		View view = LayoutInflater.from(this).inflate(
				R.layout.home_switcher_item_text, null);
		TextView txtView=(TextView)view.findViewById(R.id.home_banner_text);
		return txtView;
	}
	
	private int pos=0;
	/**
	 * The first message carries the bean from MeishiThread and queues an empty message to start
	 * rotating; a failed request (null bean) sends nothing more. Each later message shows the title
	 * at pos, advances with wrap-around and reschedules after 5 s. An empty list or isOk false stops
	 * rotation.
	 */
	Handler scrollHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A null listBean means this is the first message, whose obj is the bean from
			// MeishiThread; later messages are the empty rotation ticks.
			if(listBean==null){
				listBean=(DiscountListBean)msg.obj;
				if(listBean!=null)
					sendEmptyMessage(DISCOUNTINFO_RESULT);
			}else{
				if(listBean.isOk){
					if(listBean.list.size()==0){
						pos=0;
					}else{
						textSwitcher.setText(listBean.list.get(pos).title);
						textSwitcher.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// pos has already moved past the shown title, so the previous
								// index is used: with 3 titles, showing index 2 wraps pos to 0,
								// and a tap opens index 2.
								String did=listBean.list.get(pos==0?listBean.list.size()-1:pos-1).did;
								Intent it=new Intent();
								it.setClass(MainActivity.this, ArticleDetailActivityWebView.class);
								it.putExtra("did", did);
								startActivity(it);
								scrollHandler.removeMessages(0);
							}
						});
						pos++;
						if(pos==listBean.list.size()){
							pos=0;
						}
						sendEmptyMessageDelayed(DISCOUNTINFO_RESULT, 5 * 1000);
					}
				}
			}
		}
	};
	
	/**
	 * 优惠信息
	 */
	private void initDiscountInfo() {
		// The bean arrives on scrollHandler with what code DISCOUNTINFO_RESULT, the same code the
		// rotation ticks use.
		loadThread = new MeishiThread(DiscountListBean.class,
				DISCOUNT_LIST_URL, scrollHandler,DISCOUNTINFO_RESULT);
		loadThread.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((MeiShiBaseApp) getApplication()).mTv = null;
		// Stopping the shared client and clearing mTv keep the application from writing into this
		// activity's label after it is destroyed; removing pending ticks ends the title rotation.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		if (scrollHandler != null) {
			scrollHandler.removeMessages(DISCOUNTINFO_RESULT);
		}
		unregisterOnShakeListener();
	}
   
	@Override
	protected void onStop() {
		super.onStop();
		// Sensor listening pauses while the screen is hidden and resumes in onRestart.
		shakeDetector.stop();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		shakeDetector.start();
	}
	
	/** 注册摇一摇监听事件 */
	private void registerOnShakeListener() {
		shakeDetector.registerOnShakeListener(this);
		shakeDetector.start();
	}

	/** 取消摇一摇监听事件 */
	private void unregisterOnShakeListener() {
		if (shakeDetector != null) {
			shakeDetector.unregisterOnShakeListener(this);
		}
	}
	
	@Override
	public void onShake() {
		// Stops detection before leaving so further shakes do not open more screens; onRestart
		// starts it again on return.
		shakeDetector.stop();
		Intent intent = new Intent(this, NearRestaurantActivity.class);
		startActivity(intent);
	}
	@Override
	public String getPageId() {
		return Constant.MAIN_PAGE_ID;
	}
}
