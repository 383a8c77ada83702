package com.jallevan.Quantofa.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevan.Quantofa.Events.Comment.CommentEvent;
import com.jallevan.Quantofa.Items.CommentActionBlock;
import com.jallevan.Quantofa.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Grid of comment categories: each cell shows the block's image and title. A tap on a cell posts a
 * CommentEvent carrying the cell's position, which is the block's index in the caller's list.
 */
public class CommentsGridAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<CommentActionBlock> blocks;

    public CommentsGridAdapter(Context context, List<CommentActionBlock> blocks) {
        layoutInflater = LayoutInflater.from(context);
        this.blocks = blocks;
    }

    @Override
    public int getCount() {
        return blocks.size();
    }

    @Override
    public Object getItem(int position) {
        return blocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.comments_grid_object, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.commentsGridObjectImage);
            holder.title = (TextView) convertView.findViewById(R.id.commentsGridObjectTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.image.setImageResource(blocks.get(position).getImageResource());
        holder.title.setText(blocks.get(position).getTitle());

        // Set again on every bind, because a recycled cell may have shown another position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CommentEvent(position));
            }
        });

        return convertView;
    }

    class ViewHolder {

        ImageView image;
        TextView title;
    }
}
