/*
 * Feeds an expandable list of tire models: each group is a model, and each child is one of its
 * tires. Group and child counts always come from the English model list. Names and images come
 * from the English or Arabic list according to the stored language, so both lists must match in
 * order and size. Groups with tires show a plus or minus sign that follows their expanded state,
 * and groups without tires show a boxed background instead. Several methods log their values at
 * error level on every call.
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

import com.bumptech.glide.Glide;

import telvoto.fitandfix.R;
import telvoto.fitandfix.model.ModelsResponse;
import telvoto.fitandfix.services.AppUtils;

public class TiresExpandableAdapter extends BaseExpandableListAdapter {
    Activity activity;
    /**
     * Holds both language versions of the models. Counts, getGroup and getChild use only the
     * English one.
     */
    ModelsResponse tiresList;

    public TiresExpandableAdapter(Activity activity, ModelsResponse tiresList) {
        this.activity = activity;
        this.tiresList = tiresList;
    }

    @Override
    public Object getChild(int parentPosition, int childPosition) {
        // Logs the tire, then returns it from the English list whatever the language is.
        Log.e("Adapter", "getChild: " + tiresList.getEnglishModels().get(parentPosition).getTires().get(childPosition));
        return tiresList.getEnglishModels().get(parentPosition).getTires().get(childPosition);
    }

    @Override
    public long getChildId(int parentPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int parentPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ChildHolder holder = null;
        if (view == null) {
            LayoutInflater flater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's layout params from the XML are not applied.
            view = flater.inflate(R.layout.child_tires_list, null);
        }
        holder = new ChildHolder();
        holder.childImage = (ImageView) view.findViewById(R.id.img_child);
        holder.childLayout = (LinearLayout) view.findViewById(R.id.lin_child);

        String imageUrl = "";
        // In any language other than "en", the tire is read at the same positions in the Arabic
        // list, so those positions must exist there too.
        if (AppUtils.getLoggedInLanguage(activity, "language").equals("en")) {
            imageUrl = tiresList.getEnglishModels().get(parentPosition).getTires().get(childPosition).getImage();
        } else {
            imageUrl = tiresList.getArabicModels().get(parentPosition).getTires().get(childPosition).getImage();
        }
        // A tire without an image gets the layout's icon, also in a recycled view.
        if (imageUrl != null) {
            Glide.with(activity).load(imageUrl).into(holder.childImage);
        } else {
            Glide.clear(holder.childImage);
            holder.childImage.setImageResource(R.drawable.tiresmenu);
        }

        // The child position is stored on the row layout so it can be read back from the view; the
        // group position is not stored on the child.
        holder.childLayout.setTag(childPosition);
        return view;
    }

    @Override
    public int getChildrenCount(int parentPosition) {
        Log.e("Adapter", "getChildrenCount: " + tiresList.getEnglishModels().get(parentPosition).getTires().size());
        // The child count comes from the English list. For example, a model with 3 tires shows 3
        // children in either language.
        return tiresList.getEnglishModels().get(parentPosition).getTires().size();
    }

    @Override
    public Object getGroup(int parentPosition) {
        Log.e("Adapter", "getGroup: " + tiresList.getEnglishModels().get(parentPosition));
        return tiresList.getEnglishModels().get(parentPosition);
    }

    @Override
    public int getGroupCount() {
        Log.e("Adapter", "getGroupCount: " + tiresList.getEnglishModels().size());
        return tiresList.getEnglishModels().size();
    }

    @Override
    public long getGroupId(int parentPosition) {
        return parentPosition;
    }

    @Override
    public View getGroupView(int parentPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        GroupHolder holder = null;
        if (view == null) {
            LayoutInflater flater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = flater.inflate(R.layout.parent_tires_list, null);
        }
        holder = new GroupHolder();
        holder.groupTitle = (TextView) view.findViewById(R.id.txt_parent);
        holder.groupLayout = (LinearLayout) view.findViewById(R.id.lin_parent);
        holder.groupSign = (ImageView) view.findViewById(R.id.img_sign);

        // All three group views carry the group position as their tag.
        holder.groupSign.setTag(parentPosition);
        holder.groupTitle.setTag(parentPosition);
        holder.groupLayout.setTag(parentPosition);

        if (AppUtils.getLoggedInLanguage(activity, "language").equals("en")) {
            holder.groupTitle.setText(tiresList.getEnglishModels().get(parentPosition).getName());
        } else {
            holder.groupTitle.setText(tiresList.getArabicModels().get(parentPosition).getName());
        }

        // Groups with no tires get the box background and no plus or minus sign; groups with tires
        // get no background, also in a recycled view.
        if (tiresList.getEnglishModels().get(parentPosition).getTires().size()>0) {
            holder.groupLayout.setBackgroundResource(0);
            holder.groupSign.setVisibility(View.VISIBLE);
            // Both language branches first set the plus sign, then switch to minus when the group
            // is expanded. For example, an expanded group with 2 tires shows minus, and a
            // collapsed one shows plus.
            if (AppUtils.getLoggedInLanguage(activity, "language").equals("en")) {
                holder.groupSign.setImageResource(R.drawable.plus_sign);
                if (isExpanded) {
                    holder.groupSign.setImageResource(R.drawable.minus_sign);
                } else {
                    holder.groupSign.setImageResource(R.drawable.plus_sign);
                }
            } else {
                holder.groupSign.setImageResource(R.drawable.plus_sign);
                if (isExpanded) {
                    holder.groupSign.setImageResource(R.drawable.minus_sign);
                } else {
                    holder.groupSign.setImageResource(R.drawable.plus_sign);
                }
            }
        } else {
            holder.groupLayout.setBackgroundResource(R.drawable.box_tires);
            holder.groupSign.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are only positions, so they do not stay fixed when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int parentPosition, int childPosition) {
        // Every child is selectable, so the list reports clicks on all tires.
        return true;
    }

    class GroupHolder {
        TextView groupTitle;
        LinearLayout groupLayout;
        ImageView groupSign;
    }

    class ChildHolder {
        LinearLayout childLayout;
        ImageView childImage;
    }
}
