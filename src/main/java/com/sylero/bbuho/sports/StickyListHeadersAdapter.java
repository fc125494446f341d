/*
 * Adapter contract for sticky headers: each position gives a header id string and a header view.
 */
package com.sylero.bbuho.sports;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
    String getHeaderId(int position);
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
