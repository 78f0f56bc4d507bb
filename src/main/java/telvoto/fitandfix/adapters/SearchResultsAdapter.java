/*
 * Drives an expandable list of tire search results: each group is a tire with a brand name and a
 * tire name, and its children are that tire's patterns, each shown with an image and a name.
 * Counts, child items and image URLs come from the English list, while displayed text switches to
 * the Arabic list when the saved language is not "en", so both lists must line up group by group
 * and pattern by pattern. Every group expands itself when drawn, so all patterns show at once. The
 * first group drops its top divider and spacing, and the last child of each group swaps its
 * separator for a spacer.
 */
package telvoto.fitandfix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import telvoto.fitandfix.R;
import telvoto.fitandfix.model.TiresResponse;
import telvoto.fitandfix.services.AppUtils;

/**
 * tire results adapter
 */
public class SearchResultsAdapter extends BaseExpandableListAdapter {
    Activity activity;
    TiresResponse model;

    public SearchResultsAdapter(Activity activity, TiresResponse model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return model.getEnglish().get(groupPosition).getPatterns().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only unique within their group, and hasStableIds returns false, so the
        // list does not treat them as lasting identities.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.search_result_sublist, null);
        }

        SearchResultsHolder holder = new SearchResultsHolder();
        holder.searchImage = (ImageView) convertView.findViewById(R.id.img_search);
        holder.searchText = (TextView) convertView.findViewById(R.id.txt_search);
        holder.separatorImage = (ImageView) convertView.findViewById(R.id.img_separator);
        holder.resultSpace = (Space) convertView.findViewById(R.id.sp_result);

        holder.searchText.setTag(childPosition);

        // The image is always taken from the English pattern; an empty URL skips the load.
        String imageUrl = model.getEnglish().get(groupPosition).getPatterns().get(childPosition).getImage();
        String name;
        if (!imageUrl.equals("")) {
            Glide.with(activity).load(imageUrl).into(holder.searchImage);
        }

        if (AppUtils.getLoggedInLanguage(activity, "language").equals("en")) {
            // The Arabic branch reads the same group and pattern positions, so each Arabic group
            // needs as many patterns as its English counterpart.
            name = model.getEnglish().get(groupPosition).getPatterns().get(childPosition).getName();
        } else {
            name = model.getArabic().get(groupPosition).getPatterns().get(childPosition).getName();
        }

        holder.searchText.setText(name);

        // With 3 patterns in a group, child 2 hides the separator and shows the spacer; children 0
        // and 1 do the reverse.
        if (childPosition == model.getEnglish().get(groupPosition).getPatterns().size() - 1) {
            holder.separatorImage.setVisibility(View.GONE);
            holder.resultSpace.setVisibility(View.VISIBLE);
        } else {
            holder.separatorImage.setVisibility(View.VISIBLE);
            holder.resultSpace.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return model.getEnglish().get(groupPosition).getPatterns().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return model.getEnglish().get(groupPosition);
    }

    @Override
    public int getGroupCount() {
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
            LayoutInflater infalInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.search_result_list_view, null);
        }

        ((ExpandableListView) parent).expandGroup(groupPosition);
        // The parent was cast to ExpandableListView just before, so this adapter only works inside
        // one; expanding on every draw keeps each group open.
        SearchResultsHolder holder = new SearchResultsHolder();
        holder.tireText = (TextView) convertView.findViewById(R.id.txt_tire);
        holder.subTireText = (TextView) convertView.findViewById(R.id.txt_subtire);
        holder.dividerText = (TextView) convertView.findViewById(R.id.img_divid);
        holder.dividerImage = (ImageView) convertView.findViewById(R.id.img_div);
        holder.topSpace = (Space) convertView.findViewById(R.id.spc_top);

        holder.tireText.setTag(groupPosition);
        holder.subTireText.setTag(groupPosition);

        String tireText;
        String subTireName;
        if (AppUtils.getLoggedInLanguage(activity, "language").equals("en")) {
            tireText = model.getEnglish().get(groupPosition).getBrandName();
            subTireName = model.getEnglish().get(groupPosition).getTireName();
        } else {
            tireText = model.getArabic().get(groupPosition).getBrandName();
            subTireName = model.getArabic().get(groupPosition).getTireName();
        }

        // Group 0 hides the divider image and top space so the list starts without them; every
        // later group shows both to set it apart from the group above.
        if (groupPosition == 0) {
            holder.dividerImage.setVisibility(View.GONE);
            holder.topSpace.setVisibility(View.GONE);
        } else {
            holder.dividerImage.setVisibility(View.VISIBLE);
            holder.topSpace.setVisibility(View.VISIBLE);
        }

        // Picks what the header shows: no brand shows the tire name alone, no tire name shows the
        // brand alone, and only when both exist is the divider text between them shown. If both
        // are empty the first case applies, leaving an empty tire-name view visible.
        if (tireText.equals("")) {
            holder.dividerText.setVisibility(View.GONE);
            holder.tireText.setVisibility(View.GONE);
            holder.subTireText.setVisibility(View.VISIBLE);
        } else if (subTireName.equals("")) {
            holder.dividerText.setVisibility(View.GONE);
            holder.subTireText.setVisibility(View.GONE);
            holder.tireText.setVisibility(View.VISIBLE);
        } else {
            holder.dividerText.setVisibility(View.VISIBLE);
            holder.tireText.setVisibility(View.VISIBLE);
            holder.subTireText.setVisibility(View.VISIBLE);
        }

        holder.tireText.setText(tireText);
        holder.subTireText.setText(subTireName);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list report clicks on pattern rows.
        return true;
    }

    class SearchResultsHolder {
        TextView tireText;
        TextView subTireText;
        TextView searchText;
        ImageView dividerImage;
        ImageView separatorImage;
        ImageView searchImage;
        TextView dividerText;
        Space topSpace;
        Space resultSpace;
    }
}
