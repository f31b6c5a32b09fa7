/*
 * Builds a title bar from a left/center/right spec array and fills each slot according to the type
 * of its entry. The inflated containers and widgets are exposed through getters. The object holds
 * a view but is not one, so callers add getView() to their own hierarchy. resetTitleBar inflates
 * again from a new spec and replaces every field, so a view obtained earlier is no longer the one
 * the getters refer to.
 */
package com.peltetec.mezone.b.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltetec.mezone.b.R;

public class MezoneTitleBar {
    private static final int LAYOUT_ID = R.layout.include_titlebar;
    //导航条控件
    LinearLayout ll_back, ll_title, ll_right;
    ImageView iv_back, iv_right;
    TextView tv_back, tv_title,tv_right;
    View mView;
    
    LayoutInflater mInflater;
    Context mContext;
    
    /**
     * 构造方法（通过字符串或者资源ID或者View来设定titlebar）
     * @param context
     * @param TITLE {左上角，中央，右上角}
     */
    public MezoneTitleBar(Context context,Object[] TITLE) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        initView(TITLE);
    }
    
    private void initView(Object [] TITLE){
        // A null array yields an empty placeholder View and sets all child fields to null, so the
        // getters return null.
        if(TITLE == null) {
            mView = new View(mContext);
            ll_back = ll_title = ll_right = null;
            iv_back = iv_right = null;
            tv_back = tv_title = tv_right = null;
            return;
        }
        // Each call inflates a fresh layout and finds every widget again, so views added to
        // earlier containers are not carried over.
        mView = mInflater.inflate(LAYOUT_ID,null);
        ll_back=(LinearLayout)mView.findViewById(R.id.ll_back);
        ll_title=(LinearLayout)mView.findViewById(R.id.ll_title);
        ll_right=(LinearLayout)mView.findViewById(R.id.ll_right);
        iv_back=(ImageView)mView.findViewById(R.id.iv_back);
        iv_right=(ImageView)mView.findViewById(R.id.iv_right);
        tv_back=(TextView)mView.findViewById(R.id.tv_back);
        tv_title=(TextView)mView.findViewById(R.id.tv_title);
        tv_right=(TextView)mView.findViewById(R.id.tv_right);
        
        Object o_left=null,o_title=null,o_right=null;
        
        // The array length picks the slots: three or more entries fill left, center and right, and
        // any extras are ignored. Two entries fill center and right, so {"Title", "Save"} puts
        // Save on the right and leaves the left empty. One entry fills only the center, and an
        // empty array shows just the inflated layout.
        if(TITLE.length > 2) {
            o_left = TITLE[0];
            o_title = TITLE[1];
            o_right = TITLE[2];
        }else if(TITLE.length > 1) {
            o_title = TITLE[0];
            o_right = TITLE[1];
        }else if(TITLE.length > 0) {
            o_title = TITLE[0];
        }
        
        // For each slot, a String sets the text and shows the label, an Integer is passed to
        // setText as a string resource id, and a View is appended to the slot's container. Any
        // other type leaves the slot as inflated.
        if(o_left != null) {
            if(o_left instanceof String) {
                tv_back.setText((String)o_left);
                tv_back.setVisibility(View.VISIBLE);
            }else if(o_left instanceof Integer) {
                tv_back.setText((Integer)o_left);
                tv_back.setVisibility(View.VISIBLE);
            }else if(o_left instanceof View) {
                ll_back.addView((View)o_left);
            }
        }
        
        if(o_title != null) {
            if(o_title instanceof String) {
                tv_title.setText((String)o_title);
                tv_title.setVisibility(View.VISIBLE);
            }else if(o_title instanceof Integer) {
                tv_title.setText((Integer)o_title);
                tv_title.setVisibility(View.VISIBLE);
            }else if(o_title instanceof View) {
                ll_title.addView((View)o_title);
            }
        }
        
        if(o_right != null) {
            if(o_right instanceof String) {
                tv_right.setText((String)o_right);
                tv_right.setVisibility(View.VISIBLE);
            }else if(o_right instanceof Integer) {
                // On the right, an Integer is an image resource instead: the text label is hidden
                // and the icon shown.
                tv_right.setVisibility(View.GONE);
                iv_right.setVisibility(View.VISIBLE);
                iv_right.setImageResource((Integer)o_right);
            }else if(o_right instanceof View) {
                ll_right.addView((View)o_right);
            }
        }
    }
    
    public View getView() {
        return mView;
    }
    
    public View resetTitleBar(Object [] o) {
        // Returns the newly inflated view, which the caller has to put in place of the old one.
        initView(o);
        return mView;
    }
    
    /**
     * 左边区域的容器布局
     * @return
     */
    public LinearLayout getLl_back() {
        return ll_back;
    }
    /**
     * 中间区域的容器布局
     * @return
     */
    public LinearLayout getLl_title() {
        return ll_title;
    }
    /**
     * 右边区域的容器布局
     * @return
     */
    public LinearLayout getLl_right() {
        return ll_right;
    }
    /**
     *       * 左边返回键
     * @return
     */
    public ImageView getIv_back() {
        return iv_back;
    }
    /**
     *       * 右边图标
     * @return
     */
    public ImageView getIv_right() {
        return iv_right;
    }
    
    /**
     *       * 返回键左边文字
     * @return
     */
    public TextView getTv_back() {
        return tv_back;
    }
    
    
    /**
     *       * 中间区域标题
     * @return
     */
    public TextView getTv_title() {
        return tv_title;
    }
    
    /**
     *       * 右边功能键
     * @return
     */
    public TextView getTv_right() {
        return tv_right;
    }
    
}
