/*
 * Builds an advanced restaurant search form inside a tab and turns it into a search URL that it
 * hands to RestaurantListActivity. On creation it starts two background loads, one for the
 * feature-tag list and one for the cuisine list. Their results come back through tagCuscineHandler
 * and are kept in tagListBean and cuisinelistBean. The tag and cuisine buttons open multi-select
 * dialogs only once their list has arrived, and confirming a dialog replaces the matching
 * selection and the button label. Pressing OK reads the text fields, the card checkbox and both
 * selections into formatSearchUrl, so the choices standing at that moment are the ones sent.
 */
package com.valrato.meishi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrato.meishi.bean.CodeName;
import com.valrato.meishi.bean.CuisineListBean;
import com.valrato.meishi.bean.KeyWordBean;
import com.valrato.meishi.dialog.MultiSelectDialog;
import com.valrato.meishi.thread.MeishiThread;
import com.valrato.meishi.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 美食高级查询
 * 
 */
public class MeishiMapAdvSearchActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener {
    /**
     * Nine %s slots filled by position in formatSearchUrl: q keyword, c city code, f card flag, k
     * cuisine codes, t tag codes, ms and me spending bounds, ds, then p page.
     */
    private static final String SEARCH_URL = "http://api.foodguide.example/shop/search.php?pid=YOUR_PID&q=%s&c=%s&f=%s&k=%s&t=%s&ms=%s&me=%s&ds=%s&p=%s";
    private static final String SPECTAG_LIST_URL = "http://api.foodguide.example/shop/get_keyword.php?pid=YOUR_PID";
    private static final String CUISINE_LIST_URL = "http://api.foodguide.example/shop/get_cuisine.php?pid=YOUR_PID";
    private static final int RESTAURANT_RESULT = 0;
    private static final int RESTAURANT_IMG_RESULT = 1;
    /**
     * Message what codes for tagCuscineHandler; each load thread is given one so the handler can
     * tell which bean arrived.
     */
    private static final int SPECIAL_RESULT = 3;
    private static final int CUISINE_RESULT = 4;
    
    private Button curCity;
    private Button specialTag;//特色标签 
    private Button cuisine;
    private ListView listView;
    private View proSearchView;//高级查询
    private EditText keyWord;//关键字
    private EditText spendingDown; //消费金额
    private EditText spendingUp;
    private CheckBox checkboxCard;//刷卡
    private CheckBox checkboxRecommend;//推荐
    
    /**
     * Holds only the most recently started load; after initSpinner it refers to the cuisine load
     * until a result clears it.
     */
    private MeishiThread loadThread;//数据加载线程
    private int page = 1;
    private String[] adapterData;
    
    private KeyWordBean tagListBean; //特色标签的数据bean
    private CuisineListBean cuisinelistBean;
 
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog.
     */
    private final int MUTI_CHOICE_DIALOG_TAG = 1;
    private final int MUTI_CHOICE_DIALOG_CUISINE = 2;
     
    /**
     * Replaced as a whole by the tag dialog's OK handler and read by getTagCondition when the URL
     * is built.
     */
    private ArrayList<CodeName> selectedTagList = new ArrayList<CodeName>(); //存放选中的tag code
    private ArrayList<CodeName> selectedCuisineList = new ArrayList<CodeName>(); //存放选中的cuisine 的code;
    /**
     * Sent as the c parameter; choosing a city in the popup changes only the button label, not
     * this value.
     */
    private String cityCode = "0591"; //固定城市代码 福州
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meishi_adv);
        initView();
    }
    
    private void initView(){
        // mProgress comes from BaseActivity; cancelling it reaches onCancel, which flags the
        // current load thread.
        mProgress = new MyProgressDialog(this);
        mProgress.setOnCancelListener(this);
        
        proSearchView = findViewById(R.id.proSearchPanel);
        curCity = (Button)findViewById(R.id.citySpinner);
        
        curCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopWindow();
            }
        });
        
        keyWord = (EditText)proSearchView.findViewById(R.id.editTextkeyword);
        spendingDown = (EditText)proSearchView.findViewById(R.id.editTextspendown);
        spendingUp = (EditText)proSearchView.findViewById(R.id.editTextspendup);
        checkboxCard = (CheckBox)proSearchView.findViewById(R.id.checkBoxcard);
        checkboxRecommend = (CheckBox)proSearchView.findViewById(R.id.checkBoxRecommend);
        specialTag = (Button)proSearchView.findViewById(R.id.tagButton);
        specialTag.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // Until the keyword list has loaded the button does nothing, since onCreateDialog
                // builds the dialog from tagListBean.listKeywords.
                if(tagListBean != null){
                    showDialog(MUTI_CHOICE_DIALOG_TAG);
                }
            }
        });
        cuisine = (Button)proSearchView.findViewById(R.id.cuisineButton);
        cuisine.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                if(cuisinelistBean != null){
                    showDialog(MUTI_CHOICE_DIALOG_CUISINE);
                }
            }
        });
        // Starts the tag and cuisine loads as soon as the views they feed exist.
        initSpinner();
        proSearchView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MeishiMapAdvSearchActivity.this, RestaurantListActivity.class);
                // The whole search travels as this one URL extra; the intent carries no other
                // search fields.
                it.putExtra("advurl", formatSearchUrl());
                startActivity(it);
            }
        });
    }
    
    private void initPopWindow(){
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.city_popupwindow, null);
        // A new 400 by 400 pixel popup is built on every tap of the city button.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                400, 400);
        // An empty background together with setFocusable lets a touch outside the popup, or the
        // back key, dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(curCity);
        
        // 设置popupwindow里的listview
        listView = (ListView) contentView.findViewById(R.id.city_listview);
        adapterData = getResources().getStringArray(R.array.city_list_name);
        listView.setAdapter(new ArrayAdapter<String>(this,
                R.layout.list_item_test, adapterData));
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Each row is the TextView from list_item_test, so its text is copied straight
                // onto the city button.
                curCity.setText( ((TextView)view).getText() );
                popupWindow.dismiss();
            }
        });
    }
    private void initSpinner(){
        // Both loads share tagCuscineHandler and are told apart by their what codes; loadThread
        // ends up pointing at the second one.
        loadThread = new MeishiThread(KeyWordBean.class, SPECTAG_LIST_URL, tagCuscineHandler, SPECIAL_RESULT);
        loadThread.start();
        
        loadThread = new MeishiThread(CuisineListBean.class, CUISINE_LIST_URL, tagCuscineHandler, CUISINE_RESULT);
        loadThread.start();

    }
    Handler tagCuscineHandler = new Handler(){
        // Runs on the UI thread that created the handler, so the bean fields are only ever set
        // there.
        public void handleMessage(Message msg) {
            if (msg.what == SPECIAL_RESULT) {
                loadThread = null;
                KeyWordBean bean = (KeyWordBean) msg.obj;
                // A null bean is shown as a network error toast; a bean with isOk false shows the
                // server's info text instead.
                if (bean == null) {
                    MeiShiBaseApp.showToast(R.string.net_exc);
                } else if (bean.isOk) {
                    // Only the first successful result is kept, and any later one is ignored.
                    if (tagListBean == null) {
                        tagListBean = bean;
                    }
                } else {
                    MeiShiBaseApp.showToast(bean.info);
                }
            }else if(msg.what == CUISINE_RESULT){
                loadThread = null;
                CuisineListBean bean = (CuisineListBean) msg.obj;
                if (bean == null) {
                    MeiShiBaseApp.showToast(R.string.net_exc);
                } else if (bean.isOk) {
                    if (cuisinelistBean == null) {
                        cuisinelistBean = bean;
                    }
                } else {
                    MeiShiBaseApp.showToast(bean.info);
                }
            }
        }
    };
    
    private String formatSearchUrl() {
        // Uri.encode escapes the keyword so spaces or Chinese text can't break the query string;
        // for example, a space becomes %20.
        String word = Uri.encode(keyWord.getText().toString());//关键字
        String spd = spendingDown.getText().toString();//down
        String spu = spendingUp.getText().toString();//up
        // The page is always 1 and ds is fixed at "1". The keyword goes in URL-encoded; the spending
        // fields go in as typed, so either may be empty.
        return String.format(SEARCH_URL, word, cityCode, getStringTongchiCard(), getCusineCondition(), getTagCondition(), spd, spu, "1", page);
    }
    
    /**
     * Joins the selected tag codes with commas: codes 11 and 23 give 11,23, and the trailing comma
     * is then cut to leave 11,23. The result is empty when the tag list hasn't loaded or nothing
     * is selected.
     */
    private String getTagCondition(){
        String tagCodes = "";
        if(tagListBean != null){
            if(tagListBean.listKeywords != null){
                StringBuilder b = new StringBuilder();
                int i = selectedTagList.size();
                if (selectedTagList != null) {
                    for (int j = 0; j < i; j++) {
                        b.append(selectedTagList.get(j).code).append(",");
                    }
                }
                if (b.length() > 0) {
                    tagCodes = b.substring(0, b.length() - 1);
                }
            }
        }
        return tagCodes;
    }
    
    /**
     * Same comma join as getTagCondition, applied to the selected cuisines.
     */
    private String getCusineCondition(){
        String cusineCodes = "";
        if(cuisinelistBean != null){
         if( cuisinelistBean.list != null){
            StringBuilder b = new StringBuilder();
            int i = selectedCuisineList.size();
            if (selectedCuisineList != null) {
                for (int j = 0; j < i; j++) {
                    b.append(selectedCuisineList.get(j).code).append(",");
                }
            }
            if (b.length() > 0) {
                cusineCodes = b.substring(0, b.length() - 1);
            }
         }
        }
        return cusineCodes;
    }
    
    /**
     * Sent as the f parameter: t when the card checkbox is ticked, otherwise g.
     */
    private String getStringTongchiCard(){
        return checkboxCard.isChecked()? "t":"g";
    }
    
    /**
     * Sets isCancel on the current load rather than interrupting its thread.
     */
    public void onCancel(DialogInterface dialog) {
        if (loadThread != null) {
            loadThread.isCancel = true;
        }
    }
    
    public void onClick(View v) {
        toDetail(v);
    }
    /**
     * The clicked view carries the shop id as its R.id.to_detail tag, which is passed to the
     * detail screen as rid.
     */
    private void toDetail(View v){
        Intent it = new Intent(this, RestaurantDetailActivity.class);
        String shopId = v.getTag(R.id.to_detail).toString();
        it.putExtra("rid", shopId);
        startActivity(it);
    }
    
    public void back(){
        // Closes the host tab activity; the main screen's back button calls this when this tab is
        // showing.
        getParent().finish();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        MultiSelectDialog dialog = null;
        switch (id) {
        case MUTI_CHOICE_DIALOG_TAG:
            dialog = new MultiSelectDialog(this, getMapData(tagListBean.listKeywords));
            dialog.setDialogTitle("请选择标签"); 
            final MultiSelectDialog dialogTag = dialog;           
            dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The chosen items replace the earlier selection. Their string forms are
                    // joined with 、 and the leading separator is dropped, so A and B give 、A、B and
                    // then A、B.
                    selectedTagList = dialogTag.getCheckItems();
                    String selectedStr = "";
                    for(int i=0; i<selectedTagList.size(); i++){
                        selectedStr += "、" + selectedTagList.get(i);
                    }
                    if(selectedStr.length() > 0){
                        specialTag.setText( selectedStr.substring(1) );
                    }else{
                        // With nothing chosen the label becomes empty.
                        specialTag.setText( selectedStr );
                    }
                    dialogTag.dismiss();
                }
            });
            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogTag.dismiss();
                }
            });
            break;

        case MUTI_CHOICE_DIALOG_CUISINE:
            // Built the same way as the tag dialog, from cuisinelistBean.list.
            final MultiSelectDialog dialoCaixi = new MultiSelectDialog(this, getMapData(cuisinelistBean.list));
            dialoCaixi.setDialogTitle("请选择菜系"); 
            
            dialoCaixi.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedCuisineList = dialoCaixi.getCheckItems();
                    String selectedStr = "";
                    for(int i=0; i<selectedCuisineList.size(); i++){
                        selectedStr += "、" + selectedCuisineList.get(i);
                    }
                    if(selectedStr.length() > 0){
                        cuisine.setText( selectedStr.substring(1) );
                    }else{
                        cuisine.setText( selectedStr );
                    }
                    dialoCaixi.dismiss();
                }
            });
            dialoCaixi.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialoCaixi.dismiss();
                }
            });
            dialog = dialoCaixi;
            break;

        default:
            dialog = null;
        }
        return dialog;
    }

    // 得到"多级列表"的数据：HashMap和ArrayList混合
    public HashMap<String, ArrayList<CodeName>> getMapData(ArrayList<CodeName> list1) {
        // Groups items by code: one-character codes form the top-level list, and longer codes go
        // under the key of their first character. For example, codes 1, 2, 12 and 13 give parent
        // [1, 2] and 1 → [12, 13].
        HashMap<String, ArrayList<CodeName>> map = new HashMap<String, ArrayList<CodeName>>();
        ArrayList<CodeName> listView1Items = new ArrayList<CodeName>();
        
        for(CodeName item : list1){
            if(item.code.length() == 1){
                listView1Items.add(item);
            }else{
                String code = item.code.substring(0,1);
                if(map.containsKey(code)){
                    ArrayList<CodeName> valueList = map.get(code);
                    valueList.add(item);
                }else{
                    ArrayList<CodeName> valueList = new ArrayList<CodeName>();
                    valueList.add(item);
                    map.put(code, valueList);
                }
            }
        }
        // The group keys are single characters, so they can never clash with this key.
        map.put("parent", listView1Items);
        return map;
    }

    public String getPageId() {
        return Constant.MAP_ADV_PAGE_ID;
    }
    
}
