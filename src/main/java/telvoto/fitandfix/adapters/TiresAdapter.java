/*
 * Drives an expandable list of products, each group a product and its children its sub-products,
 * with names taken from the English or Arabic list by the saved "language" value. Counts and
 * returned items come from the English list, and getChild, getChildrenCount, getGroup and
 * getGroupCount each write an error-level log line with their result. A group that has
 * sub-products shows a sign reflecting whether it is open, while one without sub-products gets a
 * boxed background and no sign. Groups open only through the list view itself; this adapter never
 * expands them.
 */
package telvoto.fitandfix.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telvoto.fitandfix.R;
import telvoto.fitandfix.model.ProductsResponse;
import telvoto.fitandfix.services.AppUtils;

public class TiresAdapter extends BaseExpandableListAdapter {
    Activity activity;
    ProductsResponse model;

    public TiresAdapter(Activity activity, ProductsResponse model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The log text comes from the sub-product's toString, so its content depends on that
        // class.
        Log.e("Adapter", "getChild: " + model.getEnglish().get(groupPosition).getSubProducts().get(childPosition));
        return model.getEnglish().get(groupPosition).getSubProducts().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positional, so child 0 of every group returns 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Child rows use the child_non_ties_list layout, inflated without a parent.
            convertView = inflater.inflate(R.layout.child_non_ties_list, null);
        }
        TireChildHolder holder = new TireChildHolder();
        holder.childText = (TextView) convertView.findViewById(R.id.txt_child);
        holder.childLayout = (LinearLayout) convertView.findViewById(R.id.lin_child);

        holder.childText.setTag(childPosition);
        holder.childLayout.setTag(childPosition);

        if (AppUtils.getLoggedInLanguage(activity, "language").equals("en")) {
            // The Arabic branch indexes the Arabic list with the same group and child positions,
            // so it needs an entry at each of them.
            holder.childText.setText(model.getEnglish().get(groupPosition).getSubProducts().get(childPosition).getName());
        } else {
            holder.childText.setText(model.getArabic().get(groupPosition).getSubProducts().get(childPosition).getName());
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Log.e("Adapter", "getChildrenCount: " + model.getEnglish().get(groupPosition).getSubProducts().size());
        return model.getEnglish().get(groupPosition).getSubProducts().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        Log.e("Adapter", "getGroup: " + model.getEnglish().get(groupPosition));
        return model.getEnglish().get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        Log.e("Adapter", "getGroupCount: " + model.getEnglish().size());
        return model.getEnglish().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.parent_tires_list,
                    null);
        }
        TireGroupHolder holder = new TireGroupHolder();
        holder.parentText = (TextView) convertView.findViewById(R.id.txt_parent);
        holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.lin_parent);

        holder.signImage = (ImageView) convertView
                .findViewById(R.id.img_sign);

        holder.signImage.setTag(groupPosition);
        holder.parentText.setTag(groupPosition);
        holder.parentLayout.setTag(groupPosition);

        if (AppUtils.getLoggedInLanguage(activity, "language").equals("en")) {
            holder.parentText.setText(model.getEnglish().get(groupPosition).getName());
        } else {
            holder.parentText.setText(model.getArabic().get(groupPosition).getName());
        }

        // With 3 sub-products the group clears its background and shows the sign; with 0 it gets
        // box_tires and the sign is hidden.
        if (model.getEnglish().get(groupPosition).getSubProducts().size() > 0) {
            // A resource id of 0 removes the background, undoing a box_tires background left on a
            // recycled view.
            holder.parentLayout.setBackgroundResource(0);
            holder.signImage.setVisibility(View.VISIBLE);
            // Both language branches choose the same images: minus while the group is expanded,
            // plus while collapsed.
            if (AppUtils.getLoggedInLanguage(activity, "language").equals("en")) {
                holder.signImage.setImageResource(R.drawable.plus_sign);
                if (isExpanded) {
                    holder.signImage.setImageResource(R.drawable.minus_sign);
                } else {
                    holder.signImage.setImageResource(R.drawable.plus_sign);
                }
            } else {
                holder.signImage.setImageResource(R.drawable.plus_sign);
                if (isExpanded) {
                    holder.signImage.setImageResource(R.drawable.minus_sign);
                } else {
                    holder.signImage.setImageResource(R.drawable.plus_sign);
                }
            }
        } else {
            holder.parentLayout.setBackgroundResource(R.drawable.box_tires);
            holder.signImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Returning true tells the list that group and child ids keep naming the same items across
        // data changes, and here those ids are plain positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class TireGroupHolder {
        TextView parentText;
        LinearLayout parentLayout;
        ImageView signImage;
    }

    class TireChildHolder {
        LinearLayout childLayout;
        TextView childText;

    }

}
