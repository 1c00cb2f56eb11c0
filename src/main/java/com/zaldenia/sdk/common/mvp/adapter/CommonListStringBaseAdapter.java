/*
 * A BaseAdapter over a Gson JsonArray. getCount treats a null list as empty, getItem returns the
 * JsonElement at the position, and getItemId is the position itself. Assigning a new list and
 * calling notifyDataSetChanged refreshes the rows.
 */
package com.zaldenia.sdk.common.mvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.gson.JsonArray;

/**
 * List adapter over a JsonArray; subclasses build the rows in getView, and ol handles the clicks
 * of their buttons.
 */
public abstract class CommonListStringBaseAdapter extends BaseAdapter {

    public JsonArray list;

    public LayoutInflater layoutInflater;

    public View.OnClickListener ol;

    public CommonListStringBaseAdapter(Context context, JsonArray list) {
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount this has no null check, because the list view only asks for positions
        // below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
