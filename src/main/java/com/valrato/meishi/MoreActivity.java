/*
 * Shows a menu screen whose rows either show a toast or open one of two about screens, while a
 * back button closes the screen. onCreate sets the layout, and initView registers the activity as
 * the one click listener for all four views, so onClick tells them apart by reference.
 */
package com.valrato.meishi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class MoreActivity extends BaseActivity implements OnClickListener{
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);
        
        initView();
    }
    
    private View help, about1, about2;
    private Button backButton;
    /**
     * Keeps references to the three menu rows and the back button so that onClick can compare the
     * clicked view against each of them.
     */
    private void initView(){
        help = findViewById(R.id.more_item2);help.setOnClickListener(this);
        about1 = findViewById(R.id.more_item4);about1.setOnClickListener(this);
        about2 = findViewById(R.id.more_item5);about2.setOnClickListener(this);
        
        backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == help){
            MeiShiBaseApp.showToast("暂无使用帮助");
        }else if(v == about1){
            Intent it = new Intent(this,AboutMeishi78Activity.class);
            startActivity(it);
        }else if(v == about2){
            Intent it = new Intent(this,AboutBaokeActivity.class);
            startActivity(it);
        }else if(v == backButton){
            finish();
        }
    }
    
    @Override
    public String getPageId() {
        return Constant.SETTING_PAGE_ID;
    }
}
