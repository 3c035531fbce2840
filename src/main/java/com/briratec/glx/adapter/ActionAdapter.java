/*
 * Feeds a ListView with activity rows built from StrategyModel items, plus one ad row built from
 * the first GameModel in ADlist. getCount reserves the extra slot. getItem, getItemViewType and
 * getView all apply the same placement rule: the ad sits at position 5 once there are at least six
 * rows, and otherwise at the last position. getView inflates or reuses one of two layouts through
 * holder tags. It then binds either the ad image and its download click, or a strategy title, date
 * text and details click.
 */
package com.briratec.glx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.briratec.glx.R;
import com.briratec.glx.activity.ActionDetailsActivity;
import com.briratec.glx.activity.SettingActivity;
import com.briratec.glx.constant;
import com.briratec.glx.download.DownloadConfig;
import com.briratec.glx.download.DownloadData;
import com.briratec.glx.download.DownloadHelper;
import com.briratec.glx.model.GameModel;
import com.briratec.glx.model.StrategyModel;
import com.briratec.glx.util.DateUtil;
import com.briratec.glx.util.HttpRequestUtil;
import com.briratec.glx.util.PreferencesUtil;
import com.briratec.glx.util.Utils;
import com.briratec.glx.view.ScaleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * @Title: ActionAdapter
 * @Package com.briratec.glx.adapter
 * @Description: 活动 adapter
 */
public class ActionAdapter extends BaseAdapter {

	/**
	 * Strategy rows, held as the caller's list reference; null yields zero rows.
	 */
	private List<StrategyModel> list;
	/**
	 * Only element 0 is ever read, as the ad row.
	 */
	private List<GameModel> ADlist;
	private Context context;
	private ImageLoader imageLoader;
	private LayoutInflater mLayoutInflater;
	/**
	 * Type values must lie in 0..TYPE_COUNT-1, because ListView uses them to pick the
	 * recycled-view pool for a row.
	 */
	private final int TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;
	/**
	 * Overwritten on every getView call and only read inside that same call.
	 */
	private int currentType;

	public ActionAdapter(Context context, List<StrategyModel> list,
			List<GameModel> ADlist) {
		this.context = context;
		this.list = list;
		this.ADlist = ADlist;
		imageLoader = ImageLoader.getInstance();
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The ad slot is counted even when ADlist is null or empty, so an empty strategy list still
	 * gives 1 row.
	 */
	@Override
	public int getCount() {
		// list.size()+1来容纳广告条目
		return list == null ? 0 : list.size() + 1;
	}

	/**
	 * Example with 3 strategies: count is 4, positions 0-2 map to list.get(position) and position
	 * 3 maps to ADlist.get(0). With 10 strategies: count is 11, position 5 is the ad, position 7
	 * maps to list.get(6) and position 2 maps to list.get(2). A null or empty list returns null.
	 */
	@Override
	public Object getItem(int position) {
		// 广告条目位于第6项，不足6项时位于末尾
		return list == null || list.size() == 0 ? null : getCount() < 6
				&& position < getCount() - 1 ? list.get(position) : getCount() < 6
				&& position == getCount() - 1 ? ADlist.get(0) : getCount() >= 6
				&& position > 5 ? list.get(position - 1)
				: getCount() >= 6 && position == 5 ? ADlist.get(0)
						: list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// 返回布局的类型总数
		return TYPE_COUNT;
	}

	/**
	 * Marks the same slot getItem treats as the ad (last row below 6 rows, position 5 otherwise)
	 * as FIRST_TYPE. Every other row is OTHERS_TYPE.
	 */
	@Override
	public int getItemViewType(int position) {
		// 返回选项位置的布局类型
		return (getCount() < 6 && position == getCount() - 1) ? FIRST_TYPE
				: (getCount() >= 6 && position == 5) ? FIRST_TYPE : OTHERS_TYPE ;
	}

	/**
	 * Cached views of the ad row, stored as the row view's tag so a reused view skips
	 * findViewById.
	 */
	public class FirstViewHolder {
		ScaleImageView mImageViewAD;
		View firstViewLine;
	}

	/**
	 * Cached views of a strategy row, stored as the row view's tag.
	 */
	public class OthersViewHolder {
		LinearLayout mLinearLayoutInformation;
		ImageView mImageViewNew;
		TextView mTextViewDate;
		TextView mTextViewTime;
		TextView mTextViewContent;
		View viewLine;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View firstItemView = null;
		View othersItemView = null;
		FirstViewHolder firstViewHolder = null;
		OthersViewHolder othersViewHolder = null;
		currentType = getItemViewType(position);
		System.out.println("type=" + currentType);
		if (currentType == FIRST_TYPE) {
			firstItemView = convertView;
			if (firstItemView == null) {
				// 加载广告图条目view
				System.out.println("firstItemView==null");
				firstItemView = mLayoutInflater.inflate(
						R.layout.firstitem_action, null);
				firstViewHolder = new FirstViewHolder();
				firstViewHolder.mImageViewAD = (ScaleImageView) firstItemView
						.findViewById(R.id.iv_firstItem_information);
				firstViewHolder.firstViewLine = firstItemView
						.findViewById(R.id.view_firstItem_line);
				firstItemView.setTag(firstViewHolder);
			} else {
				System.out.println("firstItemView!=null ");
				System.out.println("111 getClass="
						+ firstItemView.getTag().getClass().toString());
				firstViewHolder = (FirstViewHolder) firstItemView.getTag();
			}
			// When there is no ad or no image view, the ad row is returned inflated but unbound.
			if (ADlist != null && ADlist.size() != 0
					&& firstViewHolder.mImageViewAD != null) {
				System.out.println("text--first");
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				// Screen width in pixels, captured for the load callback so the banner spans the
				// full width.
				final int width = dm.widthPixels;
				final GameModel gameModel = ADlist.get(0);
				imageLoader.displayImage(gameModel.getImg(),
						firstViewHolder.mImageViewAD,
						Utils.displayImageOption(ImageScaleType.EXACTLY),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								ScaleImageView siv = (ScaleImageView) view;
								float bitmapWidth = loadedImage.getWidth();
								float bitmapHeight = loadedImage.getHeight();
								// Height keeps the bitmap's aspect ratio at screen width. Example:
								// a 720x240 bitmap gives scale 3.0, and on a 1080-pixel-wide
								// screen the height becomes 360.
								float scale = bitmapWidth / bitmapHeight;
								System.out.println("" + scale);
								int height = (int) (width / scale);
								siv.setImageWidth(width);
								siv.setImageHeight(height);
								siv.setImageBitmap(loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
				// The listener is replaced on every bind, so a reused view always acts on the
				// current ad.
				firstItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						System.out.println("====== click firstItem ======");
						final String uuid = PreferencesUtil.getUUID();
						final String pid = PreferencesUtil.getChannel();
						final String gameid = gameModel.getId();
						final String url = gameModel.getUrl();
						final String version_name = gameModel.getVersionName();
						final String version_code = PreferencesUtil
								.getVersion(context);
						final String method = constant.click;
						// Sends a click log for the ad before any download decision.
						HttpRequestUtil.sendDownloadLog(uuid, pid, gameid, url,
								version_name, version_code, method);
						DownloadData downloadData = DownloadHelper
								.initDownloadData(gameModel, DownloadConfig.DOWNLOAD_GAME);
						Intent intent = new Intent(context,
								SettingActivity.class);
						// A download starts only when there is neither a finished file nor an
						// active downloader for this path, so repeated clicks do not start
						// duplicates.
						if (DownloadHelper.getDownloadFinishFile(downloadData) == null
								&& DownloadHelper
										.getFileDownloader(downloadData
												.getDownloadPath()) == null) {
							// 广告尚未下载且未在下载时开始下载
							Log.d("adDownload", "addownload was started");
							DownloadHelper.startDownload(context, downloadData);
						}
						// SettingActivity opens on every click, whether or not a download was
						// started.
						context.startActivity(intent);
					}
				});
			}
			return firstItemView;
		} else {
			othersItemView = convertView;
			if (othersItemView == null) {
				// 加载资讯条目view
				System.out.println("othersItemView==null");
				othersItemView = mLayoutInflater.inflate(
						R.layout.item_strategy, null);
				othersViewHolder = new OthersViewHolder();
				othersViewHolder.mLinearLayoutInformation = (LinearLayout) othersItemView
						.findViewById(R.id.ll_item_strategy);
				othersViewHolder.mImageViewNew = (ImageView) othersItemView
						.findViewById(R.id.iv_item_strategy_new);
				othersViewHolder.mTextViewDate = (TextView) othersItemView
						.findViewById(R.id.tv_item_strategy_date);
				othersViewHolder.mTextViewTime = (TextView) othersItemView
						.findViewById(R.id.tv_item_strategy_time);
				othersViewHolder.mTextViewContent = (TextView) othersItemView
						.findViewById(R.id.tv_item_strategy_content);
				othersViewHolder.viewLine = othersItemView
						.findViewById(R.id.view_strategy_line);
				othersItemView.setTag(othersViewHolder);
			} else {
				System.out.println("othersItemView!=null");
				System.out.println("222 getClass="
						+ othersItemView.getTag().getClass().toString());
				othersViewHolder = (OthersViewHolder) othersItemView.getTag();
			}
			if (list != null && list.size() != 0) {
				final StrategyModel model;
				// Skips slot 5, which belongs to the ad. Positions below 5 read the list directly,
				// and positions above 5 read index position-1, matching getItem.
				if(position < 5){
					model = list.get(position);
				}else if(position > 5){
					model = list.get(position -1);
				}else{
					model = null;
				}
				// The "new" badge is always hidden in this adapter.
				othersViewHolder.mImageViewNew.setVisibility(View.GONE);
				othersViewHolder.mTextViewContent.setText(model.getTitle());
				othersViewHolder.mLinearLayoutInformation
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										ActionDetailsActivity.class);
								intent.putExtra(
										ActionDetailsActivity.DETAIL_URL,
										model.getDetail_url());
								context.startActivity(intent);
								StatService.onEvent(context,
										"action_id", model.getTitle(), 1);
							}
						});
				String start_time = model.getStart_time();
				String end_time = model.getEnd_time();
				String create_time = model.getCreate_time();
				// The create time is shown only when both the start and end times are empty. The
				// times are parsed as long numbers, so non-numeric text would throw.
				if (TextUtils.isEmpty(start_time) && TextUtils.isEmpty(end_time)) {
					othersViewHolder.mTextViewDate.setText(DateUtil
							.getStrTime_ymd_hm(create_time));
				}
				if (!TextUtils.isEmpty(start_time)) {
					// 获得间隔时间
					othersViewHolder.mTextViewDate.setText("还有" + DateUtil
							.getIntervalUpdateTimes(Long.parseLong(start_time)) + "开始");
				}
				// Runs after the start-time branch, so when both times are set the end-time text
				// is the one left showing.
				if (!TextUtils.isEmpty(end_time)) {
					// 获得间隔时间
					othersViewHolder.mTextViewDate.setText("还有" + DateUtil
							.getIntervalUpdateTime(Long.parseLong(end_time)) + "结束");
				}
				// Visibility is set both ways because recycled views keep their last state. Only
				// the final row drops its divider.
				if ((position + 1) == getCount()) {
					othersViewHolder.viewLine.setVisibility(View.GONE);
				} else {
					othersViewHolder.viewLine.setVisibility(View.VISIBLE);
				}
			}
			return othersItemView;
		}
	}

}
