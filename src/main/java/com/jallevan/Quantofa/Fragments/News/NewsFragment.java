/*
 * Lists news fetched page by page from a JSON service, with infinite scroll, pull-to-refresh and a
 * category filter in the toolbar. Tapping an item opens NewsDetailFragment. Fields shared across
 * the calls keep the loaded items, the next page, the total page count, the expected news count
 * and the request URL. These are read and written by the fetchNews callbacks, the scroll listener
 * and the filter dialog. init() resets that state and must run before each fresh fetchNews.
 * fetchCategories runs on its own, and when it finishes it invalidates the menu so that
 * onCreateOptionsMenu can show the filter item.
 */
package com.jallevan.Quantofa.Fragments.News;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Interfaces.Settings;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.Libraries.Support;
import com.jallevan.Quantofa.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewsFragment extends Fragment
{
    // UI Vars
    protected ProgressBar newsLoader;
    protected ListView newsListView;
    protected NewsAdapter newsAdapter;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Footer row shown while more pages remain. It is added by initNewsListView and by the
     * adapter's notifyDataSetChanged, and removed by init and fetchNews before each re-add.
     */
    protected View loadMore;

    // Permette di evitare chiamate multiple durante uno scroll del list view
    protected Boolean pendingRequest;

    // Gestione pull more
    protected Boolean pullingMore;

    // Gestione news
    protected JSONArray news;

    // Gestione categorie
    protected ArrayList<String> categoriesList;

    // Gestione filtri
    protected Boolean isFiltered;
    protected Boolean isCategorySelected;

    // Gestione paginazione
    protected int totalPages; // Pagine totali n. news
    /**
     * The next page to request, starting at 1. It moves forward only after a successful response
     * that has a following page.
     */
    protected int currentPage; // Pagina corrente
    /**
     * How many news items exist in total. The scroll listener stops fetching once news.length()
     * reaches it. Unfiltered, it comes from "count_total" on the first page; filtered, it comes
     * from the chosen category's "post_count".
     */
    protected int newsCount; // Numero totale n. news

    // Gestione http request
    protected JSONArray categories;
    /**
     * Unfiltered, this embeds the page number. Filtered, it is the category URL, and the page is
     * carried only by the request parameter.
     */
    protected String url; // Indirizzo richiesta news

    private AdView mAdView;

    // Google Analytics
    private Tracker mTracker;

    // Metodo di base
    public static NewsFragment newInstance(String param1, String param2)
    {
        NewsFragment fragment = new NewsFragment();
        return fragment;
    }

    // Costruttore
    public NewsFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Google Analytics
        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        mTracker = application.getDefaultTracker();

        // Gestione ToolBar
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        // Sets the activity title each time the view is created.
        MainActivity.mainActivity.setTitle("News dal mondo dei dilettanti");

        // AdMob
        mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Preparazione UI
        newsLoader = (ProgressBar) view.findViewById(R.id.newsFragmentLoader);
        newsListView = (ListView) view.findViewById(R.id.newsFragmentListView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.newsFragmentSwipeRefreshLayout);

        // Inflated with no parent, so it can be added as a ListView footer.
        loadMore = MainActivity.mainActivity.getLayoutInflater().inflate(R.layout.swipe_load_more, null);

        // Inizializzazione variabili
        categoriesList = new ArrayList<>();

        // Impostazione UI
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4285f4"));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A refresh resets paging and the filter, then reloads page 1. Categories are not
                // fetched again.
                init();
                fetchNews();
            }
        });

        // init must come first because it sets url and currentPage, which fetchNews reads. The two
        // requests run asynchronously and may complete in either order.
        init();
        fetchCategories();
        fetchNews();

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        mTracker.setScreenName("News");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Inizializzazione/reinizializzazione variabili e UI
    private void init()
    {
        pendingRequest = false;
        // -1 means no page has been received yet. fetchNews then replaces the news array instead
        // of merging, and reads "pages" and "count_total".
        totalPages = -1;
        currentPage = 1;
        newsCount = 0;
        isFiltered = false;
        isCategorySelected = false;
        // With currentPage 1, this yields newsURL + "?count=20&page=1".
        url = Settings.newsURL + "?count=20&page=" + currentPage;
        // Removes any footer left from the previous list.
        newsListView.removeFooterView(loadMore);
    }

    // Richiesta categorie
    public void fetchCategories()
    {
        // Preparazione richiesta
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(Settings.newsCategoriesURL, null, new Support.JsonResponseHandler()
        {
            // Se corretta
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                // A JSONException part-way through leaves a partial list and skips
                // invalidateOptionsMenu, so the filter item stays as it was.
                try
                {
                    // Reset valori
                    categoriesList = new ArrayList<>();
                    // Index 0 of categoriesList is the "all news" entry added below. List index n
                    // therefore maps to categories entry n-1 in the filter dialog.
                    categories = new JSONArray();

                    // Recupero info
                    categories = response.getJSONArray("categories");

                    // Inizializzazione lista categorie
                    categoriesList.add("Tutte le news");

                    // Inserisci categorie nella lista
                    for (int i = 0; i < categories.length(); i++)
                    {
                        // Only each category's "title" goes in the dialog list. Its id and
                        // post_count are read back from categories when one is selected.
                        categoriesList.add(categories.getJSONObject(i).getString("title"));
                    }

                    // Aggiorna i filtri nella ToolBar
                    MainActivity.mainActivity.invalidateOptionsMenu();
                }
                catch (JSONException e) {}
            }

            // Se errore
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                // Reset UI
                newsLoader.setVisibility(View.GONE);
            }
        });
    }

    // Richiesta news
    public void fetchNews()
    {
        // Creazione richiesta e preparazione parametri
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();

        // The page is always sent as a parameter. For unfiltered requests it duplicates the page
        // already in the URL.
        requestParams.put("page", this.currentPage);

        client.get(url, requestParams, new Support.JsonResponseHandler()
        {
            // Se corretta
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                // Nascondi loader
                newsLoader.setVisibility(View.GONE);

                try
                {
                    // Se è la prima volta
                    if (totalPages == -1)
                    {
                        // The first page replaces the stored news. Later pages are appended
                        // through Support.mergeJSONArray.
                        news = response.getJSONArray("posts");
                    }
                    else
                    {
                        news = Support.mergeJSONArray(news, response.getJSONArray("posts"));
                    }

                    // Controllare se ci sono news
                    if (news.length() > 0)
                    {
                        // While this response is processed, the flag blocks scroll-triggered
                        // requests. It is cleared after the try block.
                        pendingRequest = true;

                        // Se è la prima volta
                        if (totalPages == -1)
                        {
                            // The page count and total are read only from the first response.
                            // Filtered lists keep the newsCount set in the filter dialog.
                            totalPages = response.getInt("pages");

                            // Se non devi filtrare preleviamo l'ammontare delle news
                            if (!isFiltered)
                            {
                                newsCount = response.getInt("count_total");
                            }
                        }

                        // Remove Load More button
                        newsListView.removeFooterView(loadMore);

                        // Controllo se ci sono altre news
                        if ((currentPage + 1) <= totalPages)
                        {
                            // The first page builds a new adapter, which adds the footer. Later
                            // pages call notifyDataSetChanged, which the adapter overrides to
                            // re-add the footer. For example, with 3 pages: page 1 builds the
                            // adapter and currentPage becomes 2; page 2 notifies and it becomes 3;
                            // page 3 fails the (3+1) <= 3 test, so currentPage is not advanced and
                            // the footer stays removed.
                            if (currentPage == 1)
                            {
                                initNewsListView();
                            }
                            else
                            {
                                newsAdapter.notifyDataSetChanged();

                                // Se è in fase di refresh
                                if (swipeRefreshLayout.isRefreshing())
                                {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }
                            // The page advances only on success, so a failed request will ask for
                            // the same page again.
                            currentPage++;
                            // A category keeps its URL; its page travels as the "page" parameter.
                            if (!isFiltered)
                            {
                                // After page 1 succeeds, for example, this becomes newsURL +
                                // "?count=20&page=2".
                                url = Settings.newsURL + "?count=20&page=" + currentPage;
                            }
                        }
                        // A list that fits on one page is shown without the load-more footer
                        else if (currentPage == 1)
                        {
                            // A single-page result builds the list. The footer that
                            // initNewsListView adds is then removed, since there is nothing more
                            // to load.
                            initNewsListView();
                            newsListView.removeFooterView(loadMore);
                        }
                    }
                }
                catch (JSONException e) {}

                // Runs even after a JSONException, so scrolling can trigger a new request.
                pendingRequest = false;
            }

            // Su failure
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                // Reset UI
                newsLoader.setVisibility(View.GONE);
                // Stops the pull-to-refresh spinner, which would otherwise keep spinning. Clearing
                // the flag allows another scroll-triggered attempt.
                swipeRefreshLayout.setRefreshing(false);
                pendingRequest = false;
            }
        });
    }

    // Inizializza adapter
    public void initNewsListView()
    {
        // Mostra lista news
        newsListView.setVisibility(View.VISIBLE);

        // Load More
        newsListView.addFooterView(loadMore);

        // Imposta List View
        newsAdapter = new NewsAdapter(MainActivity.mainActivity);
        // A new adapter is made on each first page. It reads the news field live, so later merges
        // show up without being replaced.
        newsListView.setAdapter(newsAdapter);

        // Se è in fase di refresh
        if (swipeRefreshLayout.isRefreshing())
        {
            swipeRefreshLayout.setRefreshing(false);
        }

        // Focus listView
        newsListView.setSelectionAfterHeaderView();
        newsListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // totalItemCount includes the footer. For example, with first visible 16, 5
                // visible rows and a total of 21 (20 news plus the footer), lastInScreen is 21 and
                // a fetch starts, provided fewer than newsCount items are loaded.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                if ((lastInScreen == totalItemCount) && !pendingRequest && news.length() < newsCount)
                {
                    // Set before the call because onScroll fires repeatedly while the list rests
                    // at the bottom; the response handlers clear it.
                    pendingRequest = true;
                    fetchNews();
                }
            }
        });
    }

    // Applicare i filtri
    public void showNewsFilters()
    {
        // Does nothing until fetchCategories has filled the list. The menu item is hidden until
        // then anyway.
        if (!categoriesList.isEmpty())
        {
            // Dialog filtri
            MaterialDialog categoryDialog = new MaterialDialog.Builder(MainActivity.mainActivity)
                    .title("Filtra News")
                    .items(categoriesList.toArray(new String[categoriesList.size()]))
                    .negativeColor(Color.parseColor("#278DFF"))
                    .negativeText(android.R.string.cancel)
                    .itemsCallback(new MaterialDialog.ListCallback()
                    {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
                        {
                            try
                            {
                                // Reset UI e variabili
                                init();

                                // Entry 0 is "all news". init has already restored the unfiltered
                                // URL for page 1.
                                if (which == 0)
                                {
                                    isFiltered = false;

                                    newsListView.setVisibility(View.GONE);
                                    newsLoader.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    isFiltered = true;
                                    // The dialog index is offset by the "all news" entry. For
                                    // example, which 2 reads categories[1], taking its post_count
                                    // as the total and its id for the URL.
                                    newsCount = categories.getJSONObject(which - 1).getInt("post_count");
                                    url = Settings.newsFilteredByCategory + categories.getJSONObject(which - 1).getString("id");

                                    newsListView.setVisibility(View.GONE);
                                    newsLoader.setVisibility(View.VISIBLE);
                                }

                                // init has set totalPages to -1, so this response replaces the
                                // list rather than merging into it.
                                fetchNews();
                            }
                            catch (JSONException jsonException)
                            {
                                // A malformed category is printed and no fetch is made. The list
                                // stays hidden behind the visible loader.
                                jsonException.printStackTrace();
                            }
                        }

                    }).show();
        }
    }

    // Creazione opzioni ToolBar (Action Bar)
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflate the actionbar items
        inflater.inflate(R.menu.news_menu, menu);

        // Se non ci sono categorie disabilita filtri
        if (categoriesList.isEmpty())
        {
            // The filter item appears only after fetchCategories fills the list and invalidates
            // the menu, which rebuilds it here.
            menu.findItem(R.id.menuNewsFilter).setVisible(false);
        }
        else
        {
            menu.findItem(R.id.menuNewsFilter).setVisible(true);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    // Click item ToolBar (Action Bar)
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the filter item is handled here. Other ids go to the superclass.
        switch (item.getItemId())
        {
            case R.id.menuNewsFilter:
                showNewsFilters();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Execute News View
    public void displayNews(int position)
    {
        try
        {
            // Adapter positions map directly onto the news array, because getCount returns
            // news.length().
            JSONObject content = news.getJSONObject(position);

            // News Obj
            String imageUrl = "";

            // getString throws when the key is missing, which lands in the empty catch so no
            // detail opens. A non-empty value is then read as an object holding large.url.
            if ((content.getString("thumbnail_images") != null) && !(content.getString("thumbnail_images").isEmpty()))
            {
                imageUrl = content.getJSONObject("thumbnail_images").getJSONObject("large").getString("url");
            }

            // Preparazione Bundle
            Bundle arguments = new Bundle();

            // Html.fromHtml strips markup, so the detail screen gets plain text.
            arguments.putString("title", Html.fromHtml(content.getString("title")).toString());
            // Keeps the first ten characters, which is the date part of a value shaped like
            // YYYY-MM-DD hh:mm:ss.
            arguments.putString("date", content.getString("date").substring(0, 10));
            // Html.fromHtml puts U+FFFC where embedded images were. These are turned into spaces
            // and the ends are trimmed.
            arguments.putString("content", Html.fromHtml(content.getString("content")).toString().replace('\uFFFC', ' ').trim());
            arguments.putString("image", imageUrl);

            // Caricare Fragment
            Fragment newsDetail = new NewsDetailFragment();
            newsDetail.setArguments(arguments);
            // The bundle keys match exactly what NewsDetailFragment reads.
            MainActivity.mainActivity.loadFragment(newsDetail, true);
        }
        catch (JSONException jsonException)
        {

        }
    }

    // Adapter class
    class NewsAdapter extends BaseAdapter
    {
        LayoutInflater layoutInflater;

        public NewsAdapter(Context context)
        {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            // Reads the shared array live, so merged pages change the count after
            // notifyDataSetChanged.
            return news.length();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        // Pull more refresh - aggiungo footer
        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
            // Each refresh re-adds the footer. fetchNews removes it just before calling this, so
            // it is not stacked.
            newsListView.addFooterView(loadMore);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;

            // Rows are recycled. The ViewHolder stored in the tag saves repeating the findViewById
            // lookups.
            if (convertView == null)
            {
                convertView = layoutInflater.inflate(R.layout.news_object, null);
                viewHolder = new ViewHolder();

                // Recupero componenti UI
                viewHolder.txtNewsObjectTitle = (TextView) convertView.findViewById(R.id.txtNewsObjectTitle);
                viewHolder.txtNewsObjectDate = (TextView) convertView.findViewById(R.id.txtNewsObjectDate);
                viewHolder.newsObjectFeaturedImage = (ImageView) convertView.findViewById(R.id.newsObjectFeaturedImage);
                viewHolder.txtNewsObjectContent = (TextView) convertView.findViewById(R.id.txtNewsObjectContent);
                viewHolder.btnNewsObjectMore = (AppCompatButton) convertView.findViewById(R.id.btnNewsObjectMore);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try
            {
                JSONObject content = news.getJSONObject(position);

                // News Obj
                viewHolder.txtNewsObjectTitle.setText(Html.fromHtml(content.getString("title")));
                viewHolder.txtNewsObjectDate.setText(content.getString("date").substring(0, 10));
                viewHolder.txtNewsObjectContent.setText(Html.fromHtml(content.getString("content")));

                // Feature Image
                if ((content.getString("thumbnail_images") != null) && !(content.getString("thumbnail_images").isEmpty()))
                {
                    // In vintage mode no image is loaded, and the content gets up to 20 lines
                    // instead.
                    if(!Support.needsVintageMode())
                    {
                        Glide.with(MainActivity.mainActivity)
                                .load(Uri.encode(content.getJSONObject("thumbnail_images").getJSONObject("large").getString("url"), ":/"))
                                .placeholder(R.drawable.picasso_placeholder)
                                .fitCenter()
                                .centerCrop()
                                .into(viewHolder.newsObjectFeaturedImage);
                        // A recycled row may have been hidden for an item without an image, so
                        // visibility is set again here.
                        viewHolder.newsObjectFeaturedImage.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        viewHolder.txtNewsObjectContent.setMaxLines(20);
                    }
                }
                else
                {
                    viewHolder.newsObjectFeaturedImage.setVisibility(View.GONE);
                }

                // Listener apri evento
                viewHolder.btnNewsObjectMore.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The position captured when the row is bound identifies which item opens.
                        displayNews(position);
                    }
                });
            }
            catch (JSONException jsonException)
            {

            }
            return convertView;
        }

        /**
         * Caches one row's views, and is stored in that row's tag.
         */
        class ViewHolder
        {
            TextView txtNewsObjectTitle;
            TextView txtNewsObjectDate;
            ImageView newsObjectFeaturedImage;
            TextView txtNewsObjectContent;
            AppCompatButton btnNewsObjectMore;
        }
    }
}
