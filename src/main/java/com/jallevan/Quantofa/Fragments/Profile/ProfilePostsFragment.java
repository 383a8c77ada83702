package com.jallevan.Quantofa.Fragments.Profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.PostsAdapter;
import com.jallevan.Quantofa.Events.Comment.LikeWasSubmittedEvent;
import com.jallevan.Quantofa.Events.User.UserCommentsWereDownloadedEvent;
import com.jallevan.Quantofa.Fragments.Error.ErrorFragment;
import com.jallevan.Quantofa.Items.Post;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.Libraries.UserNetworkManager;
import com.jallevan.Quantofa.Models.Comment;
import com.jallevan.Quantofa.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProfilePostsFragment extends Fragment {


    private Tracker mTracker;

    private PostsAdapter adapter;
    private List<Post> comments;
    private RecyclerView posts;
    private LinearLayoutManager mLayoutManager;

    //Pagination controllers and runtime variables
    private int totalItemCount;
    private int lastVisibleItem;
    int currentPage = 1;
    private int totalPages = -1;

    private UserNetworkManager userNetworkManager;

    private Boolean isLoadingMore = false;

    //Mi serve solo quando sto visualizzando il profilo di un terzo
    public int userID;
    /**
     * This must be set before onStart and before any scroll, because both unbox it.
     */
    public Boolean profileOwner;

    public static ProfilePostsFragment newInstance() {

        ProfilePostsFragment fragment = new ProfilePostsFragment();

        return fragment;
    }

    public ProfilePostsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Obtain the shared Tracker instance.
        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        mTracker = application.getDefaultTracker();

        //Inizializzo il network con l'utente
        userNetworkManager = new UserNetworkManager(MainActivity.mainActivity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_posts, container, false);

        //RecyclerView dei post
        posts = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes in content do not change the layout size of the RecyclerView
        posts.setHasFixedSize(true);

        // use a linear layout manager for this adapter
        mLayoutManager = new LinearLayoutManager(MainActivity.mainActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        posts.setLayoutManager(mLayoutManager);

        posts.addOnScrollListener(new RecyclerView.OnScrollListener (){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked; dy is zero or negative otherwise.
                if(dy > 0) {
                    totalItemCount = mLayoutManager.getItemCount();
                    lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                    //Since items on viewlist are shown in a 0-index format so subtract 1 from the totalItemCount to maintain the index-based calculation
                    if (!isLoadingMore && lastVisibleItem == (totalItemCount - 1) && currentPage <= totalPages) {
                        isLoadingMore = true;

                        if(!profileOwner) {
                            userNetworkManager.fetchUserComments(userID, currentPage);
                        }
                        else{
                            userNetworkManager.fetchUserComments(PreferencesManager.getInstance().getUser().getId(), currentPage);
                        }
                    }
                }
            }
        });

        return view;
    }

    private List<Post> buildPostsList(List<Comment> comments){

        List<Post> result = new ArrayList<Post>();

        for (int i = 0; i < comments.size(); i++){
            // An actionID of 0 gives type 1 (comment), a positive one gives type 2 (like), and a
            // negative actionID is dropped from the list.
            if(comments.get(i).getActionID() == 0) {
                //E' un commento, lo costruisco in base ai dati
                Post post = new Post();
                post.setPostType(Post.TYPE_FREE_COMMENT);
                post.setPost(comments.get(i));
                result.add(post);
            }
            else if(comments.get(i).getActionID() > 0) {
                //E' un like, ho bisogno di accedere all'azione
                Post post = new Post();
                post.setPostType(Post.TYPE_ACTION);
                post.setPost(comments.get(i));
                result.add(post);
            }
        }

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        // [START screenview_tracking]
        mTracker.setScreenName("Profilo - Commenti");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screenview_tracking]

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // This requests currentPage, which after earlier loads is the next page not yet loaded.
        // profileOwner must be non-null here, since it is unboxed. Until it arrives, scrolling
        // asks for no other page.
        isLoadingMore = true;
        if(!profileOwner){
            //L'utente sta visualizzando il profilo di terzi
            userNetworkManager.fetchUserComments(userID, currentPage);
        }
        else{
            //L'utente sta visualizzando il loro profilo
            userNetworkManager.fetchUserComments(PreferencesManager.getInstance().getUser().getId(), currentPage);
        }

    }

    @Override
    public void onStop() {
        // Events posted while the fragment is stopped are not delivered to it.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onUserCommentsWereDownloadedEvent(UserCommentsWereDownloadedEvent event) {
        if(event.getSuccess()) {
            if (comments == null) {
                comments = new ArrayList<Post>();
            }

            //I comments li dobbiamo castare a dei POST per capire il tipo
            comments.addAll(buildPostsList(event.getComments()));

            if (posts.getAdapter() == null) {
                adapter = new PostsAdapter(comments, -1L);
                posts.setAdapter(adapter);

                // The last page is recorded only with the first response, when the adapter is
                // created; later pages reuse the adapter and keep this value.
                totalPages = event.getLastPage();
            }

            adapter.notifyDataSetChanged();


            // The page advances only on success. For example, with lastPage 3, loads continue
            // until currentPage reaches 4.
            currentPage++;
            isLoadingMore = false;
        }else{
            //Network Error
            ErrorFragment errorFragment = new ErrorFragment();
            // On a failed download the whole screen is replaced with the error fragment.
            MainActivity.mainActivity.loadFragment(errorFragment, false);
        }
    }

    @Subscribe
    public void onLikeWasSubmittedEvent(LikeWasSubmittedEvent event) {
        if(event.getSuccess()) {
            if (event.getLiked()) {
                // The event position indexes into comments, the list handed to the adapter. The
                // like count is adjusted locally by one, without refetching.
                Post post = comments.get(event.getPosition());
                post.getPost().setLiked(true);
                post.getPost().setNumberLike(post.getPost().getNumberLike() + 1);
                comments.set(event.getPosition(), post);
            } else {
                Post post = comments.get(event.getPosition());
                post.getPost().setLiked(false);
                post.getPost().setNumberLike(post.getPost().getNumberLike() - 1);
                comments.set(event.getPosition(), post);
            }

            adapter.notifyItemChanged(event.getPosition());
        }
        else{
            Toast.makeText(MainActivity.mainActivity, getString(R.string.like_error), Toast.LENGTH_LONG).show();
        }
    }
}
