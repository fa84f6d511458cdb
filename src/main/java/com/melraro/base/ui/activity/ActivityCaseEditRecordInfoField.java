/*
 * Edits one field of a case record, made of free text, a bounded list of images and an optional
 * voice recording, and saves it to the server as a JSON value. The intent supplies the record id,
 * field key, display name, current JSON value and kind, and parseParamJson turns that JSON into
 * the text, audio path or URL, duration and image list. Images and audio stay as local paths until
 * uploaded, and each upload swaps in the server URL; an entry is treated as uploaded when it
 * starts with "http". Images upload one at a time: uploadImages sends the first local entry, and
 * doSuccessUploadImages stores the URL and calls uploadImages again until none remain. Recording
 * and playback report back through the InterfacesRecord and InterfacesRecordPlay callbacks, and
 * saving first checks for pending images, then pending audio, before building the JSON.
 */
package com.melraro.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnevex.base.interfaces.InterfacesNetGetPostResult;
import com.melnevex.base.interfaces.InterfacesRecord;
import com.melnevex.base.interfaces.InterfacesRecordPlay;
import com.melnevex.base.net.NetGetPost;
import com.melnevex.base.utils.UtilsMy;
import com.melnevex.base.utils.UtilsRecord;
import com.melnevex.base.utils.UtilsRecordPlay;
import com.melnevex.base.utils.UtilsSDCard;
import com.melnevex.base.utils.UtilsString;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityImageSelector;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.adapter.AdapterCaseImage;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.interfaces.InterfacesUpdateView;
import com.melraro.base.model.CaseRecordInfo;
import com.melraro.base.utils.MessageUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.ScreenUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.TakePicUtil;
import com.melraro.base.utils.UtilsCompatible;
import com.melraro.base.utils.UtilsDialog;
import com.melraro.base.utils.UtilsHttpHeaders;
import com.melraro.base.utils.UtilsJsonCaseRecordInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as its own callback target: the image adapter, the recorder and the player are all
 * constructed with this activity as their listener.
 */
public class ActivityCaseEditRecordInfoField extends BaseNavigateActivity implements InterfacesUpdateView,
		InterfacesRecord,InterfacesRecordPlay{

	private static final String TAG = "AudioTextEditActivity";
	public static final String INTENT_EXTRA_RECORD_ID = "INTENT_EXTRA_RECORD_ID";
	/**
	 * Intent keys; the ATTR_VAL extra carries the field's current JSON value, which is parsed in
	 * parseParamJson.
	 */
	public static final String INTENT_EXTRA_FIELD = "INTENT_EXTRA_FIELD";
	public static final String INTENT_EXTRA_FIELD_NAME = "INTENT_EXTRA_FIELD_NAME";
	public static final String INTENT_EXTRA_ATTR_VAL = "INTENT_EXTRA_ATTR_VAL";
	/**
	 * A kind of "2" hides the record button, so only text and images can be edited.
	 */
	public static final String INTENT_EXTRA_KIND = "INTENT_EXTRA_KIND";

	private CaseRecordInfo caseRecordInfo;
	private String record_id;
	private String field;
	private String fieldname;
	private String attr_val;
	private String kind;
	/**
	 * Set from the recorder on a finished recording or from the JSON; shown in the audio label,
	 * sent as a string when saving and reset to 0 on delete.
	 */
	private long duration;
	private String text;

	private AnimationDrawable animaition;
	private ImageView audio_text_edit_iv_voice;

	private UtilsRecord utilsRecord;
	private UtilsRecordPlay utilsRecordPlay;

	private EditText content;
	private TextView audio_time_text;
	private Button audio_upload;

	private Drawable drawablePlay;
	private Drawable drawablePause;

	private View audio_show;
	private GridView img_grid;
	private AdapterCaseImage adapterCaseImage;

	private Button pic_upload;

	/**
	 * Ordered list mixing uploaded URLs and local file paths; indexes into it are used by the
	 * grid, the pager and the upload callbacks, so order must be kept. parseParamJson replaces
	 * this initial list with the one from the parsed record.
	 */
	private ArrayList<String> serverimgUrls = new ArrayList<String>();
	/**
	 * Indexes of still-local images, collected in ascending order when Save is pressed and
	 * consumed by doConfirmDialogOnBtOff.
	 */
	private List<Integer> integers = new ArrayList<Integer>();

	/**
	 * Holds a local file path after recording, a server URL after upload, and null after
	 * del_audio.
	 */
	private String audioUrl = "";

	/**
	 * File path the camera writes to; it is added to the image list only when the camera returns
	 * RESULT_OK.
	 */
	private String tempFile;
	private UtilsDialog utilsDialog;
	private Activity activity;
	private UtilsCompatible utilsCompatible;
	private static final int CAMERA_REQUEST_CODE = 0;

	/**
	 * Request code 5, used for the image pager, is written inline.
	 */
	private static final int IMAGE_REQUEST_CODE_MORE = 2;
	private UtilsJsonCaseRecordInfo utilsJsonCaseRecordInfo;
	/**
	 * True from the start of an image request until its result arrives, so that uploadImages never
	 * starts a second concurrent image upload.
	 */
	private boolean isImageUpload = false;
	private ScrollView audio_text_edit_sv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_text_edit);
		// initData writes into views found here, and initListener uses utilsRecord created in
		// initData, so this order must be kept.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		audio_text_edit_sv = (ScrollView) findViewById(R.id.audio_text_edit_sv);
		
		content = (EditText) findViewById(R.id.content);
		img_grid = (GridView) findViewById(R.id.img_grid);
		audio_upload = (Button) findViewById(R.id.audio_upload);
		audio_show = findViewById(R.id.audio_show);
		audio_time_text = (TextView) findViewById(R.id.audio_time_text);
		audio_text_edit_iv_voice = (ImageView) findViewById(R.id.audio_text_edit_iv_voice);
		pic_upload = (Button) findViewById(R.id.pic_upload);
		
		// The same column constant drives the grid height calculation in refreshImgList.
		img_grid.setNumColumns(Const.caseImageRowNum);

	}

	private void initData() {
		drawablePlay = getResources().getDrawable(R.drawable.play);
		// Bounds are required because the label uses setCompoundDrawables, which draws with the
		// drawable's own bounds instead of measuring it.
		drawablePlay.setBounds(0, 0, drawablePlay.getMinimumWidth(), drawablePlay.getMinimumHeight());

		drawablePause = getResources().getDrawable(R.drawable.pause);
		drawablePause.setBounds(0, 0, drawablePause.getMinimumWidth(), drawablePause.getMinimumHeight());
		
		utilsRecordPlay = new UtilsRecordPlay(this,this);
		
		utilsRecord = new UtilsRecord(this,this,1);
		utilsRecord.getIsAudio();
		
		utilsJsonCaseRecordInfo = new UtilsJsonCaseRecordInfo(this); 
		
		// Must be set before parseParamJson, since refreshImgList reads the screen width through
		// this reference.
		activity = this;
		utilsDialog = new UtilsDialog(ActivityCaseEditRecordInfoField.this);
		utilsCompatible = new UtilsCompatible(this);

		Intent intent = getIntent();
		record_id = intent.getStringExtra(INTENT_EXTRA_RECORD_ID);
		field = intent.getStringExtra(INTENT_EXTRA_FIELD);
		fieldname = intent.getStringExtra(INTENT_EXTRA_FIELD_NAME);
		attr_val = intent.getStringExtra(INTENT_EXTRA_ATTR_VAL);
		kind = intent.getStringExtra(INTENT_EXTRA_KIND);
		
		// Requires utilsJsonCaseRecordInfo and attr_val to be set already; it also creates the
		// grid adapter through refreshImgList.
		parseParamJson();
		
		if(!TextUtils.isEmpty(kind) && kind.equals("2")){
			audio_upload.setVisibility(View.GONE);
		}
		
		titleTextView.setText(""+fieldname);
		
		if(!TextUtils.isEmpty(text)){
			content.setText(text);
		}
		
		if(serverimgUrls.size()>0){
			img_grid.setVisibility(View.VISIBLE);
		}else{
			img_grid.setVisibility(View.GONE);
		}

		// Only an already uploaded recording shows the player on entry; a local audio path in the
		// JSON leaves the record button unchanged.
		if(StringUtil.checkStr(audioUrl)){
			if(audioUrl.startsWith("http")){
				showAudio();
				audio_upload.setEnabled(false);
				audio_upload.setText(getString(R.string.case_edit_record_info_field_audio_down));
				audio_upload.setBackgroundResource(R.drawable.unable_bg);
			}

		}
		pic_uploadState();
	}
	
	
	/**
	 * Fills audioUrl, duration, text and the image list from the JSON in attr_val.
	 */
	private void parseParamJson(){
		caseRecordInfo = utilsJsonCaseRecordInfo.JSONToCaseRecordInfo_attr_val(caseRecordInfo, attr_val);
		audioUrl = caseRecordInfo.getAudio_url();
		if(!TextUtils.isEmpty(caseRecordInfo.getAudio_duration())){
			// The duration string must be plain decimal digits, otherwise Long.parseLong throws
			// NumberFormatException.
			duration = Long.parseLong(caseRecordInfo.getAudio_duration());
		}
		text = caseRecordInfo.getText();
		// The cast requires getPictures to return an ArrayList; from here on the activity and the
		// adapter work on this list.
		serverimgUrls = (ArrayList<String>) caseRecordInfo.getPictures();
		refreshImgList(false);

	}
	

	private void initListener() {
		pic_upload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Refuses to add images once the list has reached the total limit, showing a toast
				// that includes the limit.
				if (serverimgUrls == null || serverimgUrls.size() >= Const.caseImageTotal) {
					utilsDialog.showToast(String.format(getString(R.string.dialog_title_case_image_upload_6),Const.caseImageTotal));
				} else {
					String bt1 = getString(R.string.menu_camera);
					String bt2 = getString(R.string.menu_photo);
					utilsDialog.showDialogMenuBottom(bt1, bt2, onClickListenerMenuBottom1,onClickListenerMenuBottom2);
				}
				// Refreshes the add-image button after every tap, since the list may have reached
				// the limit.
				pic_uploadState();
			}
		});


		findViewById(R.id.save_upload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Scans in ascending order, so the discard handler can remove the collected
				// indexes from last to first.
				integers.clear();
				for (int i = 0; i < serverimgUrls.size(); i++) {
					String image = serverimgUrls.get(i);
					if(!image.startsWith("http")){
						integers.add(i);
					}
				}
				
				// Saving only goes ahead straight away when every image and the audio already have a
				// server URL.
				// Otherwise the user chooses between retrying the uploads and discarding the
				// pending images.
				if (integers.size() != 0) {
					String title = getString(R.string.dialog_title_warm_prompt);
					String message = getString(R.string.case_edit_record_info_field_image_upload_unfinished);
					String btOnString = getString(R.string.case_edit_record_info_field_image_upload_unfinished_bt_on);
					String btOffString = getString(R.string.case_edit_record_info_field_image_upload_unfinished_bt_off);
					utilsDialog.showConfirm(title,message,btOnString,btOffString,doConfirmDialogOnBtOn,doConfirmDialogOnBtOff);
				} else if (StringUtil.checkStr(audioUrl) && !audioUrl.startsWith("http")) {
					uploadAudio(audioUrl);
				} else {
					
					String content_String = content.getText().toString();
					// This local attr_val shadows the field and is built from the current text,
					// audio, duration and images.
					String attr_val = utilsJsonCaseRecordInfo.TextToJSON(record_id, content_String, audioUrl, duration+"", serverimgUrls);
					utilsJsonCaseRecordInfo.initNetUpload(record_id, field, attr_val, true, true);
				}
				
			}
		});

		audio_time_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v4) {
				
				// The same label toggles between playing and stopped and swaps the play and pause
				// icons to match.
				boolean b = utilsRecordPlay.isPlaying();
				if (b) {
					audio_time_text.setCompoundDrawables(drawablePlay, null, null, null);
					utilsRecordPlay.stopPlay();
				} else {
					audio_time_text.setCompoundDrawables(drawablePause, null, null, null);
					// A server recording is passed as its full URL, while a local recording is
					// passed by file name only.
					utilsRecordPlay.startPlay(audioUrl.startsWith("http") ? audioUrl : new File(audioUrl).getName());
				}
			}
		});

		img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Opens the pager at the tapped index with request code 5; its result may return
				// "localimgpath" naming an image to remove.
				Intent intent = new Intent(activity,ActivityImagePager.class);
				intent.putStringArrayListExtra("image_urls", serverimgUrls);
				intent.putExtra("image_index", arg2);
				intent.putExtra("EXTRA_IMAGE_RIGHT", 1);
				activity.startActivityForResult(intent, 5);
				Const.overridePendingTransition(activity);
			}
		});

		findViewById(R.id.del_audio).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				del_audio();
			}
		});
		
		// Recording is driven by touches on this button through the recorder's listener, with
		// results arriving in actionDown, actionMove, actionUp and onTick.
		audio_upload.setOnTouchListener(utilsRecord.getOnTouchListener());
	}

	/**
	 * Stops playback before deleting so the player doesn't keep using a file that is being
	 * removed; a server URL does not exist as a local file, so only local recordings are deleted.
	 */
	private void del_audio() {
		
		if(utilsRecordPlay.isPlaying()){
			utilsRecordPlay.stopPlay();
		}
		
		if(StringUtil.checkStr(audioUrl )){
			File audioFile = new File(audioUrl);
			if (audioFile.exists()) {
				audioFile.delete();
			}
		}
		
		duration = 0;
		// A null audioUrl makes the Save handler skip the audio upload and save without audio.
		audioUrl = null;
		audio_show.setVisibility(View.GONE);
		audio_uploadState(true);
	}

	/**
	 * Enabled means no recording is attached and a new one can be made; disabled shows the greyed
	 * background.
	 */
	private void audio_uploadState(boolean isEnable) {
		audio_upload.setEnabled(isEnable);
		if (isEnable) {
			audio_upload.setText(getString(R.string.case_edit_record_info_field_audio_down));
			audio_upload.setBackgroundResource(R.drawable.pic_audio_take_bg);
		} else {
			audio_upload.setText(getString(R.string.case_edit_record_info_field_audio_up));
			audio_upload.setBackgroundResource(R.drawable.unable_bg);
		}
	}


	/**
	 * Removes entries equal to the given path or URL and then rebuilds the grid.
	 */
	private void delImg(String imgurl) {
		if (StringUtil.checkStr(imgurl) ) {
			
			for (int i = 0; i < serverimgUrls.size(); i++) {
				String url = serverimgUrls.get(i);
				if(imgurl.equals(url)){
					serverimgUrls.remove(i);
				}
			}
			refreshImgList(false);
		}
	}

	/**
	 * The adapter is created once and afterwards only given the updated list. The grid is sized so
	 * that every row is shown, each row being one screen-width divided by the column count.
	 */
	private void refreshImgList(boolean isRemove) {
	
		if (adapterCaseImage == null) {	
			adapterCaseImage = new AdapterCaseImage(this,serverimgUrls,this,true,false);
			img_grid.setAdapter(adapterCaseImage);
		}else{
			adapterCaseImage.setData(serverimgUrls);
		}
		if (serverimgUrls.size() > 0) {
			img_grid.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img_grid.getLayoutParams();
			
			int  multiplier;
			// Rounds the row count up; with 4 columns and 5 images, 5 % 4 = 1, so rows = 5 / 4 + 1
			// = 2 and height = 2 × (screen width / 4).
			if(serverimgUrls.size() % Const.caseImageRowNum == 0){
				multiplier = serverimgUrls.size() / Const.caseImageRowNum;
			}else{
				multiplier = serverimgUrls.size() / Const.caseImageRowNum +1;
			}
			
			layoutParams.height = (ScreenUtil.getWidth(activity) / Const.caseImageRowNum) * multiplier;
			img_grid.setLayoutParams(layoutParams);
		} else {
			img_grid.setVisibility(View.GONE);
		}
		pic_uploadState();
	}

	/**
	 * Only RESULT_OK results are handled; cancelled camera or selector results leave the list
	 * unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				if (!TextUtils.isEmpty(tempFile)) {
					serverimgUrls.add(tempFile);
					// Starts uploading right after appending; the adapter already exists because
					// parseParamJson created it.
					uploadImages();
					refreshImgList(false);
				}
				break;
			case IMAGE_REQUEST_CODE_MORE:
				ArrayList<String> images = data.getStringArrayListExtra("Images");
				// New selections are appended as local paths and uploaded in order after any
				// earlier pending entries.
				serverimgUrls.addAll(images);
				uploadImages();
				refreshImgList(false);
				break;
			case 5:
				if (data != null) {
					String imgurl = data.getStringExtra("localimgpath");
					delImg(imgurl);
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Starts the upload of a fresh local recording and shows the player with the duration just
	 * recorded.
	 */
	public void uploadAudioFIle(){
		uploadAudio(audioUrl);
		audio_upload.setText(getString(R.string.case_edit_record_info_field_audio_down));
		showAudio();
	}

	public void showAudio(){
		audio_show.setVisibility(View.VISIBLE);
		audio_time_text.setText("录音"+duration+"''");
		audio_time_text.setCompoundDrawables(drawablePlay, null, null, null);
		// Disabling the record button keeps at most one recording attached until it is deleted.
		audio_uploadState(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// Releases the player together with the activity.
		utilsRecordPlay.release();
		serverimgUrls.clear();
	}

	private void pic_uploadState() {
		// Disables adding images once the count reaches the total limit, and re-enables it below
		// the limit.
		if (serverimgUrls.size() >= Const.caseImageTotal){
			pic_upload.setBackgroundResource(R.drawable.unable_bg);
			pic_upload.setEnabled(false);
		}else {
			pic_upload.setEnabled(true);
			pic_upload.setBackgroundResource(R.drawable.pic_audio_take_bg);
		}
	}
	

	private View.OnClickListener onClickListenerMenuBottom1 = new View.OnClickListener() {
		public void onClick(View v) {
			utilsDialog.dismissConfirm();
			Intent intentFromCapture = new Intent("android.media.action.IMAGE_CAPTURE");
			tempFile = TakePicUtil.getLocalImgPath(activity);
			// Without an SD card the camera is not launched and the menu tap does nothing else.
			if (UtilsSDCard.hasSDcard()) {
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(tempFile)));
				startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			}
		}
	};

	private View.OnClickListener onClickListenerMenuBottom2 = new View.OnClickListener() {
		public void onClick(View v) {
			utilsDialog.dismissConfirm();
			Intent intent2 = new Intent(activity,ActivityImageSelector.class);
			// Asks the selector for only the remaining slots; with a limit of 9 and 3 images held,
			// it allows 6.
			intent2.putExtra("maxSelect", Const.caseImageTotal-serverimgUrls.size());
			startActivityForResult(intent2, IMAGE_REQUEST_CODE_MORE);
			Const.overridePendingTransition(activity);
		}
	};
	
	private void showRecordImage(){
		audio_text_edit_iv_voice.setVisibility(View.VISIBLE);
		// Runs the recording animation set as the icon's background.
		audio_text_edit_iv_voice.setBackgroundResource(R.anim.recording);
		animaition = (AnimationDrawable) audio_text_edit_iv_voice.getBackground();
		animaition.start();
	}
	private void showRecordCancel(){
		audio_text_edit_iv_voice.setVisibility(View.VISIBLE);
		audio_text_edit_iv_voice.setBackgroundResource(R.drawable.undo_sending);
	}
	private void hideRecordImage(){
		// Only stops the animation if it was started and is still running.
		if(animaition != null && animaition.isRunning()){
			animaition.stop();
		}
		audio_text_edit_iv_voice.setVisibility(View.GONE);
	}

	
	/**
	 * One-shot one-second timer that hides the "too short" icon; its tick does nothing.
	 */
	CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			audio_text_edit_iv_voice.setVisibility(View.GONE);
		}
	};

	private void showTooShort(){
		audio_text_edit_iv_voice.setVisibility(View.VISIBLE);
		audio_text_edit_iv_voice.setBackgroundResource(R.drawable.too_short);
		countDownTimer.start();
	}

	@Override
	public void updateView(int type) {
		switch (type) {
		case 0:
			refreshImgList(false);
			break;
		case 1:
			uploadImages();
			break;
		default:
			break;
		}
	}

	@Override
	public void actionDown() {
		// Stops the ScrollView from taking over the gesture, so sliding while recording stays with
		// the record button.
		audio_text_edit_sv.requestDisallowInterceptTouchEvent(true);
		
		audio_upload.setText(getString(R.string.case_edit_record_info_field_audio_up));
		utilsCompatible.setBg(audio_upload, R.drawable.unable_bg);
		
		showRecordImage();
	}

	@Override
	public void actionMove(int typeMove) {
		switch (typeMove) {
		case 0:
			showRecordImage();
			break;
		case 1:
			showRecordCancel();
			break;
		default:
			break;
		}
	}

	@Override
	public void actionUp(int typeUp,String path,String audioFile) {
		
		audio_upload.setText(getString(R.string.case_edit_record_info_field_audio_down));
		utilsCompatible.setBg(audio_upload, R.drawable.pic_audio_take_bg);
		
		switch (typeUp) {
		case 0:
			duration = utilsRecord.getDuration();
			audioUrl = path + audioFile;
			hideRecordImage();
			uploadAudioFIle();
			break;
		case 1:
			showTooShort();
			break;
		default:
			hideRecordImage();
			break;
		}
	}

	@Override
	public void onTick(int time) {
		if(time<=10){
			if(time==10 && animaition != null && animaition.isRunning()){
				animaition.stop();
			}
			utilsCompatible.setBg(audio_text_edit_iv_voice, Const.DRAWABLE_RECORD_TICK[time]);
		}
	}

	@Override
	public void onPlayCompletion() {
		audio_time_text.setCompoundDrawables(drawablePlay, null, null, null);
	}

	@Override
	public void onPlayError(){
		audio_time_text.setCompoundDrawables(drawablePlay, null, null, null);
	}

	@Override
	public void onPreExecute() {
		utilsDialog.showWaiting(getString(R.string.msg_wait));
	}

	@Override
	public void onPostExecute() {
		utilsDialog.dismissConfirm();
	}

	@Override
	public void onFileNull() {
		utilsDialog.showToast(getString(R.string.case_edit_record_info_field_audio_play_null));
	}

	@Override
	public void onProgressUpdate(Integer value) {
		// Appends the percentage to the waiting text, for example "(40%)".
		utilsDialog.showWaiting(getString(R.string.msg_wait) + "(" + value + "%)");
	}

	@Override
	public void onAudioError(int arg0) {
		// Code 0 shows a permission prompt; other codes are ignored.
		switch (arg0) {
		case 0:
			String title = getString(R.string.dialog_title_warm_prompt);
			String message = getString(R.string.audio_permissions_no);
			utilsDialog.showConfirmOnlyOk(title, message, "", doConfirmDialogOn,3);
			break;
		default:
			break;
		}
	}
	
	


	/** 上传录音文件到服务器 **/
	private void uploadAudio(String filePath) {
		String uri = ServiceConstants.POST_CASE_INFO_RECORD_UPLOAD_VOICE;

		Map<String, Object> params = new HashMap<String, Object>();
		// Sends the recording as the multipart "file" parameter.
		params.put("file", new File(filePath));

		NetGetPost netGetPostV2 = new NetGetPost(this, new InterfacesNetGetPostResult() {

			@Override
			public void onProgressUpdateNetGetPostV2Result(Integer arg0) {

			}

			@Override
			public void onPreExecuteNetGetPostV2Result() {
				utilsDialog.showWaiting(getString(R.string.msg_uploading));
			}

			@Override
			public void onPostExecuteNetGetPostV2Result(String result,
					Object object) {
				utilsDialog.dismissConfirm();
				// A message with what == 1 means success, and its obj is handed on as the response
				// object.
				Message msg = MessageUtil.genMessage(result, activity);
				switch (msg.what) {
				case 1:
					doSuccessUploadAudio(msg.obj);
					break;
				default:
					utilsDialog.showToast(getString(R.string.upload_failure));
					break;
				}
			}

		}, "");
		netGetPostV2.execute(uri, params,
				UtilsHttpHeaders.getHeaders(this), "POST", false);

	}

	
	/**
	 * Stores the returned URL as audioUrl; the id is read but not used. If the response is not a
	 * JSONObject the exception is ignored and audioUrl stays local, so a later Save tries the
	 * upload again.
	 */
	private void doSuccessUploadAudio(Object obj) {
		if (obj != null) {
			try {
				JSONObject jsonObject = (JSONObject) obj; 
				String url = UtilsMy.JSONGetString(jsonObject, "url", "");
				UtilsMy.JSONGetString(jsonObject, "id", "");
				utilsDialog.showToast(getString(R.string.upload_success));
				audioUrl = url;
				audio_upload.setText(getString(R.string.case_edit_record_info_field_audio_down));
				
			} catch (Exception e) {

			}
		}
	}


	// 上传图片
	private void uploadImages() {

		// Without a network connection it shows the error dialog and sends no request.
		if (!NetworkUtil.isNetworkAvailable3(this)) {
			showUploadImageError();
		} else {
			// Clears the grid's error marking before a new attempt.
			if (adapterCaseImage.isShowError()) {
				adapterCaseImage.setShowError(false);
			}
			if (serverimgUrls.size() > 0 && !isImageUpload) {
				String filePath = null;
				int postion = -1;
		
				// Picks the first local entry, so images upload in list order.
				for (int i = 0; i < serverimgUrls.size(); i++) {
					String image = serverimgUrls.get(i);
					if(!image.startsWith("http")){
						postion = i;
						filePath = image;
						break;
					}
				}
				if(!UtilsString.isEmpty(filePath)){
					
					String uri = ServiceConstants.POST_CASE_INFO_RECORD_UPLOAD_PIC;
					// Kept so the result can find the entry again even if the list changed while
					// the request was running.
					final String uploadPath = filePath;
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("file", new File(filePath));
					
					NetGetPost netGetPost = new NetGetPost(this, new InterfacesNetGetPostResult() {

						@Override
						public void onProgressUpdateNetGetPostV2Result(Integer arg0) {
							
						}

						@Override
						public void onPreExecuteNetGetPostV2Result() {
							isImageUpload = true;
						}

						@Override
						public void onPostExecuteNetGetPostV2Result(String result,
								Object object) {
							isImageUpload = false;
							// Results whose object is not an Integer only clear the in-flight
							// flag.
							if (object != null && object instanceof Integer) {
								// Looks the entry up by path rather than by the original index,
								// because deleting or adding images during the request can shift
								// indexes. If it was removed (-1), the next pending image is
								// uploaded instead.
								int position = serverimgUrls.indexOf(uploadPath);
								Message msg = MessageUtil.genMessage(result, activity);
								switch (msg.what) {
								case 1:
									if (position >= 0) {
										doSuccessUploadImages(msg.obj, position);
									} else {
										uploadImages();
									}
									break;
								default:
									showUploadImageError();
									break;
								}
							}
						}

					}, postion);
					netGetPost.execute(uri, params,
							UtilsHttpHeaders.getHeaders(this), "POST", true);
				}
			}
		}
	}

	
	/**
	 * Replaces the local path with the URL at the same index to keep the order, then calls
	 * uploadImages for the next local entry; a failure to read the response shows the error
	 * dialog.
	 */
	private void doSuccessUploadImages(Object obj, int position) {
		if (obj != null) {
			try {
				JSONObject jsonObject = (JSONObject) obj; 
				String url = UtilsMy.JSONGetString(jsonObject, "url", "");
				UtilsMy.JSONGetString(jsonObject, "id", "");
				if (!UtilsString.isEmpty(url)) {
					// An empty URL leaves the local entry in place.
					serverimgUrls.remove(position);
					serverimgUrls.add(position, url);
				}
				refreshImgList(false);
				uploadImages();
			} catch (Exception e) {
				showUploadImageError();

			}
		}
	}

	private void showUploadImageError() {
		// Marks the grid as having an upload error before showing a dialog with only an OK button.
		adapterCaseImage.setShowError(true);
		String title = getString(R.string.case_edit_record_info_field_image_upload_error_title);
		String message = getString(R.string.case_edit_record_info_field_image_upload_error);
		utilsDialog.showConfirmOnlyOk(title, message, "", doConfirmDialogOn,3);
	}

	private View.OnClickListener doConfirmDialogOn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			utilsDialog.dismissConfirm();
		}
	};

	/**
	 * "Retry" resumes the sequential image upload from the first local entry.
	 */
	private View.OnClickListener doConfirmDialogOnBtOn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			utilsDialog.dismissConfirm();
			uploadImages();
		}
	};

	/**
	 * "Discard" drops every still-local image and saves immediately with what remains.
	 */
	private View.OnClickListener doConfirmDialogOnBtOff = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			utilsDialog.dismissConfirm();
			
			// Removes from the highest index down so earlier removals don't shift later ones; for
			// indexes [1, 3], index 3 goes first, then index 1.
			for (int i = integers.size()-1; i >= 0; i--) {
				// The cast to int selects remove(int index); passing the Integer would call
				// remove(Object) and look for a matching value instead.
				serverimgUrls.remove((int)integers.get(i));
			}
			String content_String = content.getText().toString();
			String attr_val = utilsJsonCaseRecordInfo.TextToJSON(record_id, content_String, audioUrl, duration+"", serverimgUrls);
			utilsJsonCaseRecordInfo.initNetUpload(record_id, field, attr_val, true, true);
			
		}
	};

}
