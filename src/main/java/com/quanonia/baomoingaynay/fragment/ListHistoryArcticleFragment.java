/*
 * Lists the articles stored in DbHelper's read history. onCreate sets the title, builds the
 * adapter with a thumbnail size derived from Common.screenWidth, a placeholder and the night-view
 * preference, then fills arrArticles from the database. onCreateView attaches that adapter and a
 * click listener. A tap opens the chosen article in a ViewArcFragment in place of the current
 * content.
 */
package com.quanonia.baomoingaynay.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quanonia.baomoingaynay.R;
import com.quanonia.baomoingaynay.adapter.ListSavedArticleAdapter;
import com.quanonia.baomoingaynay.base.BaseFragment;
import com.quanonia.baomoingaynay.core.Common;
import com.quanonia.baomoingaynay.model.Article;
import com.quanonia.baomoingaynay.sqlite.DbHelper;

import java.util.ArrayList;

public class ListHistoryArcticleFragment extends BaseFragment {

    private ListSavedArticleAdapter listArticlesAdapter;
    private ArrayList<Article> arrArticles = new ArrayList<>();
    Gson gson = new Gson();
    Common common = new Common();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        showMenu(menu, "listHistoryArc");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance is kept across configuration changes, so onCreate does not run again
        // and the loaded list and adapter are reused by the new view.
        setRetainInstance(true);

        View v = inflater.inflate(R.layout.fragment_list_saved_arcticle, container, false);

        ListView listArticles = (ListView) v.findViewById(R.id.listSavedArticles);
        listArticles.setAdapter(listArticlesAdapter);
        listArticles.setOnItemClickListener(new ListViewClickLisenter());

        return listArticles;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("Tin đã đọc");

        // Both sizes derive from the screen width. For example, a screenWidth of 1080 gives
        // floor(257.14) = 257 wide and floor(225.0) = 225 high.
        int customSizeWidth = (int) Math.floor(Common.screenWidth / 4.2);
        int customSizeHeight = (int) Math.floor(Common.screenWidth / 4.8);
        Drawable placeholder = Common.getPlaceHolder(getActivity().getApplicationContext(), false);

        listArticlesAdapter = new ListSavedArticleAdapter(getActivity(), R.layout.activity_main, arrArticles);
        listArticlesAdapter.height = customSizeHeight;
        listArticlesAdapter.width = customSizeWidth;
        listArticlesAdapter.placeholder = placeholder;

        // Unlike the main list, this defaults to false when the preference is unset.
        listArticlesAdapter.isNightView = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("setting_is_night_view", false);

        fillArctileToArrayList();
    }

    /**
     * Copies the read history into arrArticles, cutting each source down to the text before its
     * first "-". For example, "ABC - Sports" becomes "ABC ". A null source, or one that is only
     * dashes, throws inside the split and becomes "".
     */
    private void fillArctileToArrayList(){
        try {
            ArrayList<Article> historyData = DbHelper.getInstance().getReadHistory();
            for(Article value : historyData){
                try{
                    value.source = value.source.split("-")[0];
                } catch (Exception ex){
                    value.source = "";
                }

                arrArticles.add(value);
            }

            listArticlesAdapter.notifyDataSetChanged();
        }
        catch (Exception ex){
            //Loi khong doc duoc du lieu
            showToast(getString(R.string.txtCanNotLoadData));
        }
    }

    public class ListViewClickLisenter implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i indexes arrArticles directly; this works because the adapter was built
            // over that same list.
            ViewArcFragment viewArcFragment = new ViewArcFragment();
            viewArcFragment.setLoadUrl("http://api.newsreader.example/api/get_noi_dung_tin_new?arcid=" + arrArticles.get(i).id);
            viewArcFragment.setArticle(arrArticles.get(i));
            // Hides the save button, since the view is opened from history.
            viewArcFragment.setBtnSaveShow(false);

            // Uses replace instead of hiding this fragment, and adds to the back stack, so Back
            // brings the history list back.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, viewArcFragment, "viewSavedArcFragment")
                    .addToBackStack(null)
                    .commit();
        }
    }



}
