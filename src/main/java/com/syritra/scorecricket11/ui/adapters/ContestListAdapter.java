/*
 * Supplies a plain list view with rows for the contests of a ContestList. setContests swaps in the
 * list and triggers a redraw, and the count and items come from that list. Each row is a
 * list_item_contest_1 layout that is inflated once and then returned as it is when recycled.
 */
package com.syritra.scorecricket11.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.responses.Contest;
import com.syritra.scorecricket11.responses.ContestList;

import java.util.List;

public class ContestListAdapter extends BaseAdapter {
    Context _context;
    List<Contest> _contestList;
    View.OnClickListener _listener;

    public ContestListAdapter(Context ctxt, View.OnClickListener listener) {
        _context = ctxt;
        _listener = listener;
    }

    public void
    setContests(ContestList cl) {
        // Keeps the list that getContests returns. Until the first call the adapter reports zero
        // rows and null items.
        _contestList = cl.getContests();
        notifyDataSetChanged();
    }

    @Override
    public int
    getCount() {
        return _contestList != null ? _contestList.size() : 0;
    }

    @Override
    public
    Object getItem(int position) {
        return _contestList != null ? _contestList.get(position) : null;
    }

    @Override
    public
    long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public
    View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(_context);
            convertView = li.inflate(R.layout.list_item_contest_1, parent, false);
        }
        return convertView;
    }
}
