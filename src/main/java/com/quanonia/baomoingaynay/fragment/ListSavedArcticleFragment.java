/*
 * Lists the articles saved as a JSON array under the "savedArc" shared preference, lets the user
 * wipe that list, and opens a tapped article in a ViewArcFragment. onCreate builds the adapter
 * around arrArticles and fills that list from preferences before onCreateView binds the adapter to
 * the ListView. The delete dialog, the adapter and the click listener all read or change that same
 * list. Deleting writes null to the preference, clears the list and notifies the adapter, so the
 * screen and the stored data stay in step.
 */
package com.quanonia.baomoingaynay.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

import java.util.ArrayList;

public class ListSavedArcticleFragment extends BaseFragment {
	
	/**
	 * This list is passed to the adapter at construction, so it is changed in place (clear/add)
	 * and each change is followed by notifyDataSetChanged rather than a new list being assigned.
	 */
	private ArrayList<Article> arrArticles = new ArrayList<Article>();
	private ListSavedArticleAdapter listArticlesAdapter;	
	Gson gson = new Gson();
	Common common = new Common();
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		showMenu(menu,"listSavedArc");
	}
	/**
	 * Only the delete item is handled here; every item, including that one, still goes on to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemID = item.getItemId();
		switch(itemID){
			case R.id.btnDeleteSavedArc:
				deleteSavedArc();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Asks for confirmation before deleting. "Yes" removes the stored list and empties the screen.
	 * "No", or cancelling with back since the dialog is cancelable, leaves both untouched.
	 */
	public void deleteSavedArc(){
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setMessage(getString(R.string.txt_delete_confirm));
		alertDialog.setCancelable(true);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.strBtnYes), new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int id) {
		     // Storing null under "savedArc" makes later reads return null, so
		     // fillArctileToArrayList treats the saved list as empty.
		     PreferenceManager.getDefaultSharedPreferences(getActivity())
		     .edit()
		     .putString("savedArc", null)
		     .commit();
		     
		     arrArticles.clear();
		     listArticlesAdapter.notifyDataSetChanged();
		     showToast(getString(R.string.txt_deletedsavedarc));
		   }
		});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.strBtnNo), new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int id) {
		      dialog.dismiss(); 
		   }
		});
		alertDialog.show();
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActivity().setTitle("Tin đã lưu");
		
		// Thumbnail size comes from the screen width. For example, 1080 px gives
		// floor(1080/4.2)=257 wide and floor(1080/4.8)=225 high.
		int width = (int) Math.floor(Common.screenWidth / 4.2);
		int height = (int) Math.floor(Common.screenWidth / 4.8);
		
		Drawable placeholder = Common.getPlaceHolder(getActivity().getApplicationContext(),false);
		
		listArticlesAdapter = new ListSavedArticleAdapter(getActivity(), R.layout.activity_main, arrArticles);
		listArticlesAdapter.height = height;
		listArticlesAdapter.width = width;
		listArticlesAdapter.placeholder = placeholder;		
		// Night view defaults to false here when the setting was never written.
		listArticlesAdapter.isNightView = PreferenceManager.getDefaultSharedPreferences(getActivity()
				   .getApplicationContext()).getBoolean("setting_is_night_view", false);
		
		// Must run after the adapter exists, because filling notifies it.
		fillArctileToArrayList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		// Keeps this fragment instance, and with it the loaded list, across configuration changes.
		setRetainInstance(true);
		
		View v = inflater.inflate(R.layout.fragment_list_saved_arcticle, container, false);
		ListView listArticles = (ListView) v.findViewById(R.id.listSavedArticles);
		listArticles.setAdapter(listArticlesAdapter);
		
		listArticles.setOnItemClickListener(new ListViewClickLisenter());

		return listArticles;
	}
	
	/**
	 * Appends every stored article to arrArticles. If nothing was ever saved or the list was
	 * deleted, the list stays empty.
	 */
	private void fillArctileToArrayList(){
		String olddata_json = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("savedArc", null);
		if(olddata_json != null){
			// Each source keeps only the part before the first "-", so "SiteA-News" shows as
			// "SiteA"; a source with no "-" is kept whole, and a missing one stays missing.
			Article[] resultArcs = gson.fromJson(olddata_json, Article[].class);
			for(Article value : resultArcs) {
				if(value.source != null) {
					String[] tmp = value.source.split("-");
					value.source = tmp[0];
				}
				arrArticles.add(value);
			}
			listArticlesAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Position i indexes arrArticles directly, so the list and the adapter must hold the same
	 * items in the same order.
	 */
	public class ListViewClickLisenter implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i,
				long l) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction trans = fragmentManager.beginTransaction();
			ViewArcFragment viewArcFragment = new ViewArcFragment();
			viewArcFragment.setLoadUrl("http://api.newsapp.example/api/get_noi_dung_tin_new?arcid=" + arrArticles.get(i).id);
			viewArcFragment.setArticle(arrArticles.get(i));
			// Hiding the save button makes ViewArcFragment build its menu for the saved-article
			// case.
			viewArcFragment.setBtnSaveShow(false);
    		// Replaces the visible content and pushes to the back stack, so back returns to this
    		// list.
    		trans.replace(R.id.content_frame, viewArcFragment, "viewSavedArcFragment");
    		trans.addToBackStack(null);
    		trans.commit();
		}
		
	}

}
