/*
 * Shows one rating question per row with a star bar and records each rating the user gives. A user
 * change is written both into the English question object, which getItem and getAnswer return, and
 * into the stored setting "Star" plus the position. On each bind the bar is set from that object's
 * saved rating, or zero when none exists, so ratings survive row recycling.
 */
package telvoto.fitandfix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import telvoto.fitandfix.R;
import telvoto.fitandfix.activities.FeedBackActivity;
import telvoto.fitandfix.model.RatingQuestionsResponse;
import telvoto.fitandfix.services.AppUtils;

/**
 * Feedback Screen adapter
 */
public class FeedbackAdapter extends BaseAdapter {
    FeedBackActivity activity;
    RatingQuestionsResponse model;
    /**
     * Holds the question text of the row last bound; it is reassigned before each use.
     */
    String questionText;
    int layoutResourceId;

    public FeedbackAdapter(FeedBackActivity activity, int layoutResourceId, RatingQuestionsResponse model) {
        this.activity = activity;
        this.layoutResourceId = layoutResourceId;
        this.model = model;
    }

    @Override
    public int getCount() {
        return model.getEnglish().size();
    }

    @Override
    public Object getItem(int position) {
        return getAnswer(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }

        FeedbackHolder holder = new FeedbackHolder();
        holder.questionView = (TextView) convertView.findViewById(R.id.txt_question);
        holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rtn_questions);

        holder.questionView.setTag(position);
        holder.ratingBar.setTag(position);

        // A new listener replaces the previous one on every bind, so a recycled bar always writes
        // to the position it currently shows.
        holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The fromUser check ignores the setRating calls made further down while binding,
                // which would otherwise rewrite the saved answers.
                if (fromUser) {
                    getAnswer(position).setRating(String.valueOf(rating));
                    // Stores the star count truncated to a whole number, so 3.5 is stored as "3".
                    AppUtils.setLoggedInString(activity, "Star" + position,
                            String.valueOf((int) rating));
                }
            }
        });

        if (AppUtils.getLoggedInLanguage(activity, "language").equals("en")) {
            questionText = model.getEnglish().get(position).getName();
        } else {
            questionText = model.getArabic().get(position).getName();
        }
        // The rating string was written by String.valueOf(float), such as "4.0" or "3.5", so
        // parseFloat reads it back unchanged.
        if (getAnswer(position).getRating() != null) {
            holder.ratingBar.setRating(Float.parseFloat(getAnswer(position).getRating()));
        } else {
            holder.ratingBar.setRating(0);
        }
        holder.questionView.setText(questionText);

        return convertView;
    }

    class FeedbackHolder {
        TextView questionView;
        RatingBar ratingBar;
    }

    /**
     * Answers are always read from and written to the English list, whatever the display language.
     */
    public RatingQuestionsResponse.RatingQuestion getAnswer(int position) {
        return model.getEnglish().get(position);
    }

}
