/*
 * Supplies gallery cells for a discount list, turning each position into a new ImageView that
 * shows the bitmap the shared ImageLoader returns for the item's card-message picture URL. A
 * caller moves the highlight with setSelectItem, which redraws only when the index actually
 * changes. getView then frames the matching cell and clears the background of the others.
 */
package com.valrato.meishi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valrato.meishi.bean.DiscountData;
import com.valrato.meishi.bean.DiscountListBean;
import com.valrato.meishi.util.ImageLoader;

public class DiscountLimitGalleryAdapter extends BaseAdapter
{

    
    private Context mContext;
    private DiscountListBean  limitListBean;
    /**
     * Defaults to 0, so the first item is framed until setSelectItem is called.
     */
    private int selectItem;

    public DiscountLimitGalleryAdapter(Context c,DiscountListBean _limitListBean)
    {
        mContext = c;
        this.limitListBean = _limitListBean;
    }

    public int getCount()
    {
        return limitListBean.list.size();
    }

    public Object getItem(int position)
    {
        return limitListBean.list.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }
    
    public void setSelectItem(int selectItem) {
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored, so a fresh ImageView is built on every call.
        ImageView image = new ImageView(mContext);
        DiscountData item=(DiscountData)getItem(position);
        Bitmap bm=ImageLoader.getInstance().loadBitmapByUrl(item.picForCardMessage);
        image.setImageBitmap(bm);
        if (selectItem == position) {
            image.setBackgroundResource(android.R.drawable.picture_frame);
        } else {
            image.setBackgroundDrawable(null);
        }
        return image;
    }

}
