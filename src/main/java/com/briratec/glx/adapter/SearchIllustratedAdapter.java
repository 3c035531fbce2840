/*
 * Backs a ListView of illustrated search results. Each IllustratedModel row shows an icon loaded
 * through the shared ImageLoader, a name and four labelled stats. Tapping a row opens
 * IllustratedDetailsActivity with a detail address built from the model id, then logs a
 * StatService event named by the model name. Views are recycled through a ViewHolder kept as the
 * view's tag. Every bind resets the type label, image, texts, listener and divider, so nothing
 * from an earlier row stays visible.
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
import com.briratec.glx.activity.IllustratedDetailsActivity;
import com.briratec.glx.model.IllustratedModel;
import com.briratec.glx.util.HttpRequestUtil;
import com.briratec.glx.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchIllustratedAdapter extends BaseAdapter {

	private Context context;
	private List<IllustratedModel> list;
	private ImageLoader imageLoader;

	public SearchIllustratedAdapter(Context context, List<IllustratedModel> list) {
		super();
		this.context = context;
		this.list = list;
		// Fetches the library-wide singleton once in the constructor instead of on every row.
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final IllustratedModel model = list.get(position);
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_illustrated, parent, false);
			holder = new ViewHolder();
			holder.mLinearLayoutIllustrated = (LinearLayout) convertView
					.findViewById(R.id.ll_item_illustrated);
			holder.mImageViewHead = (ImageView) convertView
					.findViewById(R.id.iv_item_illustrated_head);
			holder.mTextViewName = (TextView) convertView
					.findViewById(R.id.tv_item_illustrated_name);
			holder.mTextViewType = (TextView) convertView
					.findViewById(R.id.tv_item_illustrated_type);

			holder.mTextViewMaxhp = (TextView) convertView
					.findViewById(R.id.tv_item_illustrated_maxhp);
			holder.mTextViewMaxlv = (TextView) convertView
					.findViewById(R.id.tv_item_illustrated_maxlv);
			holder.mTextViewMaxatk = (TextView) convertView
					.findViewById(R.id.tv_item_illustrated_maxatk);
			holder.mTextViewMaxspd = (TextView) convertView
					.findViewById(R.id.tv_item_illustrated_maxspd);
			holder.mViewLine = convertView
					.findViewById(R.id.view_illustrated_line);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The type label is hidden for every row of this list, recycled ones included.
		holder.mTextViewType.setVisibility(View.GONE);
		// Rebinding on each call points a recycled ImageView at this row's icon URL.
		imageLoader.displayImage(model.getIcon(), holder.mImageViewHead,
				Utils.displayImageOptions(R.drawable.ic_logo_normal, 0));
		holder.mTextViewName.setText(model.getName());
		// Each stat view gets a fixed label followed by a model value. The four views receive
		// maxhp, maxatk, maxmf and maxreply in that order, so read these getters, not the view
		// field names, to know which value a view shows.
		holder.mTextViewMaxhp.setText("血量" + model.getMaxhp());
		holder.mTextViewMaxlv.setText("物理" + model.getMaxatk());
		holder.mTextViewMaxatk.setText("魔法" + model.getMaxmf());
		holder.mTextViewMaxspd.setText("回复" + model.getMaxreply());

		holder.mLinearLayoutIllustrated.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						IllustratedDetailsActivity.class);
				intent.putExtra(IllustratedDetailsActivity.DETAIL_URL,
						HttpRequestUtil.ILLUSTRATED_DETAILS_URL+model.getId());
				context.startActivity(intent);
				// The event is logged after startActivity returns, with the model name as its
				// label and a count of 1.
				StatService.onEvent(context,"illustrated_glx_id", model.getName(), 1);
			}
		});
		// Hides the divider only under the last row; e.g. with 3 items, position 2 gives 2 + 1 ==
		// 3. Other rows set it visible again, since a recycled view may come from a former last
		// row.
		if((position + 1) == getCount()){
			holder.mViewLine.setVisibility(View.GONE);
		}else{
			holder.mViewLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class ViewHolder {
		LinearLayout mLinearLayoutIllustrated;
		ImageView mImageViewHead;
		TextView mTextViewName;
		TextView mTextViewMaxhp;
		TextView mTextViewMaxlv;
		TextView mTextViewMaxatk;
		TextView mTextViewMaxspd;
		TextView mTextViewType;
		View mViewLine;
	}
}
