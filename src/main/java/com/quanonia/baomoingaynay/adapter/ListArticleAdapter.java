/*
 * Fills a list with article groups, showing only the first article of each group as one row.
 * getView inflates a day or night row layout, and renderOneLeft binds that article's title, source
 * and images. A row uses the single-thumbnail section or the three-thumbnail strip, depending on
 * whether all three extra images exist. Every tappable section of a row gets a MyItemClickListener
 * for the same article. On a tap, the listener uses the shared FragmentManager to open the article
 * in a ViewArcFragment over the hidden main fragment, and raises a static view counter.
 */
package com.quanonia.baomoingaynay.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanonia.baomoingaynay.R;
import com.quanonia.baomoingaynay.core.Common;
import com.quanonia.baomoingaynay.fragment.ListArticleFragment;
import com.quanonia.baomoingaynay.fragment.ViewArcFragment;
import com.quanonia.baomoingaynay.model.Article;
import com.quanonia.baomoingaynay.model.ArticleGroup;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListArticleAdapter extends ArrayAdapter<ArticleGroup> {

    public static int NATIVE_FACEBOOK = 1;
    public static int NATIVE_ADMOB = 2;
    /**
     * nativeSource is static, so its value, one of the two constants above, is shared by every
     * instance of this adapter.
     */
    public static int nativeSource = ListArticleAdapter.NATIVE_FACEBOOK;
    private ArrayList<ArticleGroup> array;
    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Read when a row is first inflated and when a placeholder is chosen; a recycled convertView
     * keeps the day or night layout it was created with, so changing this flag alone does not
     * restyle existing rows.
     */
    public boolean isNightView = false;

    public ListArticleAdapter(Context _context, FragmentManager fm, int resource, ArrayList<ArticleGroup> _array) {
        super(_context, resource, _array);
        array = _array;
        context = _context;
        fragmentManager = fm;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleGroup articleGroup = array.get(position);
        // A recycled row is reused as is; inflate passes attachToRoot false because the ListView
        // attaches the returned view itself.
        if (convertView == null) {
            if (isNightView)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_layout_night, parent, false);
            else
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_layout, parent, false);
        }
        render(articleGroup, convertView, position);

        return convertView;
    }

    @Override
    public int getCount() {
        // Reads the same list object passed to super, so the count follows changes made to that
        // list by the caller.
        return array.size();
    }

    private void render(ArticleGroup articleGroup, View view, int position) {
        renderOneLeft(view, articleGroup);
    }

    private void renderOneLeft(View view, ArticleGroup articleGroup) {
        TextView tvTitleOneLeft = (TextView) view.findViewById(R.id.titleLeft);
        TextView tvTitleOneLeftExtra = (TextView) view.findViewById(R.id.titleMiddle);

        TextView tvSourceOneLeft = (TextView) view.findViewById(R.id.sourceLeft);
        TextView tvSourceOneLeftExtra = (TextView) view.findViewById(R.id.sourceLeftExtra);


        ImageView imageviewThumbOneLeft = (ImageView) view.findViewById(R.id.thumbLeft);

        ImageView imageviewThumbExtra2 = (ImageView) view.findViewById(R.id.thumb3Item1);
        ImageView imageviewThumbExtra3 = (ImageView) view.findViewById(R.id.thumb3Item2);
        ImageView imageviewThumbExtra4 = (ImageView) view.findViewById(R.id.thumb3Item3);

        // Each group must hold at least one article: get(0) sits outside the try, so an empty
        // group throws out of getView.
        final Article article = articleGroup.articles.get(0);
        // Any exception below, for example a null view from a missing id, is swallowed, which
        // leaves the rest of that row unbound.
        try {
            LinearLayout linearParent = (LinearLayout) view.findViewById(R.id.parentLeft);
            // Each section gets its own listener, but all of them carry the same article, so
            // tapping anywhere on the row opens that one article.
            linearParent.setOnClickListener(new MyItemClickListener(article));

            LinearLayout linearParent2 = (LinearLayout) view.findViewById(R.id.parentLeft2);
            linearParent2.setOnClickListener(new MyItemClickListener(article));

            LinearLayout linearParentExtraThumb = (LinearLayout) view.findViewById(R.id.parentExtrathumb);
            linearParentExtraThumb.setOnClickListener(new MyItemClickListener(article));


            LinearLayout linearParentExtraThumb2 = (LinearLayout) view.findViewById(R.id.parent3Item1);
            linearParentExtraThumb2.setOnClickListener(new MyItemClickListener(article));

            LinearLayout linearParentExtraThumb3 = (LinearLayout) view.findViewById(R.id.parent3Item2);
            linearParentExtraThumb3.setOnClickListener(new MyItemClickListener(article));

            LinearLayout linearParentExtraThumb4 = (LinearLayout) view.findViewById(R.id.parent3Item3);
            linearParentExtraThumb4.setOnClickListener(new MyItemClickListener(article));


            tvTitleOneLeft.setText(article.title);
            tvTitleOneLeftExtra.setText(article.title);

            tvSourceOneLeft.setText(article.source);
            tvSourceOneLeftExtra.setText(article.source);

            // When there is no thumbnail, the else branch shows the placeholder directly instead
            // of starting a load.
            if (article.thumb != null) {
                Picasso.with(context)
                        .load(article.thumb)
                        .resize(Common.placeHolderWidth, Common.placeHolderHeight)
                        .placeholder(Common.getPlaceHolder(context, isNightView))
                        .into(imageviewThumbOneLeft);
            } else {
                // A recycled row drops the previous article's image and its pending load.
                Picasso.with(context).cancelRequest(imageviewThumbOneLeft);
                imageviewThumbOneLeft.setImageDrawable(Common.getPlaceHolder(context, isNightView));
            }


            // Articles with three extra thumbnails use the thumbnail strip layout instead of the single-image one
            if (article.thumb2 != null && article.thumb3 != null && article.thumb4 != null) {
                linearParent.setVisibility(View.GONE);
                linearParentExtraThumb.setVisibility(View.VISIBLE);

                // centerCrop fills the fixed placeholder size without distorting the image; the
                // two extra loads below repeat this for the second and third strip slots.
                Picasso.with(context)
                        .load(article.thumb2)
                        .centerCrop()
                        .resize(Common.placeHolderWidth, Common.placeHolderHeight)
                        .placeholder(Common.getPlaceHolder(context, isNightView))
                        .into(imageviewThumbExtra2);

                Picasso.with(context)
                        .load(article.thumb3)
                        .centerCrop()
                        .resize(Common.placeHolderWidth, Common.placeHolderHeight)
                        .placeholder(Common.getPlaceHolder(context, isNightView))
                        .into(imageviewThumbExtra3);

                Picasso.with(context)
                        .load(article.thumb4)
                        .centerCrop()
                        .resize(Common.placeHolderWidth, Common.placeHolderHeight)
                        .placeholder(Common.getPlaceHolder(context, isNightView))
                        .into(imageviewThumbExtra4);
            } else {
                linearParent.setVisibility(View.VISIBLE);
                linearParentExtraThumb.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A non-static inner class, so onClick can reach the adapter's fragmentManager.
     */
    class MyItemClickListener implements View.OnClickListener {

        private Article article;

        public MyItemClickListener(Article arc) {
            article = arc;
        }

        @Override
        public void onClick(View v) {
            ViewArcFragment viewArcFragment = new ViewArcFragment();
            // The article id is appended to the query string as its arcid value.
            viewArcFragment.setLoadUrl("http://news-api.example/api/get_noi_dung_tin_new?arcid=" + article.id);
            viewArcFragment.setArticle(article);
            // The main fragment is hidden rather than replaced, so its state survives;
            // addToBackStack(null) makes Back remove the article view and show the main fragment
            // again.
            fragmentManager.beginTransaction()
                    .hide(fragmentManager.findFragmentByTag("mainFragment"))
                    .add(R.id.content_frame, viewArcFragment, "viewArcFragment").addToBackStack(null)
                    .commit();

            // A static counter shared across the app, raised once per tap.
            ListArticleFragment.countArcViewed++;
        }
    }
}
