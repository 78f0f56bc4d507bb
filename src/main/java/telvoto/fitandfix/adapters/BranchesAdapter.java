/*
 * Lists branch names one per row, with a separator image under every row except the last. The name
 * comes from the English or Arabic list by the saved "language" value, while the count and items
 * come from the English list only. The row container and its title both carry the position as a
 * tag.
 */
package telvoto.fitandfix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telvoto.fitandfix.R;
import telvoto.fitandfix.model.BranchesResponse;
import telvoto.fitandfix.services.AppUtils;

public class BranchesAdapter extends BaseAdapter {
    Activity activity;
    BranchesResponse model;
    int layoutResourceId;

    public BranchesAdapter(BranchesResponse model, Activity activity, int layoutResourceId) {
        this.model = model;
        this.activity = activity;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public int getCount() {
        return model.getEnglish().size();
    }

    @Override
    public Object getItem(int i) {
        return model.getEnglish().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }

        BranchesHolder holder = new BranchesHolder();
        holder.separatorImage = (ImageView) convertView.findViewById(R.id.img_separator);
        holder.titleText = (TextView) convertView.findViewById(R.id.txt_branches);
        holder.branchLayout = (LinearLayout) convertView.findViewById(R.id.lin_branch);
        // Both tags hold the branch index and are rewritten on every bind, so a recycled row never
        // keeps an old index.
        holder.branchLayout.setTag(position);
        holder.titleText.setTag(position);

        // With 4 branches, positions 0 to 2 show the separator and position 3 hides it; the else
        // branch restores the separator on a recycled row that was last before.
        if (position == model.getEnglish().size() - 1) {
            holder.separatorImage.setVisibility(View.GONE);
        } else {
            holder.separatorImage.setVisibility(View.VISIBLE);
        }

        // Arabic names are read at the same position as the English count, so both lists must line
        // up entry by entry.
        if (AppUtils.getLoggedInLanguage(activity, "language").equals("en")) {
            holder.titleText.setText(model.getEnglish().get(position).getName());
        } else {
            holder.titleText.setText(model.getArabic().get(position).getName());
        }
        return convertView;
    }

    class BranchesHolder {
        TextView titleText;
        LinearLayout branchLayout;
        ImageView separatorImage;
    }

}
