/*
 * Shows a list of TracesBean in express_trace_item rows, setting both texts on every bind because
 * a recycled row still holds the previous step; the adapter reads the caller's list directly, so
 * items added to it appear once the list is notified.
 */
package com.valtavel.wanbaowang.market.express;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;

import java.util.List;

/**
 * The tracking steps of a delivery, one row each: where it was and when.
 */
public class MessListAdapter extends BaseAdapter {
    private Context context;
    private List<ExpressBean.TracesBean> traces;

    public MessListAdapter(Context context, List<ExpressBean.TracesBean> traces) {
        this.context = context;
        this.traces = traces;
    }

    @Override
    public int getCount() {
        return traces.size();
    }

    @Override
    public Object getItem(int position) {
        return traces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With a null root the row's own layout width and height attributes are not applied;
            // the ListView supplies default params.
            convertView = View.inflate(context, R.layout.express_trace_item, null);
        }
        ((TextView) convertView.findViewById(R.id.accept_station)).setText(traces.get(position).AcceptStation);
        ((TextView) convertView.findViewById(R.id.accept_time)).setText(traces.get(position).AcceptTime);
        return convertView;
    }
}
