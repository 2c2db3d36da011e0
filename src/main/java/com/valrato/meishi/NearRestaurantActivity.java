/*
 * Lists restaurants near the device page by page and lets the user filter them by three criteria
 * through a popup. The location comes from the application object's cached BDLocation. Each list
 * request runs on a MeishiThread built from formatSearchUrl and reports back through mHandler with
 * RESTAURANT_RESULT. Pages are appended to one shared RestaurantListBean while page counts upward.
 * A LoadLocationThread re-reads the location in the background and posts LOCATION_REFRESH_RESULT,
 * so the address label is updated on the main thread, and the refresh and filter actions reset the
 * page, the list bean and the scroll listener together.
 */
package com.valrato.meishi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.valrato.meishi.adapter.RestaurantListAdapter;
import com.valrato.meishi.bean.CodeName;
import com.valrato.meishi.bean.RestaurantListBean;
import com.valrato.meishi.thread.ImagesThread;
import com.valrato.meishi.thread.MeishiThread;
import com.valrato.meishi.util.Utils;
import com.valrato.meishi.widget.MyProgressDialog;

public class NearRestaurantActivity extends BaseActivity implements OnClickListener, OnCancelListener, OnScrollListener{
    /**
     * These ids are passed to showDialog and matched in onCreateDialog, separately from the
     * handler message codes below.
     */
    private static final int FILTER_DIGLOG = 2;
    private static final int GPS_SETTING_DIALOG = 3;
	/**
	 * These are the Message.what values that mHandler receives: a list page, images finished, and
	 * location refreshed.
	 */
	private static final int RESTAURANT_RESULT = 0;
    private static final int RESTAURANT_IMG_RESULT = 1;
    private static final int LOCATION_REFRESH_RESULT = 2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_restaurant);
        initView();
    }
    
    private Button backButton, refreshButton;
    private ListView listView;
    private void initView(){
        listView = (ListView) findViewById(R.id.listView);
        mProgress = new MyProgressDialog(this);
        mProgress.setOnCancelListener(this);
        listView.setOnScrollListener(this);
        
        backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        
        refreshButton = (Button) findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(this);
        
        caixitv = (TextView) findViewById(R.id.caixitv);
        tagtv = (TextView) findViewById(R.id.tagtv);
        ordertv = (TextView) findViewById(R.id.ordertv);
        caixitv.setOnClickListener(this);
        tagtv.setOnClickListener(this);
        ordertv.setOnClickListener(this);
        
        popupWindow = new PopupWindowManager(this);
        popupWindow.setupPopup(this);
        
        locationTextView = (TextView) findViewById(R.id.locationTxtView);
        locationTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLocationThread = new LoadLocationThread(mHandler);
                loadLocationThread.start();
                loadData();
            }
        });
        
        // Running the label's listener at once starts both a location refresh and the first page
        // load, before the GPS check below.
        locationTextView.performClick();
        
        getBDLocation();
        // The GPS dialog appears only if no location is cached right after the first load has been
        // started.
        if(loc == null){
            showDialog(GPS_SETTING_DIALOG);
        }
    }
    
    /**
     * The GPS dialog cannot be cancelled: OK calls openGPSSettings and Cancel only closes it. In
     * the filter dialog, Cancel dismisses the dialog.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case GPS_SETTING_DIALOG :
                String tip = "无法定位当前位置，请检查GPS设置";
                dialog = new AlertDialog.Builder(NearRestaurantActivity.this)
                        .setInverseBackgroundForced(true)
                        .setIcon(R.drawable.ic_arrow_down_black)
                        .setTitle(R.string.app_name)
                        .setMessage(tip)
                        .setCancelable(false)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                openGPSSettings();
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                 
                            }
                        })
                        .create();
            break;
            case FILTER_DIGLOG :
                FilterDialog dlg = new FilterDialog(this);
                dialog = dlg;
                dlg.findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                    }
                }) ;
                dlg.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                }) ;
            break;
            default :
                 dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    private int page = 1;
    private MeishiThread loadThread;
    @Override
    public void onCancel(DialogInterface dialog) {
        if(loadThread != null){
            loadThread.isCancel = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page when scrolling stops with the last row visible. Nothing pages before
        // the first result sets listBean, and paging stops once page passes howManyPages: with
        // howManyPages 3, three loads leave page at 4 and the check returns.
        if(listBean != null){
            if(page > listBean.howManyPages ){
                return;
            }
            if(scrollState == SCROLL_STATE_IDLE){
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadData();
                }
            }
        }
    }
    
    /**
     * Requests the current page with the current filters, building the MeishiThread with the
     * activity itself when no location is cached and with the BDLocation otherwise. The network
     * check runs after the thread starts, so it only adds a toast and does not stop the request.
     */
    private void loadData(){
        getBDLocation();
        if(loc == null){
            loadThread = new MeishiThread(RestaurantListBean.class, this, formatSearchUrl(), mHandler, RESTAURANT_RESULT);
        }else{
            loadThread = new MeishiThread(RestaurantListBean.class, loc, formatSearchUrl(), mHandler, RESTAURANT_RESULT);
        }
        loadThread.start();
        mProgress.show();
        
        boolean isNetWork = Utils.isNetWorkAvailable(getApplicationContext());
        if(!isNetWork){
            Toast.makeText(getApplicationContext(), R.string.net_exc, Toast.LENGTH_SHORT).show();
        }
    }
    
    private BDLocation loc;
    /**
     * Copies the application's cached location into loc; if the application object is null, loc
     * keeps its previous value.
     */
    private void getBDLocation(){
        MeiShiBaseApp baseApp = (MeiShiBaseApp)getApplication();
        if(baseApp != null){
            loc = baseApp.getBDLoaction();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == backButton){
            finish();
        }else if(v == refreshButton){
            refreshData();
        }else if(v == caixitv){
            filterCaixi();
        }else if(v == tagtv){
            filterTag();
        }else if(v == ordertv){
            order();
        }else{
            toDetail(v);
        }
    }
    
    PopupWindowManager popupWindow;
    
    
    /**
     * Clearing listBean makes the next RESTAURANT_RESULT build a new adapter instead of appending.
     * Re-adding the scroll listener undoes its removal after an empty page.
     */
    private void refreshData(){
        page = 1;
        listBean = null;
        listView.setOnScrollListener(this);
        loadLocationThread = new LoadLocationThread(mHandler);
        loadLocationThread.start();
        loadData();
    }
    
    private TextView caixitv, tagtv, ordertv;
    /**
     * Each tab highlights itself, resets the other two and opens the popup under it with index 1,
     * 2 or 3; filterData uses the same numbers to choose which id to change.
     */
    private void filterCaixi(){
        caixitv.setBackgroundResource(R.drawable.tab_left_selected);
        tagtv.setBackgroundResource(R.drawable.tab_middle_normal);
        ordertv.setBackgroundResource(R.drawable.tab_right_normal);
        popupWindow.showPopup(caixitv, 1);
    }

    private void filterTag(){
        caixitv.setBackgroundResource(R.drawable.tab_left_normal);
        tagtv.setBackgroundResource(R.drawable.tab_middle_selected);
        ordertv.setBackgroundResource(R.drawable.tab_right_normal);
        popupWindow.showPopup(tagtv, 2);
    }
    
    private void order(){
        caixitv.setBackgroundResource(R.drawable.tab_left_normal);
        tagtv.setBackgroundResource(R.drawable.tab_middle_normal);
        ordertv.setBackgroundResource(R.drawable.tab_right_selected);
        popupWindow.showPopup(ordertv, 3);
    }
    
    /*
     * 高级搜索
     */
    private static String ADVANCED_SEARCH_URL = 
        "http://api.foodguide.example/shop/search.php?pid=YOUR_PID&c=%s&p=%s&k=%s&t=%s&o=%s&zb=%s";
    
    private TextView locationTextView;
    private RestaurantListBean listBean;
    private RestaurantListAdapter listAdapter;
    /**
     * Created on the main thread, so every message kind is handled where views may be touched.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == RESTAURANT_RESULT){
                // Once loadThread is cleared, a later cancel has no thread to flag.
                loadThread = null;
                if (mProgress.isShowing()) { 
                    mProgress.dismiss(); 
                } 
                RestaurantListBean bean = (RestaurantListBean) msg.obj;
                // A null bean is treated as a network failure, and a bean with isOk false shows
                // its info text instead.
                if(bean == null){
                    MeiShiBaseApp.showToast(R.string.net_exc);
                }else{
                    if(bean.isOk){
                        // An empty page removes the scroll listener, which stops automatic
                        // loading until a refresh or a filter sets it again.
                        if(bean.list.size() == 0){
                            // page is set to 1 here and incremented below, so after an empty page
                            // it ends at 2.
                            page = 1;
                            listView.setOnScrollListener(null);
                        }
                        // The first page of a query creates the adapter around listBean. Later
                        // pages are merged into that same bean by addItems, and the adapter shows
                        // them after notifyDataSetChanged.
                        if(listBean == null){
                            listBean = bean;
                            listAdapter = new RestaurantListAdapter(listBean, NearRestaurantActivity.this, NearRestaurantActivity.this, loc);
                            listView.setAdapter(listAdapter);
                        }else{
                            listBean.addItems(bean);
                        }
                        listAdapter.notifyDataSetChanged();
                        page ++;
                        // Images are fetched only for this page's URLs, and their
                        // RESTAURANT_IMG_RESULT just redraws the list.
                        String[] urls = bean.getImagesUrl();
                        new ImagesThread(mHandler, urls, RESTAURANT_IMG_RESULT).start();
                    }else{
                        MeiShiBaseApp.showToast(bean.info);
                    }
                }
            }else if(msg.what == RESTAURANT_IMG_RESULT){
                listAdapter.notifyDataSetChanged();
            }else if(msg.what == LOCATION_REFRESH_RESULT){
                // The location is read again here on the main thread. A missing or empty address
                // shows the network message, while no location at all shows the GPS message and
                // leaves the progress dialog as it is.
                loadLocationThread = null;
                MeiShiBaseApp baseApp = (MeiShiBaseApp)getApplication();
                if(baseApp != null){
                    loc = baseApp.getBDLoaction();
                }
                if(loc != null){
                    String adr = loc.getAddrStr();
                    if(adr != null && !adr.equals("")){
                        locationTextView.setText(adr);
                    }else{
                        locationTextView.setText("网络异常，请检查网络设置");
                    }
                    if(mProgress.isShowing()){
                        mProgress.dismiss();
                    }
                }else{
                    locationTextView.setText("无法定位当前位置，请检查GPS设置");
                }
            }
        }
    };
    
    /**
     * These starting filter values are used until filterData changes them.
     */
    private String caixiId = "";
    private String tagId = "";
    private String orderId = "du";
    private String cityCode = "0591";
    /**
     * Fills the template in the order c, p, k, t, o and passes a literal "%s" for zb, so the
     * result still holds a placeholder there. With the defaults and page 1, the query becomes
     * c=0591&p=1&k=&t=&o=du&zb=%s.
     */
    private String formatSearchUrl(){
        return String.format(ADVANCED_SEARCH_URL, cityCode, page, caixiId, tagId, orderId, "%s");
    }
    
    /**
     * Sets one filter id by type (1 caixi, 2 tag, 3 order; any other type changes none), then
     * starts over at page 1 with a cleared list and the scroll listener restored. It repeats
     * loadData's choice of thread but skips the network toast.
     */
    public void filterData(int type, CodeName info){
        page = 1;
        if(type == 1){
            caixiId = info.code;
        }else if(type  == 2){
            tagId = info.code;
        }else if(type == 3){
            orderId = info.code;
        }
        listBean = null;
        listView.setOnScrollListener(this);
        getBDLocation();
        if(loc == null){
            loadThread = new MeishiThread(RestaurantListBean.class, this, formatSearchUrl(), mHandler, RESTAURANT_RESULT);
        }else{
            loadThread = new MeishiThread(RestaurantListBean.class, loc, formatSearchUrl(), mHandler, RESTAURANT_RESULT);
        }
        loadThread.start();
        mProgress.show();
    }
    
    /**
     * Reads the shop id from the view's R.id.to_detail tag and passes it as the "rid" extra. The
     * view must carry that tag, because toString on a missing tag throws.
     */
    private void toDetail(View v){
        Intent it = new Intent(this,RestaurantDetailActivity.class);
        String shopId = v.getTag(R.id.to_detail).toString();
        it.putExtra("rid", shopId);
        startActivity(it);
    }
    
    private LoadLocationThread loadLocationThread;
    /**
     * Prepares a Looper for the worker, refreshes loc from the application and posts
     * LOCATION_REFRESH_RESULT; the handler clears loadLocationThread when that message arrives.
     */
    class LoadLocationThread extends Thread{
        private Handler handler;
        
        public LoadLocationThread(Handler handler){
            this.handler = handler;
        }
        @Override
        public void run() {
            Looper.prepare();
            getBDLocation();
            handler.sendEmptyMessage(LOCATION_REFRESH_RESULT);
        }
    }
    
    @Override
    public void finish() {
        if(popupWindow.isRankWindowShowing()){
            popupWindow.dissmissRankWindow();
        }
        super.finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK && popupWindow.isRankWindowShowing() ){
            popupWindow.dissmissRankWindow();
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public String getPageId() {
        return Constant.NEAR_PAGE_ID;
    }
}
