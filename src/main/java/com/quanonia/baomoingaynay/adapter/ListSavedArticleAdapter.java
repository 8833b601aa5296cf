/*
 * Binds saved articles into grid cells showing title, source and thumbnail. The caller must set
 * width, height and placeholder before the grid draws, since every thumbnail load and every
 * missing-image cell reads them. isNightView picks the cell layout only when a cell is first
 * inflated.
 */
package com.quanonia.baomoingaynay.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonia.baomoingaynay.R;
import com.quanonia.baomoingaynay.model.Article;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListSavedArticleAdapter extends ArrayAdapter<Article> {

    public boolean isNightView = false;
    public int width;
    public int height;
    public Drawable placeholder;
    /**
     * Holds the article bound most recently; each getView call overwrites it.
     */
    ArrayList<Article> array;
    Article article;
    private Context context;

    public ListSavedArticleAdapter(Context _context, int resource, ArrayList<Article> _array) {
        super(_context, resource, _array);
        array = _array;
        context = _context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means the root layout parameters from the XML are not
            // applied.
            if (isNightView)
                convertView = LayoutInflater.from(context).inflate(R.layout.my_grid_night, null);
            else
                convertView = LayoutInflater.from(context).inflate(R.layout.my_grid, null);
        }
        article = array.get(position);

        // A null entry skips binding, so a recycled cell keeps the previous article's text and
        // image.
        if (article != null) {
            TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
            TextView tvSource = (TextView) convertView.findViewById(R.id.source);
            tvTitle.setText(article.title);
            tvSource.setText(article.source);

            ImageView imageviewThumb = (ImageView) convertView.findViewById(R.id.imageviewThumb);

            if (article.thumb != null) {
                // The application context is used for Picasso, so the load is not tied to the
                // adapter's context.
                Picasso.with(context.getApplicationContext())
                        .load(article.thumb)
                        .resize(width, height)
                        .placeholder(placeholder)
                        .into(imageviewThumb);
            } else {
                // A recycled cell drops the previous article's image and its pending load.
                Picasso.with(context.getApplicationContext()).cancelRequest(imageviewThumb);
                imageviewThumb.setImageDrawable(placeholder);
            }
        }

        return convertView;
    }
}
