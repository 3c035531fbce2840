/*
 * Lists StrategyModel news items, one row each, reusing row views through a ViewHolder tag. Each
 * row shows the formatted create time and the title, marks the first three positions with a "new"
 * badge and hides the divider on the last row. Tapping a row opens InformationDetailsActivity with
 * the item's detail URL and logs an analytics event.
 */
package com.briratec.glx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.briratec.glx.R;
import com.briratec.glx.activity.InformationDetailsActivity;
import com.briratec.glx.model.StrategyModel;
import com.briratec.glx.util.DateUtil;

import java.util.List;

/**
 * @Title: InformationAdapter
 * @Package com.briratec.glx.adapter
 * @Description: 资讯 adapter
 */
public class InformationAdapter extends BaseAdapter {

	/**
	 * Held as the caller's reference; null gives zero rows, while getItem and getView index it
	 * directly.
	 */
	private List<StrategyModel> list;
	private Context context;

	public InformationAdapter(Context context, List<StrategyModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The model is read first, so a position outside the list throws before any view work.
		final StrategyModel model = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with parent and false applies the row's layout params, while the ListView
			// attaches the view itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_strategy, parent, false);
			holder = new ViewHolder();
			holder.mLinearLayoutStrategy = (LinearLayout) convertView
					.findViewById(R.id.ll_item_strategy);
			holder.mImageViewNew = (ImageView) convertView
					.findViewById(R.id.iv_item_strategy_new);
			holder.mTextViewDate = (TextView) convertView
					.findViewById(R.id.tv_item_strategy_date);
			holder.mTextViewTime = (TextView) convertView
					.findViewById(R.id.tv_item_strategy_time);
			holder.mTextViewContent = (TextView) convertView
					.findViewById(R.id.tv_item_strategy_content);
			holder.viewLine = convertView
					.findViewById(R.id.view_strategy_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the create time is shown here. Start and end times are not used.
		holder.mTextViewDate.setText(DateUtil
				.getStrTime_ymd_hm(model.getCreate_time()));
		holder.mTextViewContent.setText(model.getTitle());
		// A fresh listener per bind keeps a reused row pointing at its current model.
		holder.mLinearLayoutStrategy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						InformationDetailsActivity.class);
				intent.putExtra(InformationDetailsActivity.DETAIL_URL,
						model.getDetail_url());
				context.startActivity(intent);
				StatService.onEvent(context,
						"information_id", model.getTitle(), 1);
			}
		});
		// The badge depends only on position, so positions 0, 1 and 2 always show it whatever the
		// item.
		if (position < 3) {
			holder.mImageViewNew.setVisibility(View.VISIBLE);
		} else {
			holder.mImageViewNew.setVisibility(View.GONE);
		}
		// Visibility is set both ways because recycled views keep their previous state. The last
		// row has no divider.
		if ((position + 1) == getCount()) {
			holder.viewLine.setVisibility(View.GONE);
		} else {
			holder.viewLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Row views cached in the tag. The time view is looked up but never written by this adapter.
	 */
	public class ViewHolder {
		LinearLayout mLinearLayoutStrategy;
		ImageView mImageViewNew;
		TextView mTextViewDate;
		TextView mTextViewTime;
		TextView mTextViewContent;
		View viewLine;
	}

}
