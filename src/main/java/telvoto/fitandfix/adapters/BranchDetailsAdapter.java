/*
 * Binds each service of a branch to a row showing an image and a name, taken from the English or
 * Arabic list according to the saved "language" setting. The row count and getItem come from the
 * English list only, so the Arabic list must hold an entry at every position the English list has.
 * getView reuses a recycled row when the list offers one and looks up its two child views again on
 * every call.
 */
package telvoto.fitandfix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import telvoto.fitandfix.R;
import telvoto.fitandfix.activities.BranchesDetailsActivity;
import telvoto.fitandfix.model.BranchServicesResponse;
import telvoto.fitandfix.services.AppUtils;

public class BranchDetailsAdapter extends BaseAdapter {

    BranchesDetailsActivity activity;
    BranchServicesResponse data;
    int layoutResourceId;
    /**
     * Scratch values reassigned on each getView call for the row being bound; nothing in them
     * carries over between calls.
     */
    String imageUrl, branchName;

    public BranchDetailsAdapter(BranchesDetailsActivity activity, int layoutResourceId, BranchServicesResponse data) {
        this.activity = activity;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.getEnglish().size();
    }

    @Override
    public Object getItem(int position) {
        return data.getEnglish().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }

        BranchDetailsHolder holder = new BranchDetailsHolder();
        holder.image = (ImageView) convertView
                .findViewById(R.id.img_available);
        holder.text = (TextView) convertView
                .findViewById(R.id.txt_available);

        // The tag holds the row index; on a recycled row it is rewritten each bind, so it never
        // keeps the index of the row's earlier content.
        holder.text.setTag(position);


        // Any saved language other than "en" selects the Arabic list, so an unexpected value shows
        // Arabic rather than English.
        if (AppUtils.getLoggedInLanguage(activity, "language").equals("en")) {
            imageUrl = data.getEnglish().get(position).getImage();
            branchName = data.getEnglish().get(position).getName();
        } else {
            imageUrl = data.getArabic().get(position).getImage();
            branchName = data.getArabic().get(position).getName();
        }

        // An empty URL skips the image load; a recycled row goes back to the layout's icon.
        if (!imageUrl.equals("")) {
            Glide.with(activity).load(imageUrl).into(holder.image);
        } else {
            Glide.clear(holder.image);
            holder.image.setImageResource(R.drawable.services_menu);
        }
        holder.text.setText(branchName);

        return convertView;
    }

    class BranchDetailsHolder {
        ImageView image;
        TextView text;
    }

}
