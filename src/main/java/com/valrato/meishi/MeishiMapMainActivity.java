/*
 * Hosts the two search screens as tabs and restyles their indicators. onCreate adds the advanced
 * and hot search tabs first, because simplifyIndicate and setIndicateBackground walk the tab
 * widget's children, which addTab creates. The back button asks the tab activity now showing to
 * handle back. That either closes this host or, on the hot tab, returns to its category panel.
 */
package com.valrato.meishi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class MeishiMapMainActivity extends TabActivity{
    private View backButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    // Must come before setContentView, or the window feature request throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    setContentView(R.layout.meishi_main);
	    
	    initTabs();
	    simplifyIndicate(true);
	    setIndicateBackground();

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Activity act = getCurrentActivity();
                // Any activity that is not the hot search tab is treated as the advanced search
                // tab.
                if(act instanceof MeishiMapHotSearchActivity){
                    ((MeishiMapHotSearchActivity)act).back();
                }else{
                    ((MeishiMapAdvSearchActivity)act).back();
                }
            }
        });
    }
    
    private void initTabs()
    {
	    TabHost tabHost = getTabHost();
	    // 高级搜索页
	    Intent intent = new Intent(getBaseContext(), MeishiMapAdvSearchActivity.class);
	    TabHost.TabSpec tabSpec = tabHost.newTabSpec("1").setIndicator(getString(R.string.text_advanced_search)).setContent(intent);
	    tabHost.addTab(tabSpec);
	    
	    // 热门搜索页
	    Intent mIntent = new Intent(getBaseContext(), MeishiMapHotSearchActivity.class);
	    tabSpec = tabHost.newTabSpec("2").setIndicator(getString(R.string.text_hot_search)).setContent(mIntent);
	    tabHost.addTab(tabSpec);
	    
    	// Opens on the advanced search tab.
    	tabHost.setCurrentTab(0);
    }
    
    //将 indicateViews 放置于 tabHost下方
    protected void toggleIndicatePosition() {
	    // Moves the first child of the widget's parent to the end; with the widget first, it then
	    // sits after the tab content.
	    final ViewGroup vg = (ViewGroup) getTabWidget().getParent();
	    View v = vg.getChildAt(0);
	    vg.removeView(v);
	    vg.addView(v);
	}
    
    //设置每个 indicateView的宽度
    protected void setIndicateWidth(int width) {
	    TabWidget tabWidget = getTabWidget();
	
	    int j = tabWidget.getChildCount();
	    for (int i = 0; i < j; i++) {
		    View v = tabWidget.getChildAt(i);
		    ViewGroup.LayoutParams params = v.getLayoutParams();
		    // Edits each indicator's existing layout params in place.
		    params.width = width;
	    }
	}
    
    //设置每个 indicateView的高度
    protected void setIndicateHeight(int height) {
	    TabWidget tabWidget = getTabWidget();
	
	    int j = tabWidget.getChildCount();
	    for (int i = 0; i < j; i++) {
		    View v = tabWidget.getChildAt(i);
		    ViewGroup.LayoutParams params = v.getLayoutParams();
		    params.height = height;
	    }
	}
    
    //只保留indicateView 中的文本或图片，并垂直居中显示
    @SuppressLint("ResourceAsColor")
	protected void simplifyIndicate(boolean textViewOrImageView) {
	    TabWidget tabWidget = getTabWidget();
	    int j = tabWidget.getChildCount();
	    for (int i = 0; i < j; i++) {
		    View v = tabWidget.getChildAt(i);
		    if (v instanceof ViewGroup) {
			    ViewGroup vg = (ViewGroup) v;
			    // Walks the children backwards so that removing one doesn't shift the indexes
			    // still to visit.
			    for (int k = vg.getChildCount() - 1; k >= 0; k--) {
				    View v1 = vg.getChildAt(k);
				    // With true, TextViews are kept and stretched and every other child is
				    // removed; with false, ImageViews are kept instead.
				    if (textViewOrImageView && v1 instanceof TextView || !textViewOrImageView && v1 instanceof ImageView) {
					    ViewGroup.LayoutParams params = v1.getLayoutParams();
					    params.height = ViewGroup.LayoutParams.FILL_PARENT;
					    params.width = ViewGroup.LayoutParams.FILL_PARENT;
					    if(textViewOrImageView){
					        ((TextView) v1).setGravity(Gravity.CENTER);
					        ((TextView) v1).setTextSize(17F);
					        // A bottom padding of 10 pixels lifts the centred text.
					        v1.setPadding(0, 0, 0, 10);
					        ((TextView) v1).setTextColor(getResources().getColorStateList(R.color.tab_text));
					    }
				    } else {
					    vg.removeView(v1);
				    }
			    }
		    }
	    }
	}
    
    private void setIndicateBackground(){
    	TabWidget tabWidget = getTabWidget();

	    int j = tabWidget.getChildCount();
	    for (int i = 0; i < j; i++) {
	    	View v = tabWidget.getChildAt(i);
	    	// The first indicator gets the left-edge drawable and every later one the right-edge
	    	// drawable; with two tabs that is one of each.
	    	if(i==0){
	    		v.setBackgroundResource(R.drawable.left_tab_drawable);
	    	}else{
	    		v.setBackgroundResource(R.drawable.right_tab_drawable);
	    	}
	    	
	    	int pad = 6;
	    	v.setPadding(pad, pad, pad, pad);
	    }
    }
}
