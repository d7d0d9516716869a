/*
 * Shows the atv_pact layout with a back button that finishes the activity, and swallows the MENU
 * key.
 */
package com.ks.grabone.engineer.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.ks.grabone.engineer.R;

public class PactActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    
    
    private void initView(){
        setContentView(R.layout.atv_pact);
        ImageButton backIgb = (ImageButton) findViewById(R.id.backIgb);
        backIgb.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
      
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consume the MENU key
        if(keyCode == KeyEvent.KEYCODE_MENU){
            // Returning true marks the event as handled, so super.onKeyDown never sees MENU; all
            // other keys go to super.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
