/*
 * Backs a grid of media tiles built from a JSON array string. The constructor parses each entry
 * into an Item holding title, cover URL, type label, type colour, array position and the whole
 * JSON object. getView binds one Item to a recycled or newly inflated tile and attaches the shared
 * click listener, putting the position in the tile's id and the entry's JSON in its tag, where the
 * listener can read them from the clicked view.
 */
package com.solralia.firstapp;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MyGridAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    public final List<Item> gridItems = new ArrayList<>();
    private GlobalActivity.MyClickListener myListener;
    private String globalUrlMediaImages;

    public MyGridAdapter(Context context, String itemList, String urlMediaImages, GlobalActivity.MyClickListener listener) {
        mContext = context;
        globalUrlMediaImages = urlMediaImages;
        myListener = listener;
        mInflater = LayoutInflater.from(context);

        JSONArray jsonItemsArray;
        JSONObject entry;
        try {
            // A bad entry ends the loop: items parsed before it stay, later ones are dropped, and
            // a string that is not a JSON array leaves the grid empty.
            jsonItemsArray = new JSONArray(itemList);
            for (int i = 0; i < jsonItemsArray.length(); i++) {
                entry = jsonItemsArray.getJSONObject(i);
                // media_id must hold a decimal integer, or Integer.parseInt throws
                // NumberFormatException, which the JSONException catch below does not stop.
                int mediaId = Integer.parseInt(entry.getString("media_id"));
                String media_title = entry.getString("media_title");
                String media_cover = entry.getString("media_cover");
                String media_type_name = entry.getString("media_type_name");
                String media_type_color = entry.getString("media_type_color");

                gridItems.add(new Item(media_title, media_cover, media_type_name, media_type_color, i, entry));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return gridItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Equals position for every item, because items are added in array order and parsing stops
        // at the first failure rather than skipping it.
        return gridItems.get(position).index;
    }

    @Override
    public Object getItem(int position) {
        return gridItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A new tile stores its four child views as tags keyed by their own ids, so a recycled
        // tile is rebound without findViewById.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.grid_item, parent, false);
            view.setTag(R.id.picture, view.findViewById(R.id.picture));
            view.setTag(R.id.text, view.findViewById(R.id.text));
            view.setTag(R.id.adapterItem, view.findViewById(R.id.adapterItem));
            view.setTag(R.id.mediaType, view.findViewById(R.id.mediaType));
        } else {
            view = convertView;
        }

        SimpleDraweeView picture = (SimpleDraweeView) view.getTag(R.id.picture);
        TextView nameView = (TextView) view.getTag(R.id.text);
        FrameLayout adapterItem = (FrameLayout) view.getTag(R.id.adapterItem);
        TextView mediaTypeView = (TextView) view.getTag(R.id.mediaType);

        Item item = (Item) getItem(position);
        Uri muri = Uri.parse(item.coverUrl);
        picture.setImageURI(muri);
        nameView.setText(item.name);
        // The clicked FrameLayout carries the array position as its id and the full JSONObject as
        // its tag, the two values myListener can read back.
        adapterItem.setId(item.index);
        adapterItem.setTag(item.fullData);
        adapterItem.setOnClickListener(myListener);

        mediaTypeView.setText(item.mediaType);
        // media_type_color is stored without the leading '#', so "FF0000" becomes "#FF0000".
        // Color.parseColor throws IllegalArgumentException when the result is not six or eight hex
        // digits after the '#'.
        mediaTypeView.setBackgroundColor(Color.parseColor("#"+item.mediaCol));

        return view;
    }

    //Data Tag structure
    public static class Item {
        public final String name;
        public final String coverUrl;
        public final String mediaType;
        public final String mediaCol;
        public final int index;
        public final JSONObject fullData;

        Item(String name, String coverUrl, String mediaType, String mediaCol, int index, JSONObject fullData) {
            this.name = name;
            this.coverUrl = coverUrl;
            this.mediaType = mediaType;
            this.mediaCol = mediaCol;
            this.index = index;
            this.fullData = fullData;
        }
    }

}
