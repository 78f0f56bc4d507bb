/*
 * Fills a list with one row per promotion, using its second string as the title and loading its
 * fourth string as an image through Glide. Rows are inflated from the layout id passed in, or
 * reused when the list hands back a recycled view.
 */
package telvoto.fitandfix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import telvoto.fitandfix.R;
import telvoto.fitandfix.model.QuadString;

public class PromotionsAdapter extends BaseAdapter {
    /**
     * Used both to get the layout inflater and as the Glide context.
     */
    Activity activity;
    int layoutResId;
    ArrayList<QuadString> promotions;
    public PromotionsAdapter(ArrayList<QuadString> promotions,Activity activity, int layoutResId){
        this.promotions=promotions;
        this.activity=activity;
        this.layoutResId=layoutResId;
    }

    @Override
    public int getCount() {
        return promotions.size();
    }

    @Override
    public Object getItem(int position) {
        return promotions.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view==null){
            LayoutInflater flater=activity.getLayoutInflater();
            view=flater.inflate(layoutResId,viewGroup,false);
        }
        PromotionHolder holder = new PromotionHolder();
        holder.promoImage=(ImageView)view.findViewById(R.id.img_prom);
        holder.promoTitle=(TextView)view.findViewById(R.id.txt_prom);
        holder.separatorImage=(ImageView)view.findViewById(R.id.img_separator);

        // Keeps the row position on the title view, so it can be read back from the view itself.
        holder.promoTitle.setTag(i);

        // The last row hides its separator. Every other row sets it visible again, because a
        // recycled view may have come from the last row.
        if(i==promotions.size()-1){
            holder.separatorImage.setVisibility(View.GONE);
        }else{
            holder.separatorImage.setVisibility(View.VISIBLE);
        }
        // An empty fourth string skips the Glide load.
        if(!promotions.get(i).getFourth().equals("")) {
            Glide.with(activity).load(promotions.get(i).getFourth()).into(holder.promoImage);
        }
        holder.promoTitle.setText(promotions.get(i).getSecond());
        return view;
    }




    class PromotionHolder{
        TextView promoTitle;
        ImageView promoImage;
        ImageView separatorImage;
    }
}
