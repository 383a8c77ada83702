/*
 * Fills a ListView with one row for each user in a list. getView inflates the top_rated_object
 * layout only when no recycled view is offered and keeps the child views in a ViewHolder stored as
 * the view's tag. It then fills the avatar through Glide, the username, the comment, like and
 * suggestion counts, a ranking label and a star image from the user at that position. Every field
 * is set on each call, so a recycled row never shows stale data.
 */
package com.jallevan.Quantofa.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Models.User;
import com.jallevan.Quantofa.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/*
Gestore della lista degli utenti con il miglior rating.
 */

public class TopRatedListViewAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Held by reference, not copied; getCount and getView read it directly.
     */
    private List<User> topRated;

    public TopRatedListViewAdapter(Context context, List<User> topRatedList) {
        layoutInflater = LayoutInflater.from(context);
        topRated = topRatedList;
    }

    @Override
    public int getCount() {
        return topRated.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no object for any position; rows read their users straight from topRated by
        // index instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if(convertView==null) {

            // Inflated without a parent only when no view is offered for reuse; the holder is then
            // attached as the tag so a later reuse of this view can find it.
            convertView = layoutInflater.inflate(R.layout.top_rated_object,null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
        }else {
            // A recycled view already carries the holder that was set when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.avatar    = convertView.findViewById(R.id.topRatedObjectAvatar);
        viewHolder.positionRating = convertView.findViewById(R.id.txtPositionRating);
        viewHolder.commentsCount  = convertView.findViewById(R.id.txtComments);
        viewHolder.likesCount     = convertView.findViewById(R.id.txtLikes);
        viewHolder.suggestionsCount = convertView.findViewById(R.id.txtSuggestions);
        viewHolder.positionRanking  = convertView.findViewById(R.id.txtPositionRanking);
        viewHolder.stars = convertView.findViewById(R.id.imageRatingStars);

        Glide.with(MainActivity.mainActivity).load(topRated.get(position).getAvatarURL()).fitCenter().centerCrop().into(viewHolder.avatar);

        viewHolder.positionRating.setText(topRated.get(position).getUsername());
        viewHolder.commentsCount.setText(String.valueOf(topRated.get(position).getNumberComment()));
        viewHolder.likesCount.setText(String.valueOf(topRated.get(position).getNumberLike()));
        viewHolder.suggestionsCount.setText(String.valueOf(topRated.get(position).getNumberSuggestion()));

        //Numero della classifica all'interno della lista.
        if(position<9) {
            // Positions 0 to 8 show their index plus one with a degree sign, so position 4 gives
            // "5°"; from position 9 on the label is "10" at alpha 0, which hides it. Alpha is set
            // in both branches because a recycled view may keep the previous row's value.
            viewHolder.positionRanking.setText(String.valueOf(position+1)+"°");
            viewHolder.positionRanking.setAlpha(1);
        }else {
            viewHolder.positionRanking.setText("10");
            viewHolder.positionRanking.setAlpha(0);
        }

        //Numero di stelle
        switch(topRated.get(position).getNumberStars()) {

            case 0:
                // Star counts 0 to 6 each select the matching drawable; any other value, such as 7
                // or -1, falls to the default and shows stars_0.
                viewHolder.stars.setImageResource(R.drawable.stars_0);
                break;

            case 1:
                viewHolder.stars.setImageResource(R.drawable.stars_1);
                break;

            case 2:
                viewHolder.stars.setImageResource(R.drawable.stars_2);
                break;

            case 3:
                viewHolder.stars.setImageResource(R.drawable.stars_3);
                break;

            case 4:
                viewHolder.stars.setImageResource(R.drawable.stars_4);
                break;

            case 5:
                viewHolder.stars.setImageResource(R.drawable.stars_5);
                break;

            case 6:
                viewHolder.stars.setImageResource(R.drawable.stars_6);
                break;

            default:
                viewHolder.stars.setImageResource(R.drawable.stars_0);
                break;

        }

        return convertView;
    }

    /**
     * Caches the row's child views; one instance lives in each row view's tag.
     */
    class ViewHolder {

        CircleImageView avatar;
        TextView positionRating;
        TextView commentsCount;
        TextView likesCount;
        TextView suggestionsCount;
        TextView positionRanking;
        ImageView stars;
    }

}
