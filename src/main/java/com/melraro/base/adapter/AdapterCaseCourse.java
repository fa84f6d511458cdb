/*
 * Lists case-course records, each row showing a created time, a category name and a divider whose
 * color follows the row position, plus a hidden detail area that is filled on demand. Tapping a
 * row's detail toggle while the area is hidden saves that row's holder in vhCache and asks the
 * hosting ActivityCaseDetail to fetch the record by id. The activity is then expected to pass the
 * result to upData, which opens the cached row and builds one child view per detail entry. Entries
 * with audio share one UtilsRecordPlay player, and TextViewPlaying tracks the label that currently
 * shows the pause icon.
 */
package com.melraro.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevex.base.interfaces.InterfacesRecordPlay;
import com.melnevex.base.utils.UtilsRecordPlay;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityCaseDetail;
import com.melraro.base.application.Const;
import com.melraro.base.model.CaseRecordInfo;
import com.melraro.base.model.RecordOfCase;
import com.melraro.base.ui.adapter.BaAdapter;
import com.melraro.base.utils.ScreenUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.UtilsDialog;

import java.util.ArrayList;
import java.util.List;

public class AdapterCaseCourse extends BaAdapter<RecordOfCase>
{
	private static final String TAG = "AdapterCaseCourse";
	/**
	 * Holder of the row whose detail toggle was last tapped while closed; upData fills only this
	 * row, so a later tap replaces any earlier pending row.
	 */
	private ViewHolder vhCache;
	private Context mContext;
	/** * 自带的dialog包含waiting和confirm */
	private UtilsDialog utilsDialog;
	/**
	 * Bounds are set once in the constructor because setCompoundDrawables, used on the audio
	 * labels, needs drawables whose bounds are already set.
	 */
	private Drawable drawablePlay, drawablePause;
	private UtilsRecordPlay utilsRecordPlay;
	/**
	 * Audio label switched to the pause icon when playback starts; it goes back to the play icon
	 * when playback stops, completes or fails, or when another label starts playing.
	 */
	private TextView TextViewPlaying;
	/**
	 * These four fields are copied from the current CaseRecordInfo on each loop pass in
	 * bindDetailViewData, and showItemTextContent and showItemImgList read them instead of taking
	 * parameters, so they must be assigned before those helpers run.
	 */
	String text = null;
	ArrayList<String> imgUrls = null;
	private String audioUrl = null;
	String audioDuration;

	public AdapterCaseCourse(Context con)
	{
		super(con);
		this.mContext = con;
		utilsDialog = new UtilsDialog(con);
		drawablePlay = con.getResources().getDrawable(R.drawable.play);
		drawablePlay.setBounds(0, 0, drawablePlay.getMinimumWidth(), drawablePlay.getMinimumHeight());
		drawablePause = con.getResources().getDrawable(R.drawable.pause);
		drawablePause.setBounds(0, 0, drawablePause.getMinimumWidth(), drawablePause.getMinimumHeight());
		// Field initializers run before the constructor body, so interfacesRecordPlay already
		// holds the callback object when it is passed to the player here.
		utilsRecordPlay = new UtilsRecordPlay(con, interfacesRecordPlay);
	}

	@Override
	public void setData(ArrayList<RecordOfCase> dataList)
	{
		super.setData(dataList);
	}

	@Override
	public int getCount()
	{
		// Null data gives an empty list instead of a failure.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh;

		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.bingchen_list_item, null);
			vh = new ViewHolder();
			vh.divider_text = (TextView) convertView.findViewById(R.id.divider_text);
			vh.chakan_detail = convertView.findViewById(R.id.chakan_detail);
			vh.text1 = (TextView) convertView.findViewById(R.id.text1);
			vh.text2 = (TextView) convertView.findViewById(R.id.text2);
			vh.right_img = (ImageView) convertView.findViewById(R.id.right_img);
			vh.bingcheng_detail_viewgroup = (LinearLayout) convertView.findViewById(R.id.bingcheng_detail_viewgroup);
			convertView.setTag(vh);

		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}

		// Picks the divider color from the 1-based position: even numbers give gray when divisible
		// by 4 and blue otherwise, odd multiples of 3 give orange, and the rest green; positions 0
		// to 5 therefore give green, blue, orange, gray, green, blue.
		if ((position + 1) % 2 == 0)
		{
			if ((position + 1) % 4 == 0)
			{
				vh.divider_text.setBackgroundColor(mContext.getResources().getColor(R.color.list_divider_gray_color));

			}
			else
			{
				vh.divider_text.setBackgroundColor(mContext.getResources().getColor(R.color.list_divider_blue_color));
			}

		}
		else if ((position + 1) % 3 == 0)
		{
			vh.divider_text.setBackgroundColor(mContext.getResources().getColor(R.color.list_divider_orange_color));

		}
		else
		{
			vh.divider_text.setBackgroundColor(mContext.getResources().getColor(R.color.list_divider_green_color));
		}

		bindViewData(position, vh);
		return convertView;
	}

	private void bindViewData(final int position, final AdapterCaseCourse.ViewHolder vh)
	{
		RecordOfCase item = dataList.get(position);
		final String record_id = item.record_id + "";
		String catname = item.catname;
		String created_time = item.created_time;
		vh.text2.setText(catname + "");
		vh.text1.setText(created_time + "");
		/** * 病程详情ViewGroup */
		final LinearLayout bingcheng_detail_viewgroup = vh.bingcheng_detail_viewgroup;
		// Recycled rows may still hold another record's detail views, so every bind clears and
		// hides the detail area and resets the arrow image to closed.
		bingcheng_detail_viewgroup.removeAllViews();
		bingcheng_detail_viewgroup.setVisibility(View.GONE);
		vh.right_img.setImageResource(R.drawable.page_close);

		/**
		 * 查看病程详情
		 */
		vh.chakan_detail.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// An open area closes here at once; a closed one is not opened here but waits for
				// upData, which runs only after the activity delivers the detail list.
				int visible = bingcheng_detail_viewgroup.getVisibility();
				if (visible == View.VISIBLE)
				{
					bingcheng_detail_viewgroup.setVisibility(View.GONE);
					vh.right_img.setImageResource(R.drawable.page_close);
				}
				else
				{
					// The context is cast to ActivityCaseDetail, so this adapter must be created
					// with that activity as its context.
					vhCache = vh;
					((ActivityCaseDetail) mContext).onClickCaseCourse(record_id);
				}
			}
		});
	}

	/**
	 * A null list is ignored and the row stays closed; vhCache must have been set by a detail tap
	 * first, and any exception raised while opening or binding is caught and dropped, leaving the
	 * row as far as it got.
	 */
	public void upData(List<CaseRecordInfo> caseRecordInfos)
	{

		if (caseRecordInfos != null)
		{

			try
			{

				vhCache.bingcheng_detail_viewgroup.setVisibility(View.VISIBLE);
				vhCache.right_img.setImageResource(R.drawable.page_open);
				bindDetailViewData(vhCache, caseRecordInfos);

			} catch (Exception e)
			{
			}
		}

	}

	/**
	 * 处理病程详情数据
	 * 
	 * @param vh
	 * @param caseRecordInfos
	 */
	public void bindDetailViewData(AdapterCaseCourse.ViewHolder vh, List<CaseRecordInfo> caseRecordInfos)
	{

		// Earlier children are removed so repeated calls for the same row do not stack duplicate
		// entries.
		if (vh.bingcheng_detail_viewgroup.getChildCount() > 0)
		{
			vh.bingcheng_detail_viewgroup.removeAllViews();
		}

		for (int i = 0; i < caseRecordInfos.size(); i++)
		{

			CaseRecordInfo caseRecordInfo = caseRecordInfos.get(i);
			String kind = caseRecordInfo.getKind();
			String fieldname = caseRecordInfo.getFieldname();
			String content = caseRecordInfo.getText();
			text = caseRecordInfo.getText();
			imgUrls = (ArrayList<String>) caseRecordInfo.getPictures();
			audioUrl = caseRecordInfo.getAudio_url();
			audioDuration = caseRecordInfo.getAudio_duration();

			View convertView = null;
			// An entry with an empty or null kind produces no view; for every other kind a view is
			// built only when that kind's content check passes, so entries without content are
			// left out.
			if (!TextUtils.isEmpty(kind))
			{
				/** * kind 为 2 时，既有文本又有图片 */
				if (kind.equals("2"))
				{

					// Kind 2 is shown when there is text or at least one image, and each helper
					// hides its own part of the layout when that part is empty.
					if (StringUtil.checkStr(text) || (imgUrls != null && imgUrls.size() > 0))
					{
						convertView = mInflater.inflate(R.layout.bingchen_detail_img_item, null);
						TextView text1 = (TextView) convertView.findViewById(R.id.text1);
						showItemImgList(convertView);
						showItemTextContent(convertView);
						text1.setText(fieldname + "");
					}
					/** * kind 为 3 时，有文本、图片和录音 */
				}
				else if (kind.equals("3"))
				{

					// Kind 3 is shown when any of text, images or an audio URL is present.
					if (StringUtil.checkStr(text) || (imgUrls != null && imgUrls.size() > 0)
							|| StringUtil.checkStr(audioUrl))
					{
						convertView = mInflater.inflate(R.layout.bingchen_detail_audio_item, null);

						TextView text1 = (TextView) convertView.findViewById(R.id.text1);
						TextView text2 = (TextView) convertView.findViewById(R.id.text2);
						final TextView audio_time_text = (TextView) convertView.findViewById(R.id.audio_time_text);

						showItemTextContent(convertView);

						showItemImgList(convertView);

						text1.setText(fieldname + "");

						// Without an audio URL the duration label is hidden; otherwise it shows
						// the duration followed by two apostrophes, so a duration of "12" shows
						// 录音12''.
						if (!StringUtil.checkStr(audioUrl))
						{
							audio_time_text.setVisibility(View.GONE);
						}
						else
						{
							audio_time_text.setVisibility(View.VISIBLE);

							audio_time_text.setText("录音" + audioDuration + "\'\'");

							// Copied into a final local so the click listener keeps this entry's
							// URL, since the audioUrl field is overwritten on the next loop pass.
							final String audio_url = audioUrl;

							audio_time_text.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{

									boolean isPlaying = utilsRecordPlay.isPlaying();
									String playingAudioUrl = utilsRecordPlay.getAudioUrl();

									// A tap on the label whose URL is now playing stops playback;
									// any other tap restores the previous label's play icon, makes
									// this label current and starts its URL, so at most one label
									// shows pause.
									if (isPlaying && !TextUtils.isEmpty(playingAudioUrl)
											&& playingAudioUrl.equals(audio_url))
									{

										if (TextViewPlaying != null)
										{
											TextViewPlaying.setCompoundDrawables(drawablePlay, null, null, null);
										}

										audio_time_text.setCompoundDrawables(drawablePlay, null, null, null);
										utilsRecordPlay.stopPlay();
									}
									else
									{

										if (TextViewPlaying != null)
										{
											TextViewPlaying.setCompoundDrawables(drawablePlay, null, null, null);
										}

										TextViewPlaying = audio_time_text;

										audio_time_text.setCompoundDrawables(drawablePause, null, null, null);
										utilsRecordPlay.startPlay(audio_url);
									}
								}
							});
						}

					}
					/** * kind 为 4 时，只有文本 */
				}
				else if (kind.equals("4"))
				{

					// Kind 4 needs non-empty text and uses the second text layout, with the field
					// name above the text.
					if (StringUtil.checkStr(text))
					{
						convertView = mInflater.inflate(R.layout.bingchen_detail_text_item2, null);

						TextView tex4 = (TextView) convertView.findViewById(R.id.text1);
						TextView tex5 = (TextView) convertView.findViewById(R.id.text2);
						tex4.setText(fieldname + "");
						if (StringUtil.checkStr(text))
						{
							tex5.setVisibility(View.VISIBLE);
							tex5.setText(text);
						}
						else
						{
							tex5.setVisibility(View.GONE);
						}
					}

				}
				else
				{
					// Any other kind also needs non-empty text and uses the plain text layout.
					if (StringUtil.checkStr(text))
					{

						convertView = mInflater.inflate(R.layout.bingchen_detail_text_item, null);
						TextView text4 = (TextView) convertView.findViewById(R.id.text1);
						TextView text5 = (TextView) convertView.findViewById(R.id.text2);

						text4.setText(fieldname + "");
						if (StringUtil.checkStr(content))
						{
							text5.setVisibility(View.VISIBLE);
							text5.setText(content);
						}
						else if (StringUtil.checkStr(text))
						{
							text5.setVisibility(View.VISIBLE);
							text5.setText(text);
						}
						else
						{
							text5.setVisibility(View.GONE);
						}
					}
				}

				// Views are added in list order, so detail entries appear in the same order as
				// caseRecordInfos.
				if (convertView != null)
				{
					vh.bingcheng_detail_viewgroup.addView(convertView);
				}

			}
		}

	}

	/**
	 * Fills the text2 view of the given entry view from the text field, hiding it when
	 * StringUtil.checkStr rejects the text.
	 */
	private void showItemTextContent(View convertView)
	{

		TextView text2 = (TextView) convertView.findViewById(R.id.text2);

		if (StringUtil.checkStr(text))
		{
			text2.setVisibility(View.VISIBLE);
			text2.setText(text);
		}
		else
		{
			text2.setVisibility(View.GONE);
		}

	}

	/**
	 * Sizes the grid to show every image without scrolling: rows are the image count divided by
	 * caseImageRowNum, rounded up, and each row is the screen width divided by the column count,
	 * so with 4 columns 5 images give 2 rows of width/4 each; the context must be an Activity and
	 * the grid's layout params must be LinearLayout.LayoutParams.
	 */
	public void showItemImgList(View convertView)
	{

		final GridView img_gridview = (GridView) convertView.findViewById(R.id.img_gridview);
		img_gridview.setNumColumns(Const.caseImageRowNum);
		if (imgUrls != null && imgUrls.size() > 0)
		{
			img_gridview.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img_gridview.getLayoutParams();
			int pageNum = 0;

			if ((imgUrls.size()) % Const.caseImageRowNum == 0)
			{
				pageNum = imgUrls.size() / Const.caseImageRowNum;
			}
			else
			{
				pageNum = imgUrls.size() / Const.caseImageRowNum + 1;
			}

			int height = ScreenUtil.getWidth((Activity) mContext) / Const.caseImageRowNum;
			layoutParams.height = height * pageNum;

			img_gridview.setLayoutParams(layoutParams);

			// A new image adapter is built per entry from the imgUrls field as it stands during
			// this call.
			AdapterCaseImage adapterCaseImage = new AdapterCaseImage(mContext, imgUrls, null, false, true);
			img_gridview.setAdapter(adapterCaseImage);
		}
		else
		{
			img_gridview.setVisibility(View.GONE);
		}

	}

	private static class ViewHolder
	{
		TextView divider_text;
		LinearLayout bingcheng_detail_viewgroup;
		ImageView right_img;
		View chakan_detail;
		TextView text1, text2;
	}

	/**
	 * Player callbacks: preparation and progress show a waiting message, progress with its
	 * percentage, onPostExecute calls dismissConfirm, and the end of playback or an error returns
	 * the current label to the play icon.
	 */
	private InterfacesRecordPlay interfacesRecordPlay = new InterfacesRecordPlay()
	{

		@Override
		public void onProgressUpdate(Integer progress)
		{

			utilsDialog.showWaiting(mContext.getString(R.string.msg_wait) + "(" + progress + "%)");
		}

		@Override
		public void onPreExecute()
		{
			utilsDialog.showWaiting(mContext.getString(R.string.msg_wait));
		}

		@Override
		public void onPostExecute()
		{
			utilsDialog.dismissConfirm();
		}

		@Override
		public void onPlayError()
		{

			TextViewPlaying.setCompoundDrawables(drawablePlay, null, null, null);

		}

		@Override
		public void onPlayCompletion()
		{
			TextViewPlaying.setCompoundDrawables(drawablePlay, null, null, null);

		}

		@Override
		public void onFileNull()
		{

			utilsDialog.showToast(mContext.getString(R.string.case_edit_record_info_field_audio_play_null));
		}
	};

	/**
	 * Stops the player only when it reports playing, but resets the current label's icon either
	 * way, so the label always ends showing play.
	 */
	public void stopPlay()
	{
		if (utilsRecordPlay != null && utilsRecordPlay.isPlaying())
		{
			utilsRecordPlay.stopPlay();
		}
		if (TextViewPlaying != null)
		{
			TextViewPlaying.setCompoundDrawables(drawablePlay, null, null, null);
		}
	}

	public void releaseAudio()
	{
		utilsRecordPlay.release();
	}

}
