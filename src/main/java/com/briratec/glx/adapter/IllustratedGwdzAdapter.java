/*
 * Binds IllustratedModel entries to rows of the shared illustrated layout, reusing row views
 * through a ViewHolder tag. Each row shows an icon, the name, hp, level, attack and speed with its
 * unit text removed. Tapping a row opens IllustratedDetailsActivity with a URL built from the
 * model id, then logs an analytics event under its own event id.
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

public class IllustratedGwdzAdapter extends BaseAdapter {
	/**
	 * Held as the caller's reference; null gives zero rows from getCount, while getItem and
	 * getView index it directly.
	 */
	private List<IllustratedModel> list;

	private Context context;

	/**
	 * Shared ImageLoader singleton that loads the row icons.
	 */
	private ImageLoader imageLoader;

	public IllustratedGwdzAdapter(Context context, List<IllustratedModel> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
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
		// The model is read before the view is set up, so an out-of-range position throws here.
		final IllustratedModel model = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with parent and false gives the row its layout params while leaving
			// attachment to the ListView.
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
			// Reuse assumes the tag set when the view was inflated, since this adapter has only
			// one row type.
			holder = (ViewHolder) convertView.getTag();
		}
		// Shows the logo drawable as a placeholder until the icon arrives.
		imageLoader.displayImage(model.getIcon(),
				holder.mImageViewHead, Utils.displayImageOptions(R.drawable.ic_logo_normal, 0));
		String speed = model.getMaxspd();
		// Removes every "km/h" occurrence, so "120km/h" becomes "120" before the label is
		// prefixed.
		String newSpeed = speed.replace("km/h", "");
		holder.mTextViewName.setText(model.getName());
		holder.mTextViewMaxhp.setText("血量" + model.getMaxhp());
		holder.mTextViewMaxlv.setText("等级" + model.getMaxlv());
		holder.mTextViewMaxatk.setText("攻击" + model.getMaxatk());
		holder.mTextViewMaxspd.setText("速度" + newSpeed);
		// Rebinding the listener on every call keeps a recycled row tied to the model now shown in
		// it.
		holder.mLinearLayoutIllustrated
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								IllustratedDetailsActivity.class);
						intent.putExtra(IllustratedDetailsActivity.DETAIL_URL,
								HttpRequestUtil.ILLUSTRATED_DETAILS_URL
										+ model.getId());
						context.startActivity(intent);
						StatService.onEvent(context,
								"illustrated_gwdz_id", model.getName(), 1);
					}
				});
		// Both visibilities are set because recycled rows keep their last state. Only the final
		// row hides its divider line.
		if ((position + 1) == getCount()) {
			holder.mViewLine.setVisibility(View.GONE);
		} else {
			holder.mViewLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Cached row views kept in the row tag. The type view is looked up but not changed by this
	 * adapter.
	 */
	public class ViewHolder {
		LinearLayout mLinearLayoutIllustrated;
		ImageView mImageViewHead;
		TextView mTextViewName;
		TextView mTextViewType;
		TextView mTextViewMaxhp;
		TextView mTextViewMaxlv;
		TextView mTextViewMaxatk;
		TextView mTextViewMaxspd;
		View mViewLine;
	}

}
