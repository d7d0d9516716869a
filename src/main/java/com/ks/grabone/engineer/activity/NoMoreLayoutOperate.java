/*
 * Builds a footer view from the no_more_layout resource, which holds a progress bar and a text,
 * and switches what it shows through setState. The constructor inflates the layout once and caches
 * both child views. getNoMoreLayout therefore returns the same instance on every call, and
 * setState changes that instance in place.
 */
package com.ks.grabone.engineer.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ks.grabone.engineer.R;

public class NoMoreLayoutOperate{
    /**
     * STATE_NORMAL and any value not listed in setState fall to the default branch, which leaves
     * both views as they were.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;
    public static final int STATE_HIDE = 3;
    
    private Context mContext;
    private LayoutInflater mInflater;
    private RelativeLayout mNoMoreLayout;
    private ProgressBar mProgressBar;
    private TextView mNoMoreTxt;
    private boolean isMore;
    
    public NoMoreLayoutOperate(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so the caller must add the returned layout to a
        // container before it appears.
        mNoMoreLayout = (RelativeLayout) mInflater.inflate(R.layout.no_more_layout, null);
        mProgressBar = (ProgressBar) mNoMoreLayout.findViewById(R.id.pbr);
        mNoMoreTxt = (TextView) mNoMoreLayout.findViewById(R.id.txt);
    }
    
    
    public RelativeLayout getNoMoreLayout(){
        return mNoMoreLayout;
    }
    
    
    /**
     * Set the state of NoMoreLayout.
     * @param state
     */
    public void setState(int state){
        switch (state) {
        case STATE_LOADING:
            mProgressBar.setVisibility(View.VISIBLE);
            mNoMoreTxt.setVisibility(View.VISIBLE);
            mNoMoreTxt.setText("正在加载...");
            break;
            
        case STATE_NO_MORE:
            // GONE takes the spinner out of layout, so only the text remains.
            mProgressBar.setVisibility(View.GONE);
            mNoMoreTxt.setVisibility(View.VISIBLE);
            mNoMoreTxt.setText("没有更多了噢");
            break;
        case STATE_HIDE:
            // With both children GONE, the layout itself stays attached but shows nothing.
            mProgressBar.setVisibility(View.GONE);
            mNoMoreTxt.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }
    
    
}
