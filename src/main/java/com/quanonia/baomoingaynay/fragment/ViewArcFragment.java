/*
 * Shows one article: its HTML is split into alternating text and image views inside viewArcParent,
 * followed by related articles, with save, share and day/night switching. onCreateView reads night
 * mode, applies colors and calls viewOnline. That method renders article.content if present, or
 * downloads it from loadUrl and caches the result in article.content, so later re-renders need no
 * fetch. Callers set article and loadUrl before the view is created. Each render also collects the
 * loaded image sources for the full-screen viewer and records the article in read history.
 */
package com.quanonia.baomoingaynay.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.quanonia.baomoingaynay.ImageViewActivity;
import com.quanonia.baomoingaynay.R;
import com.quanonia.baomoingaynay.base.BaseFragment;
import com.quanonia.baomoingaynay.base.BaseLoadData;
import com.quanonia.baomoingaynay.core.AccentRemover;
import com.quanonia.baomoingaynay.core.Common;
import com.quanonia.baomoingaynay.custom.ContentImageView;
import com.quanonia.baomoingaynay.custom.ContentTextView;
import com.quanonia.baomoingaynay.model.Article;
import com.quanonia.baomoingaynay.request.LoadListArticle;
import com.quanonia.baomoingaynay.request.LoadStringFromUrl;
import com.quanonia.baomoingaynay.sqlite.DbHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class ViewArcFragment extends BaseFragment {

	private Article article;
	public void setArticle(Article article) { this.article = article; }
	public Article getArticle(){ return this.article; }
	private String loadUrl;
	private TextView webViewArticle;
	/**
	 * Rebuilt on each render and filled as images finish loading, so the viewer only receives
	 * images that have already loaded.
	 */
	private ArrayList<String> arrayImageView;
	public void setLoadUrl(String loadUrl) { this.loadUrl = loadUrl; }
	View v;
	private boolean isBtnSaveShow = true;
	public void setBtnSaveShow(boolean isBtnSaveShow) {
		this.isBtnSaveShow = isBtnSaveShow;
	}

	private boolean isNightView = false;
	public ViewArcFragment(){ /* Empty constructor function is required */}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_view_arc, container, false);
		// Unlike the saved list, night view defaults to true here when the setting is absent.
		isNightView = PreferenceManager.getDefaultSharedPreferences(getActivity()
				   .getApplicationContext()).getBoolean("setting_is_night_view", true);
		webViewArticle = (TextView) v.findViewById(R.id.webViewArticle);
		// Colors are applied before loading so the "loading" text already uses the right color.
		setViewMode(isNightView);		
		viewOnline();
		return v;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();	
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if(isBtnSaveShow == true)
			showMenu(menu,"viewArc");
		else
			showMenu(menu,"viewSavedArcFragment");
	}
	
	/**
	 * Shows a loading text, then renders cached content or starts a download.
	 */
	private void viewOnline(){
		
		webViewArticle.setText(getString(R.string.txtDataLoading));
		
		// If reading article throws, for example because no article was set, the app is restarted
		// and nothing is loaded.
		try {
			if(article.content != null){
				renderView(article.content);
				return;
			}
		} catch (Exception e1) {
			restartApp();
			return;
		}
		
		LoadStringFromUrl loadStringFromUrl = 
				new LoadStringFromUrl("viewArcFragment" ,loadUrl, new BaseLoadData.DataDownloadListener() {
			 	@Override
				public void dataDownloadedSuccessfully(final Object data) {
			 		// The download can finish after the fragment is detached; with no activity
			 		// there is nothing to update. Views are then touched only through
			 		// runOnUiThread.
			 		if(getActivity() == null) {
			 			return;
			 		}
			 		getActivity().runOnUiThread(new Runnable() {
			 			@Override
						public void run() {		
			 				String html = (String)data;
			 				// A null response is replaced by the "cannot load" text, which is
			 				// cached in article.content and rendered like a body.
			 				if(html == null) html = getString(R.string.txtCanNotLoadData);
			 				article.content = html;
			 				renderView(html);
			 			}
			 		});
			 		
			 	}	 	
			 	@Override
			 	public void dataDownloadFailed() {
			 		if(getActivity() == null) {
			 			return;
			 		}
			 		getActivity().runOnUiThread(new Runnable() {
			 			@Override
			 			public void run() {
			 				webViewArticle.setText(getString(R.string.txtCanNotLoadData));
			 			}
			 		});	
			 	}	 	
		});
		loadStringFromUrl.run();
	}
	
	public void renderView(String html){
		try {
			arrayImageView = new ArrayList<String>();
			ArrayList<Object> res = new ArrayList<Object>();

			final Spanned in = Html.fromHtml(html);		
			// getSpans gives no order guarantee, so spans are sorted by start offset; if sorting
			// throws, the unsorted array is used.
			Object[] spans = in.getSpans(0, Integer.MAX_VALUE, Object.class);
			Object[] spansToSort = null;
			try {
				spansToSort = spans.clone();
				Arrays.sort(spansToSort, new Comparator<Object>() {
					@Override
					public int compare(Object object1, Object object2) {
						return in.getSpanStart(object1)
								- in.getSpanStart(object2);
					}
				});
				spans = spansToSort;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Offset just past the previous image. Non-image spans such as bold or links stay
			// inside the text pieces.
			int lastImageSpanPosition = 0;
			for (int i = 0; i < spans.length; i++) {
				Object span = spans[i];
				if (span instanceof ImageSpan) {
					int spanStart = in.getSpanStart(span);

					// Add text from start to the span
					res.add(new SpannableStringBuilder((in.subSequence(
							lastImageSpanPosition, spanStart))));

					// Add the ImageSpan
					ImageSpan imageSpan = ((ImageSpan) span);
					String imageUrl = imageSpan.getSource();

					if (imageUrl != null && ! imageUrl.startsWith("http"))
						imageUrl = "http:" + imageUrl;

					// An image with no source is dropped, but its range is still skipped by the
					// offset update.
					if (imageUrl != null)
						res.add(new ImageSpan(null, imageUrl));

					// Update for next iteration
					lastImageSpanPosition = in.getSpanEnd(span);
				}
			}
			// Add remaining text
			res.add(new SpannableStringBuilder((in.subSequence(
					lastImageSpanPosition, in.length()))));
			
			LinearLayout viewArcParent = (LinearLayout) v.findViewById(R.id.viewArcParent);			
			// Clearing first makes a re-render replace the content instead of appending a second
			// copy.
			viewArcParent.removeAllViews();
			
			for (final Object object : res) {
				View viewContent;
				if (object instanceof ImageSpan) {
					final ContentImageView networkImageView = new ContentImageView(getActivity());
					
					networkImageView.setOnClickListener(new View.OnClickListener() {
				        public void onClick(View v) {
				        	// Opens the viewer at this image, together with the list of images
				        	// loaded so far.
				        	openImageViewActivity(getActivity(),((ImageSpan) object).getSource());
				        }
				    });
					
					networkImageView.setAdjustViewBounds(true);					
					
					Picasso.with(getActivity().getApplicationContext())
					.load(Uri.parse(((ImageSpan)object).getSource()))
					.into(networkImageView, new com.squareup.picasso.Callback() {

						@Override
						public void onError() {
						}

						@Override
						public void onSuccess() {
							// Hide tiny images, remember the rest for the image viewer
							if(networkImageView.getDrawable().getIntrinsicWidth() < 100){
								networkImageView.setVisibility(View.GONE);
							}else{
								String imgSource = ((ImageSpan)object).getSource();
								if(arrayImageView.indexOf(imgSource) < 0)
								arrayImageView.add(imgSource);
							}
						}
							
				    	});					
					
					viewContent = networkImageView;
				}else{	
					ContentTextView textView = new ContentTextView(getActivity());
					final int textSize = PreferenceManager.getDefaultSharedPreferences(getActivity())
														  .getInt("setting_textsize", 20);
					// Any saved size of 20 or less, including the default 20, shows as 18; larger
					// values are used as they are, so 24 stays 24.
					textView.setTextSize(textSize <= 20 ? 18 : textSize);
					textView.setText((CharSequence) object);	
					try {
						textView.setTextColor(!isNightView ? getResources().getColor(R.color.black) 
								: getResources().getColor(R.color.white_smoke));
					} catch (Exception e) {
						// Gray is used if reading either theme color throws.
						textView.setTextColor(getResources().getColor(R.color.gray));
					}
					viewContent = textView;
				}
				
				viewArcParent.addView(viewContent);
			}
			// Related articles are fetched again on every render and appended after the content.
			getRelatedArcs(viewArcParent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sits outside the try, so history is saved even when rendering fails, and again on each
		// re-render.
		DbHelper.getInstance().saveReadHistory(article);
		
	}
	
	/**
	 * Downloads the related list for article.id. On success it appends a heading and one card per
	 * article on the UI thread; on failure nothing is added.
	 */
	private void getRelatedArcs(final ViewGroup parentView) {
		try {
			LoadListArticle loadListArticle = new LoadListArticle("viewArcFragment" ,
					"http://api.newsapp.example/api/get_related_arc?arcid=" + article.id
			, 	new BaseLoadData.DataDownloadListener() {
				@Override
				public void dataDownloadedSuccessfully(Object data) {
					if(getActivity() == null){
						showLog("activity is null, no action");
						return;
					}
					final Article[] resultArcs = (Article[]) data;
					
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								TextView tvRelated = new TextView(getActivity().getApplicationContext());
								tvRelated.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
								tvRelated.setTextColor(isNightView ? 
										getResources().getColor(R.color.white_smoke)
											: getResources().getColor(R.color.black)
										);
								tvRelated.setText(getString(R.string.txt_related));
								parentView.addView(tvRelated);
								
								LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());	
								for(final Article a : resultArcs) {
									
									LinearLayout layoutRelatedArc;
									
									if(isNightView){
										layoutRelatedArc = (LinearLayout)inflater
												.inflate(R.layout.my_grid_night, null,false);
									}else{
										layoutRelatedArc = (LinearLayout)inflater
												.inflate(R.layout.my_grid, null,false);
									}
										
									TextView tvTitle = (TextView) layoutRelatedArc.findViewById(R.id.title);
									TextView tvSource = (TextView) layoutRelatedArc.findViewById(R.id.source);
									ImageView imageviewThumb = (ImageView) layoutRelatedArc.findViewById(R.id.imageviewThumb);
									
									tvTitle.setText(a.title);
									// Keeps only the part of the source before the first "-", as
									// the saved list does.
									if(a.source != null) a.source = a.source.split("-")[0];
									tvSource.setText(a.source);
									
									// Without a thumbnail URL the card keeps whatever image its
									// layout provides.
									if(a.thumb != null) {
										Picasso.with(getActivity().getApplicationContext()).load(a.thumb)
										.resize(Common.placeHolderWidth, Common.placeHolderHeight)
										.placeholder(Common.getPlaceHolder(getActivity().getApplicationContext(),
												isNightView))
										.into(imageviewThumb); 
									}
				
									layoutRelatedArc.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ViewArcFragment viewArcFragment = new ViewArcFragment();
											viewArcFragment.setLoadUrl("http://api.newsapp.example/api/get_noi_dung_tin_new?arcid=" + a.id);
											viewArcFragment.setArticle(a);
								    		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								    		// hide the main list and show the related article on top
								    		fragmentManager.beginTransaction()
								    				.hide(fragmentManager.findFragmentByTag("mainFragment"))
								    				.add(R.id.content_frame, viewArcFragment,"viewArcFragment")
								    				.addToBackStack(null)
								    				.commit();
								    		ListArticleFragment.countArcViewed ++;
										}
									});
									parentView.addView(layoutRelatedArc);
								}	
							} catch (Exception e) {
								e.printStackTrace();
							}				
						}				
					});					
				}
				@Override
				public void dataDownloadFailed() {
										
				}			
			});
			loadListArticle.run();		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the stored JSON array, appends the current article unless one with an equal id is
	 * present, and writes the whole array back. For example, stored [A,B] plus B stays [A,B],
	 * while plus C becomes [A,B,C].
	 */
	public void savearc(){
		String olddata_json = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("savedArc", null);
		ArrayList<Article> newlist_saved_arcs = new ArrayList<Article>();
		
		if(olddata_json != null){
			Article[] old_saved_article = 
					Common.getGsonInstance().fromJson(olddata_json, Article[].class);
			Collections.addAll(newlist_saved_arcs, old_saved_article);
		}
		
		boolean tmp_found = false;
		for(Article value : newlist_saved_arcs) {
			if(value.id.compareTo(article.id) == 0){
				tmp_found = true;
				break;
			}
		}
		// A null stored value leaves the list empty, so the first save stores a one-item array.
		if(tmp_found == false) newlist_saved_arcs.add(article);

		String json = Common.getGsonInstance().toJson(newlist_saved_arcs);	
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
							.putString("savedArc", json)
							.commit();
		showToast("Đã lưu tin");
	}
	/**
	 * The shared link is the title with accents removed and slugged, then "-" and the id. Any
	 * exception is only printed.
	 */
	public void shareArc(){
		try {
			ShareDialog shareDialog = new ShareDialog(this);
			ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(article.title)
						.setContentUrl(Uri.parse("http://news-site.example/bai-viet/" 
					+ Common.toSlug(AccentRemover.removeAccent(article.title)) + "-" + article.id))
						.build();			
			shareDialog.show(linkContent);		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void openImageViewActivity(Context context,String startLink) {
		   Intent intent = new Intent(context, ImageViewActivity.class);
		   intent.putStringArrayListExtra("imagelist", arrayImageView);
		   intent.putExtra("startlink", startLink); 
		   startActivity(intent);
		}
	
	/**
	 * Any exception, such as v not yet inflated, is swallowed and colors stay unchanged.
	 */
	private void setViewMode(boolean _isNightView){
		try {
			LinearLayout viewArcParent = (LinearLayout) v.findViewById(R.id.viewArcParent);
			if(_isNightView){
				viewArcParent.setBackgroundColor(getResources().getColor(R.color.main_layout_bg_night));
				webViewArticle.setTextColor(getResources().getColor(R.color.white));
			}else{
				viewArcParent.setBackgroundColor(getResources().getColor(R.color.white));
				webViewArticle.setTextColor(getResources().getColor(R.color.black));
			}
				
		} catch (Exception e) {
			
		}			
	}
	
	/**
	 * Only flips the in-memory mode; the preference is not written. Re-rendering from cached
	 * content applies the new text colors, while before content loads only the background and
	 * loading text change.
	 */
	public void changeViewMode() {
		isNightView = !isNightView;
		setViewMode(isNightView);
		if(article.content != null)
			renderView(article.content);
	}
}
