/*
 * Builds restaurant rows from a RestaurantListBean, each showing a thumbnail from the shared
 * ImageLoader, the name, a per-person spend range, up to three cuisine codes and an approximate
 * distance from the constructor's location. A card discount is shown as well when the shop takes
 * the card. The detail button gets the click listener once at inflation and is retagged with the
 * shop id on every bind, so the listener can tell which shop was chosen. A failure while parsing
 * the distance or the discount only blanks or hides that field.
 */
package com.valrato.meishi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.valrato.meishi.R;
import com.valrato.meishi.bean.CodeName;
import com.valrato.meishi.bean.RestaurantData;
import com.valrato.meishi.bean.RestaurantListBean;
import com.valrato.meishi.util.ImageLoader;
import com.valrato.meishi.util.Utils;

import java.util.List;

public class RestaurantListAdapter extends BaseAdapter {
	private Context mContext;
    /**
     * Takes the low and high average spend. The constructor prefixes a string resource, so with
     * prefix P and values 50 and 80 the text reads P5080元 with a dash between.
     */
    private String personSpend="%s-%s元";
    /**
     * Filled with the card discount number divided by 10, so a stored 85 shows as 8.5.
     */
    private String carddiscount="持通吃卡享%s折";
    private View.OnClickListener l;
    private RestaurantListBean listBean;
    private float rotate;
    private BDLocation loc;
    
	public RestaurantListAdapter(RestaurantListBean bean, Context cnt,View.OnClickListener l,BDLocation loc) {
		this.mContext = cnt;
		this.listBean = bean;
		this.l=l;
		this.loc=loc;
		personSpend=mContext.getResources().getString(R.string.text_person_spend_trim)+personSpend;
	}

	public int getCount() {
		return listBean == null ? 0 : listBean.list.size();
	}

	public RestaurantData getItem(int position) {
		return listBean.list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate( R.layout.restaurant_listitem, null);
			holder.imgHome = (ImageView) convertView.findViewById(R.id.imghome);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.spend = (TextView) convertView.findViewById(R.id.spend);
			holder.cuisine = (TextView) convertView.findViewById(R.id.cuisine);
			holder.carddiscount = (TextView) convertView.findViewById(R.id.carddiscount);
			holder.toDetail = convertView.findViewById(R.id.to_detail);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.toDetail.setOnClickListener(l);
			convertView.setTag(R.id.TAG_VIEW, holder);
		} else {
			holder = (Holder) convertView.getTag(R.id.TAG_VIEW);
		}
		RestaurantData data = getItem(position);

		Bitmap bm = ImageLoader.getInstance().loadBitmapByUrl(data.Miniatureid01);
		// Falling back to no_pic keeps a recycled row from showing the previous shop's image.
		if(bm==null){  			
			holder.imgHome.setImageResource(R.drawable.no_pic);
		}else{
			holder.imgHome.setImageBitmap(bm);
		}
		// Cleared first so a recycled row drops its old distance when coordinates are empty or
		// fail to parse.
		holder.distance.setText("");
		try{
			if(loc!=null && data!=null && !data.GoogleX.equals("") && !data.GoogleY.equals("")){
				// GoogleX is passed as the latitude and GoogleY as the longitude, and the result
				// is truncated to whole metres.
				int dist=(int) Utils.getDistance(loc.getLatitude(), loc.getLongitude(), Double.parseDouble(data.GoogleX), Double.parseDouble(data.GoogleY));
				holder.distance.setText("约"+dist+"米");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		holder.toDetail.setTag(R.id.to_detail, data.ShopID);
		holder.name.setText(data.ShopName);
		holder.spend.setText(String.format(personSpend, data.AverageMoneyStart,data.AverageMoneyEnd));
        holder.cuisine.setText(getCaixi(data.Sort_Kind));
        try{
        	// Parsed before the card check, so a non-numeric value hides the discount.
        	int cdNum=Integer.parseInt(data.CardDiscount_Num);
        	if(data.Sys_78Card==false){
        		holder.carddiscount.setVisibility(View.GONE);
        	}else{
        		holder.carddiscount.setVisibility(View.VISIBLE);
        		// Float division keeps the decimal, so 85 becomes "8.5" and 80 becomes "8.0".
        		String tmp=""+(cdNum/10f);
        		
        		holder.carddiscount.setText(String.format(carddiscount, tmp));
        	}
        }catch(Exception e){
        	holder.carddiscount.setVisibility(View.GONE);
        	e.printStackTrace();
        }
        
		return convertView;
	}

    public void setRotate(float rotate)
    {
        this.rotate = rotate;
    }


	private String getCaixi(List<CodeName>list){
		 if(list!=null){
			 int codeLength=0;
			 StringBuilder builder=new StringBuilder();
			 for(CodeName item:list){
				 // Only the first three codes are appended and later items are skipped, so
				 // [a,b,c,d] yields "a,b,c".
				 if(codeLength<3){
				   builder.append(item.code);
				   builder.append(",");
				   codeLength++;
				 }
			 }
			 // Drops the trailing comma. An empty list yields an empty string.
			 return builder.length()>0?builder.substring(0, builder.length()-1):"";
		 }else{
		     return "";
		 }
		 
	}
	static class Holder {
		ImageView imgHome;
		TextView name;
		TextView spend;
		TextView cuisine;
		TextView carddiscount;
		View toDetail;
		TextView distance;
	}

}
