/*
 * Backs the main ListView of strategies, built like the search adapter on the same item_strategy
 * layout. Each row shows a formatted creation time and a title. A tap opens
 * StrategyDetailsActivity with the model's detail URL and logs a StatService event named by the
 * title. Here the first rows of the list also carry a new mark. Views are recycled through a
 * ViewHolder tag, and every bind resets each visible field.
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
import com.briratec.glx.activity.StrategyDetailsActivity;
import com.briratec.glx.model.StrategyModel;
import com.briratec.glx.util.DateUtil;

import java.util.List;

public class StrategyAdapter extends BaseAdapter {

	private Context context;
	private List<StrategyModel> list;

	public StrategyAdapter(Context context, List<StrategyModel> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return null == list ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final StrategyModel model = list.get(position);
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_strategy, parent, false);
			holder = new ViewHolder();
			holder.mLinearLayoutInformation = (LinearLayout) convertView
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

		holder.mTextViewDate.setText(DateUtil
				.getStrTime_ymd_hm(model.getCreate_time()));

		// 标题
		holder.mTextViewContent.setText(model.getTitle());
		// Set again on every bind so a recycled row opens the model currently at this position.
		holder.mLinearLayoutInformation.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								StrategyDetailsActivity.class);
						intent.putExtra(StrategyDetailsActivity.DETAIL_URL,
								model.getDetail_url());
						context.startActivity(intent);

						StatService.onEvent(context, "strategy_id",
								model.getTitle(), 1);
					}
				});

		// 前三条显示"新"标记
		if (position < 3) {
			// The mark depends only on position, not on any date, so it follows the first three
			// items in whatever order the list holds. Position 3 onward takes the else branch,
			// which also clears a mark left on a recycled row.
			holder.mImageViewNew.setVisibility(View.VISIBLE);
		} else {
			holder.mImageViewNew.setVisibility(View.GONE);
		}

		// With 10 items only position 9 satisfies 9 + 1 == 10 and drops its divider. The else
		// branch restores it on recycled views.
		if((position + 1) == getCount()){
			holder.viewLine.setVisibility(View.GONE);
		}else{
			holder.viewLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class ViewHolder {
		LinearLayout mLinearLayoutInformation;
		ImageView mImageViewNew;
		TextView mTextViewDate;
		TextView mTextViewTime;
		TextView mTextViewContent;
		View viewLine;
	}
}
