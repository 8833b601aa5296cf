/*
 * Shows a list of articles loaded from baseUrl, with pull-to-refresh and endless scrolling.
 * onCreate runs init, which reads the night-view preference, builds the adapter over
 * arrArticlesGroup, starts the first load and opens an article passed in the launching Intent.
 * Every load result reaches fillArticleToArrayList on the UI thread. There, articles whose id is
 * already in arrArticles are dropped, the rest are queued, and buildArticleGroup wraps each queued
 * article in its own ArticleGroup for the adapter. EndlessScrollListener asks for page currentPage
 * + 1 near the end of the list, and refreshList reloads baseUrl and either puts new articles in
 * front or replaces the list.
 */
package com.quanonia.baomoingaynay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.quanonia.baomoingaynay.R;
import com.quanonia.baomoingaynay.adapter.ListArticleAdapter;
import com.quanonia.baomoingaynay.base.BaseFragment;
import com.quanonia.baomoingaynay.base.BaseLoadData;
import com.quanonia.baomoingaynay.core.Common;
import com.quanonia.baomoingaynay.model.Article;
import com.quanonia.baomoingaynay.model.ArticleGroup;
import com.quanonia.baomoingaynay.model.Config;
import com.quanonia.baomoingaynay.request.LoadListArticle;

import java.util.ArrayList;
import java.util.Collections;

public class ListArticleFragment extends BaseFragment {

    /**
     * Static, so all instances share this counter. init resets it to 0, and onHiddenChanged
     * compares it with Config's timetoshow and resets it once that threshold is reached.
     */
    public static int countArcViewed = 0;
    private ListView  listViewArticle;
    private EndlessScrollListener endlessScrollListener;
    private ListArticleAdapter listViewAdapter;
    private String TAG = "listArticleFragment";
    /**
     * Both the first load in onCreate and the scroll listener built in onCreateView read this, so
     * a new value must be set before onCreate to apply to both.
     */
    public String baseUrl = "http://api.newsreader.example/api/get_popular_arc";
    /**
     * onCreateView sets this as the activity title when the current title differs.
     */
    public String catTitle = "";
    private boolean isNightView = false;
    LoadListArticle loadListArticle;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Every article shown so far; new results are checked against it by id.
     */
    private ArrayList<Article> arrArticles = new ArrayList<>();
    /**
     * Articles waiting to be grouped; buildArticleGroup empties it each time.
     */
    private ArrayList<Article> arrArticlesQueue = new ArrayList<>();
    /**
     * This exact list is passed to the adapter in init, so it is changed in place and
     * notifyDataSetChanged must follow each change.
     */
    private ArrayList<ArticleGroup> arrArticlesGroup = new ArrayList<>();
    /**
     * Last page loaded successfully. A scroll asks for the page after this one, and the count only
     * rises on success, so a failed page is asked for again.
     */
    private int currentPage = 1;
    /**
     * Makes requestInterstitial run only on the first fill of this fragment instance.
     */
    private boolean adsLoaded = false;

    public ListArticleFragment(){

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception from reading preferences, building the adapter or starting the loads
            // ends in restartApp.
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
            restartApp();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_list_article, container, false);

        listViewArticle = (ListView) v.findViewById(R.id.listArticles);
        // The listener keeps the baseUrl it is given here; later changes to baseUrl do not reach
        // it.
        endlessScrollListener = new EndlessScrollListener(baseUrl);
        listViewArticle.setOnScrollListener(endlessScrollListener);
        // The adapter was built in onCreate, which runs before this, so it is never null here.
        listViewArticle.setAdapter(listViewAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.fragment_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        if(!getActivity().getTitle().toString().equals(catTitle)) {
            getActivity().setTitle(catTitle);
        }

        return v;
    }

    // Adding items to the menu bar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        showMenu(menu, "main");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The check only runs when the fragment becomes visible again, not when it is hidden.
        if(!hidden) {
            if (ListArticleFragment.countArcViewed >= Config.getInstance().timetoshow) {
                showLog("show interstitial");
                displayInterstitial();
                ListArticleFragment.countArcViewed = 0;
            }
        }
    }

    /**
     * Toggles night view and re-binds the adapter so that every row is rebuilt. Setting the
     * adapter again resets the scroll position, so the first visible row and its top offset are
     * saved first and restored afterwards. For example, row 12 with top -40 px is put back at -40
     * px.
     */
    public void changeViewMode(){
        try {
            // Save Scroll Position
            int mLastVisiblePos = listViewArticle.getFirstVisiblePosition();
            // Stays 0 when the list has no child views yet.
            int mLastVisibleTop = 0;
            View mLastVisibleView = listViewArticle.getChildAt(0);
            if (mLastVisibleView != null) {
                mLastVisibleTop = mLastVisibleView.getTop();
            }

            isNightView = !isNightView;
            listViewAdapter.isNightView = isNightView;
            listViewArticle.setAdapter(listViewAdapter);

            listViewArticle.setSelectionFromTop(mLastVisiblePos, mLastVisibleTop);

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void init() {
        // Defaults to true when the preference has never been set.
        isNightView = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("setting_is_night_view", true);
        ListArticleFragment.countArcViewed = 0;
        listViewAdapter = new ListArticleAdapter(getActivity().getApplicationContext(), getActivity().getSupportFragmentManager(), R.layout.activity_main, arrArticlesGroup);
        listViewAdapter.isNightView = isNightView;
        // The first load starts before initGcm, so the list fills even while an article from the
        // Intent is opened on top of it.
        populateFirstData();
        initGcm();
    }

    /**
     * Opens one article straight away when the launching Intent carries articleId, thumb, source
     * and title, and articleId passes Common.isNum. The fragment tagged "mainFragment" is hidden,
     * and the article is added over it on the back stack, so Back returns to the list. Any
     * exception, such as a missing Intent, is only logged.
     */
    private void initGcm(){
        try {
            Intent activityIntent = getActivity().getIntent();
            String arcId = activityIntent.getStringExtra("articleId");
            String thumb = activityIntent.getStringExtra("thumb");
            String source = activityIntent.getStringExtra("source");
            String title = activityIntent.getStringExtra("title");
            showLog("arcId=" + arcId);
            if (arcId != null && Common.isNum(arcId)
                    && thumb != null
                    && source != null
                    && title != null) {
                ViewArcFragment viewArcFragment = new ViewArcFragment();
                // The article body is fetched by id; the other extras fill the header fields
                // before that load.
                viewArcFragment.setLoadUrl("http://api.newsreader.example/api/get_noi_dung_tin_new?arcid=" + arcId);
                Article article = new Article();
                article.id = arcId;
                article.thumb = thumb;
                article.source = source;
                article.title = title;
                viewArcFragment.setArticle(article);

                getFragmentManager().beginTransaction()
                    .hide(getFragmentManager().findFragmentByTag("mainFragment"))
                    .add(R.id.content_frame, viewArcFragment, "viewArcFragment")
                    .addToBackStack(null)
                    .commit();
            }
        }
        catch(Exception ex){
            showLog("no extra data");
        }
    }

    /**
     * Requests the next page when the user scrolls within visibleThreshold rows of the end.
     * loading starts as true, so nothing is requested until the first load has grown the item
     * count; a failed page or a page of articles already shown sets it back to false.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {
        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold = 2;
        // The total number of items in the dataset after the last load
        private int previousTotal = 0;
        // True if we are still waiting for the last set of data to load.
        private boolean loading = true;
        private String loadUrl;

        /**
         * The url is the request base; a page parameter is appended to it for each request.
         */
        public EndlessScrollListener(String url) {
            loadUrl = url;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            //load more when reach the bottom
            if (loading) {
                // A growing item count signals that the last request finished and more may be
                // requested.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // Example: with 20 items, 6 visible and the first visible at 12, 20 - 6 = 14 <= 12 +
            // 2, so a load starts. Lists shorter than 5 items never page. Setting loading to true
            // first stops later scroll events from sending the same request twice.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && totalItemCount >= 5) {
                loading = true;

                String s = "";
                // With a query string already present, page joins with &, otherwise with ?; for
                // example, the default baseUrl gives "...get_popular_arc?page=2".
                if(loadUrl.contains("?")){
                    s = loadUrl + "&page=";
                }
                else{
                    s = loadUrl + "?page=";
                }

                try {
                    loadListArticle = new LoadListArticle(TAG, s  + (currentPage + 1), new BaseLoadData.DataDownloadListener() {
                        @Override
                        public void dataDownloadedSuccessfully(Object data) {
                            if(getActivity() == null){
                                showLog("activity is null, no action");
                            }
                            else {
                                currentPage++;

                                final Article[] resultArcs = (Article[]) data;

                                // Add data to UI
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Counts groups, which is one per article, before the new
                                        // page is added.
                                        int oldCount = listViewAdapter.getCount();
                                        fillArticleToArrayList(resultArcs, false);
                                        // A page of articles already shown does not grow the list,
                                        // so the next page may be asked for; an empty page ends it.
                                        loading = resultArcs.length == 0 || listViewAdapter.getCount() > oldCount;
                                    }
                                });
                            }
                        }

                        @Override
                        public void dataDownloadFailed() {
                            // The same page is asked for again on the next scroll.
                            loading = false;
                            try {
                                showToastOnUIThread(getString(R.string.txtCanNotLoadData));
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                    loadListArticle.run();
                }
                catch (Exception ex){
                    // A failure while building or starting the request restarts the app rather
                    // than leaving loading stuck at true.
                    restartApp();
                }

            }
        }

    }
    /**
     * Loads page 1 from baseUrl behind a progress dialog, which is dismissed on both success and
     * failure. No scroll state is touched here; the listener's loading flag clears once this first
     * result grows the item count.
     */
    private void populateFirstData() {
        showProgressDialogOnUIThread("Đang tải dữ liệu");
        loadListArticle = new LoadListArticle(TAG, baseUrl, new BaseLoadData.DataDownloadListener() {
            @Override
            public void dataDownloadedSuccessfully(Object data) {
                if(getActivity() == null){
                    showLog("activity is null, no action");
                }
                else {
                    dismissProgressDialogOnUIThread();
                    final Article[] resultArcs = (Article[]) data;

                    // Add data to UI
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Passing false makes the results go after the existing items.
                            fillArticleToArrayList(resultArcs, false);
                        }
                    });
                }
            }

            @Override
            public void dataDownloadFailed() {
                try {
                    dismissProgressDialogOnUIThread();
                    showToastOnUIThread(getString(R.string.txtCanNotLoadData));
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        loadListArticle.run();
    }

    /**
     * Logs the request only.
     */
    private void requestInterstitial() {
        showLog("Request load interstitial");
    }

    public void displayInterstitial() {
    }

    /**
     * Merges one response into the lists. Duplicates are found by a linear scan of arrArticles for
     * each result, comparing ids with compareTo. Ids repeated inside one response are all kept,
     * because arrArticles only grows after the scan. With isRefresh false, new articles go at the
     * end; with true, they go in front or replace everything.
     */
    private void fillArticleToArrayList(Article[] resultArcs, boolean isRefresh){
        if(!isRefresh) {
            ArrayList<Article> tmp = new ArrayList<>();
            //Check nếu đã tồn tại
            for (Article value : resultArcs) {
                boolean isExist = false;
                for (Article checkvalue : arrArticles) {
                    if (value.id.compareTo(checkvalue.id) == 0) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    tmp.add(value);
                }
            }

            for(Article newarc : tmp) {
                arrArticles.add(newarc);
                arrArticlesQueue.add(newarc);
            }
        }
        else{
            ArrayList<Article> tmp = new ArrayList<>();
            //Check nếu đã tồn tại
            for (Article value : resultArcs) {
                boolean isExist = false;
                for (Article checkvalue : arrArticles) {
                    if (value.id.compareTo(checkvalue.id) == 0) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    tmp.add(value);
                }
            }

            // When all 50 results are new, none overlap the current list, so it is replaced
            // wholesale, scrolled to the top and paged from the start. arrArticlesGroup is the
            // adapter's list, so it is cleared here too.
            if(tmp.size() == 50){
                arrArticles.clear();
                arrArticlesQueue.clear();
                arrArticlesGroup.clear();

                Collections.addAll(arrArticles, resultArcs);
                Collections.addAll(arrArticlesQueue, resultArcs);

                listViewArticle.setSelection(0);
                // The new list pages from page 2 again.
                currentPage = 1;
                endlessScrollListener.previousTotal = 0;
                endlessScrollListener.loading = true;
            }
            else {
                // The new ones go ahead of the older items in response order.
                arrArticles.addAll(0, tmp); //add to front
                // buildArticleGroup() appends, so the groups are built again from arrArticles to
                // show the new ones in front.
                arrArticlesGroup.clear();
                arrArticlesQueue.clear();
                arrArticlesQueue.addAll(arrArticles);
            }

            // A refresh with nothing new reports that there is no newer news; otherwise it reports
            // that the data was updated.
            if(tmp.size() == 0){
                showToast("Chưa có tin mới hơn");
            }
            else {
                showToast("Dữ liệu đã được cập nhật");
            }
        }

        // After an append, only the newly queued articles become groups at the end. After a
        // refresh, the queue holds the whole list and the groups were cleared, so they are all
        // rebuilt in order.
        buildArticleGroup();
        listViewAdapter.notifyDataSetChanged();
        initAds();
    }

    private void initAds(){
        if(!adsLoaded) {
            adsLoaded = true;
            requestInterstitial();
        }
    }


    /**
     * Takes articles from the front of the queue, one per group, until the queue is empty. For
     * example, a queue of 3 adds 3 groups in the same order.
     */
    private void buildArticleGroup(){
        while (arrArticlesQueue.size() >= 1) {
            ArticleGroup articleGroup = new ArticleGroup();
            ArrayList<Article> arcs = new ArrayList<>();
            arcs.add(arrArticlesQueue.get(0));
            arrArticlesQueue.remove(0);

            articleGroup.articles = arcs;
            arrArticlesGroup.add(articleGroup);
        }
    }

    /**
     * Reloads page 1 from baseUrl for pull-to-refresh and merges the result with isRefresh true.
     * The refresh spinner is stopped on the UI thread for both success and failure.
     */
    public void refreshList(){
        try {
            loadListArticle = new LoadListArticle(TAG, baseUrl, new BaseLoadData.DataDownloadListener() {
                @Override
                public void dataDownloadedSuccessfully(Object data) {
                    if(getActivity() == null){
                        showLog("activity is null, no action");
                    }
                    else {
                        final Article[] resultArcs = (Article[]) data;

                        // Add data to UI
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The spinner stops before the merge, so it is gone before the
                                // merge's toast shows.
                                mSwipeRefreshLayout.setRefreshing(false);
                                fillArticleToArrayList(resultArcs, true);
                            }
                        });
                    }
                }

                @Override
                public void dataDownloadFailed() {
                    if(getActivity() == null){
                        showLog("activity is null, no action");
                    }
                    else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        });

                        // The toast goes through showToastOnUIThread because this callback runs
                        // apart from the Runnable above.
                        showToastOnUIThread(getString(R.string.txtCanNotLoadData));
                    }
                }
            });
            loadListArticle.run();
        }
        catch(Exception ex){
            restartApp();
        }
    }



}
