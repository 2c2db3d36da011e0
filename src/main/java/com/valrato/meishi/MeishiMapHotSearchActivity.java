/*
 * Shows hot-search lists in four categories (words, business areas, roads and cuisines) inside a
 * tab. The first category tap starts one background load of a bean holding all four lists.
 * mHandler stores that bean and calls toListView, which picks the list for the last chosen type
 * and swaps the category panel for the list view. Later taps reuse the stored bean without
 * reloading. Tapping an item opens RestaurantListActivity with its search word, and back() returns
 * from the list to the panel before closing the host.
 */
package com.valrato.meishi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.valrato.meishi.adapter.HotSearchAdapter;
import com.valrato.meishi.bean.HotSearchBean;
import com.valrato.meishi.bean.HotSearchData;
import com.valrato.meishi.thread.MeishiThread;
import com.valrato.meishi.widget.MyProgressDialog;

/**
 * 热门搜索
 * 
 */
public class MeishiMapHotSearchActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener{
    /**
     * A single request returns every category, and the city is fixed in the query.
     */
    private static final String SHOP_CATG_URL = "http://api.foodguide.example/shop/get_hotword.php?pid=YOUR_PID&city=0591";
    
    private static final int RESTAURANT_RESULT = 0;

    private static final int HOT_SEARCH_WORD = 1;
    private static final int HOT_SEARCH_BUSNIESS = 2;
    private static final int HOT_SEARCH_ROAD = 3;
    private static final int HOT_SEARCH_CUSINE = 4;
    
    private View catgPanel;
    private ListView listView;
    /**
     * Category last chosen; it is read when the loaded bean arrives, so the list shown matches the
     * most recent tap.
     */
    private int type = HOT_SEARCH_WORD;
    private HotSearchBean listBean;
    private HotSearchAdapter listAdapter;
    private MeishiThread loadThread;

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is dismissed whatever the outcome, and the list is shown only on
            // success.
            if (msg.what == RESTAURANT_RESULT) {
                loadThread = null;
                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                HotSearchBean bean = (HotSearchBean) msg.obj;
                if (bean == null) {
                    MeiShiBaseApp.showToast(R.string.net_exc);
                } else if (bean.isOk) {
                    // Only the first successful bean is kept.
                    if (listBean == null) {
                        listBean = bean;
                    }
                    toListView();
                } else {
                    MeiShiBaseApp.showToast(bean.info);
                }
            }
        }
    };
    /**
     * Builds a detail intent with the shop id taken from the view's R.id.to_detail tag.
     */
    private View.OnClickListener listViewItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it = new Intent(MeishiMapHotSearchActivity.this, RestaurantDetailActivity.class);
            String shopId = v.getTag(R.id.to_detail).toString();
            it.putExtra("rid", shopId);
            startActivity(it);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meishi_hot);
        initView();
    }
    private void initView() {
        listView = (ListView)findViewById(R.id.listView);
        mProgress = new MyProgressDialog(this);
        mProgress.setOnCancelListener(this);
        // The list stays hidden until toListView has data to show.
        listView.setVisibility(View.GONE);
        catgPanel = findViewById(R.id.catgPanel);
        catgPanel.findViewById(R.id.buttonWord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toList(HOT_SEARCH_WORD);
            }
        });
        
        //商圈
        catgPanel.findViewById(R.id.buttonBusiness).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toList(HOT_SEARCH_BUSNIESS);
            }
        });
        
        //道路
        catgPanel.findViewById(R.id.buttonRoad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toList(HOT_SEARCH_ROAD);
            }
        });
        
        //菜系
        catgPanel.findViewById(R.id.buttonCuisine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toList(HOT_SEARCH_CUSINE);
            }
        });
    }
    public void onCancel(DialogInterface dialog) {
        if (loadThread != null) {
            loadThread.isCancel = true;
        }
    }
    /**
     * Loads only while no bean is stored, so one successful fetch serves all four categories. A
     * failed fetch leaves the bean null, and the next tap tries again.
     */
    private void loadData() {
        if (listBean == null) {
            loadThread = new MeishiThread(HotSearchBean.class, formatSearchUrl(), mHandler, RESTAURANT_RESULT);
            loadThread.start();
            mProgress.show();
        }
    }
    
    private String formatSearchUrl() {
        return SHOP_CATG_URL;
    }
    public void onClick(View v) {
        Intent it = new Intent(this, RestaurantListActivity.class);
        // Each row view carries its HotSearchData as the R.id.TAG_ITEM tag, and its sqword becomes
        // the list screen's keyword extra.
        it.putExtra("keyword", ((HotSearchData)v.getTag(R.id.TAG_ITEM)).sqword);
        startActivity(it);
    }

    public void back(){
        // A visible panel means the top level is showing, so the whole tab host is closed.
        // Otherwise the list is hidden and the panel shown again.
        if (catgPanel.getVisibility() == View.VISIBLE) {
            getParent().finish();
        } else {
            catgPanel.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }
    
    private void toList(int type) {
        // The type is set after loadData returns, which still works because the result reaches
        // mHandler later on the UI thread, after this method ends.
        loadData();
        this.type = type;
        toListView();
    }
    
    private void toListView(){
        // With no bean yet nothing changes; the handler calls this again once data arrives.
        if(listBean != null){
            switch (type) {
                case HOT_SEARCH_WORD:
                    // A fresh adapter is built on every call, even when the same type is chosen
                    // again.
                    listAdapter = new HotSearchAdapter(getApplicationContext(), listBean.listHotWord, this);
                    listView.setAdapter(listAdapter);
                    break;
                case HOT_SEARCH_BUSNIESS:
                    listAdapter = new HotSearchAdapter(getApplicationContext(), listBean.listHotBusiness, this);
                    listView.setAdapter(listAdapter);
                    break;
                case HOT_SEARCH_ROAD:
                    listAdapter = new HotSearchAdapter(getApplicationContext(), listBean.listHotRoad, this);
                    listView.setAdapter(listAdapter);
                    break;
                case HOT_SEARCH_CUSINE:
                    listAdapter = new HotSearchAdapter(getApplicationContext(), listBean.listHotCuisine, this);
                    listView.setAdapter(listAdapter);
                    break;
                default:
                    break;
            }
            catgPanel.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    public String getPageId() {
        return Constant.MAP_HOT_PAGE_ID;
    }
    
}
