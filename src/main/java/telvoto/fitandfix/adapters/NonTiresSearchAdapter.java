/*
 * Shows the categories as rows with an image and a name, using the search result row layout. The
 * count, items and image URL come from the English category list; only the name switches to the
 * Arabic list when the saved language is not "en". The last row swaps its separator for a spacer,
 * and both visibilities are reset on every bind so a recycled row shows the right one.
 */
package telvoto.fitandfix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import telvoto.fitandfix.R;
import telvoto.fitandfix.activities.NonTiresSearchActivity;
import telvoto.fitandfix.model.CategoriesResponse;
import telvoto.fitandfix.services.AppUtils;

/**
 * this is non tires adapter
 */
public class NonTiresSearchAdapter extends BaseAdapter {
    NonTiresSearchActivity activity;
    CategoriesResponse model;
    /**
     * Holds the name of the row last bound; it is reassigned before each use.
     */
    String itemText;

    public NonTiresSearchAdapter(CategoriesResponse model, NonTiresSearchActivity activity) {
        this.model = model;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return model.getEnglishCategories().size();
    }

    @Override
    public Object getItem(int i) {
        return model.getEnglishCategories().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated with no parent, so the root's layout parameters are not resolved
            // against the list.
            convertView = infalInflater.inflate(R.layout.search_result_sublist, null);
        }
        NonTiresHolder holder = new NonTiresHolder();
        holder.searchImage = (ImageView) convertView
                .findViewById(R.id.img_search);
        holder.nameText = (TextView) convertView
                .findViewById(R.id.txt_search);
        holder.separatorImage = (ImageView) convertView
                .findViewById(R.id.img_separator);
        holder.spacer = (Space) convertView
                .findViewById(R.id.sp_result);

        holder.nameText.setTag(position);

        // The image URL is taken from the English category whatever the language; an empty URL
        // skips the Glide load.
        String imageUrl = model.getEnglishCategories().get(position).getImage();
        if (!imageUrl.equals("")) {
            Glide.with(activity).load(imageUrl).into(holder.searchImage);
        }

        // The Arabic name is read at the same position, so the Arabic list needs an entry for each
        // English one.
        if (AppUtils.getLoggedInLanguage(activity, "language").equals("en")) {
            itemText = model.getEnglishCategories().get(position).getName();
        } else {
            itemText = model.getArabicCategories().get(position).getName();
        }

        holder.nameText.setText(itemText);

        // With 5 categories, only position 4 hides the separator and shows the spacer; positions 0
        // to 3 do the reverse.
        if (position == model.getEnglishCategories().size() - 1) {
            holder.separatorImage.setVisibility(View.GONE);
            holder.spacer.setVisibility(View.VISIBLE);
        } else {
            holder.separatorImage.setVisibility(View.VISIBLE);
            holder.spacer.setVisibility(View.GONE);
        }

        return convertView;
    }

    class NonTiresHolder {
        ImageView separatorImage;
        ImageView searchImage;
        TextView nameText;
        Space spacer;
    }

}
