/*
 * RecyclerView adapter that always shows exactly one row, inflated from the dashboard_failure_post
 * layout with no data bound to it. getItemViewType returns the position, which can only be 0 here
 * because the count is 1. FailurePost's onClick does nothing, so the row does not react to taps.
 */
package com.jallevan.Quantofa.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallevan.Quantofa.Items.Post;
import com.jallevan.Quantofa.R;

public class DashboardFailureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false applies the parent's layout params while
        // still letting RecyclerView attach the view itself.
        View postView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_failure_post, parent, false);
        return new FailurePost(postView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    class FailurePost extends RecyclerView.ViewHolder implements View.OnClickListener{

        public FailurePost (View v) {
            super(v);
        }

        @Override
        public void onClick(View v){
        }
    }

    public interface OnItemClickListener{
        void onItemClick(Post item);
    }
}
