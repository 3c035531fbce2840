/*
 * Backs a ListView of strategy search results. Each StrategyModel row shows a formatted creation
 * time and a title. Tapping a row opens StrategyDetailsActivity with that item's detail URL and
 * logs a StatService event named by its title. getView inflates item_strategy only when no
 * recycled view is offered, keeps the looked-up children in a ViewHolder stored as the view's tag,
 * and then rebinds every field.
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

public class SearchAdapter extends BaseAdapter{

	private Context context;
	private List<StrategyModel> list;

	public SearchAdapter(Context context, List<StrategyModel> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so an id refers to whatever item sits at that
		// position now.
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
		// The listener is replaced on every bind so that a recycled row opens the model now at
		// this position, captured in the final local, rather than the model it showed before.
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

		// Rows in this list are never marked new; hiding the mark here also clears it on a
		// recycled row.
		holder.mImageViewNew.setVisibility(View.GONE);

		// Only the last row loses its divider. With 5 items, position 4 gives 4 + 1 == 5 and hides
		// it. Every other position sets it visible again in case the view was recycled from a last
		// row.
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
