/*
 * Feeds a grid of calendar days to an AdapterView, one DateInfo per cell. On each render, the
 * listener's isDateSelected decides which cell looks selected, and rendering the selected cell
 * also passes that day's tasks to the listener through updateCalender. Tapping a cell highlights
 * it at once and asks the listener for that day's history through getHistory.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mivalio.R;
import com.mivalio.listener.CalendarListener;
import com.mivalio.models.DateInfo;
import com.mivalio.models.DateItem;
import com.mivalio.models.DateTasks;

import java.util.ArrayList;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter {
    private Context mContext;
    private TextView tvPreviousItem;
    private ArrayList<DateInfo> dateInfoList;
    private Activity mActivity;
    private AlertDialog alertDialog;
    private CalendarListener calenderListener;

    /**
     * The listener must also be the Activity, since the constructor casts it.
     */
    public CalendarAdapter(CalendarListener listener, ArrayList<DateInfo> dateInfoList) {
        this.dateInfoList = dateInfoList;
        this.mActivity = (Activity) listener;
        this.calenderListener = listener;
    }

    @Override
    public int getCount() {
        return dateInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return dateInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        TextView tvDay;
        ImageView imgDot;
        RelativeLayout rlDateItem;
        int position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // The context is refreshed from the parent on every call and is used by render for
        // drawables and colors.
        mContext = parent.getContext();
        // A view is inflated only when no recycled view is given; a recycled view brings its
        // holder back through its tag.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.layout_date_time, parent, false);
            holder.tvDay = view.findViewById(R.id.tvDay);
            holder.imgDot = view.findViewById(R.id.imgDot);
            holder.rlDateItem = view.findViewById(R.id.rlDateItem);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The position is stored in the holder before render, which looks up the DateInfo by it.
        holder.position = position;
        render(holder);
        return view;
    }

    private void render(final ViewHolder holder) {
        final DateInfo dateInfo = dateInfoList.get(holder.position);
        final DateItem dateItem = dateInfo.getDateItem();
        DateTasks dateTasks = dateInfo.getDateTasks();
        // updateCalender runs every time the selected cell is rendered, not once per selection, so
        // each redraw of the grid sends that day's tasks again.
        if (calenderListener.isDateSelected(dateItem)) {
            holder.tvDay.setBackground(ContextCompat.getDrawable(mContext, R.drawable.black_20_color_oval));
            holder.tvDay.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            calenderListener.updateCalender(dateTasks);
            tvPreviousItem = holder.tvDay;
        } else {
            // Unselected cells are reset explicitly, because a recycled view may still carry the
            // selected look.
            holder.tvDay.setBackground(null);
            holder.tvDay.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }

        holder.tvDay.setText(String.format(Locale.getDefault(), "%d", dateItem.getDay()));
        Log.e("date: ", Integer.toString(dateItem.getDay()));

        // The listener is replaced on every render, so it always refers to the DateItem currently
        // shown in this cell. A tap changes only this cell; other cells keep their look until they
        // are rendered again.
        holder.rlDateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.tvDay.setBackground(ContextCompat.getDrawable(mContext, R.drawable.black_20_color_oval));
                holder.tvDay.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                calenderListener.getHistory(dateItem);
            }
        });
    }
}
