/*
 * Scans the device's JPEG and PNG images on a background thread, groups them by parent folder, and
 * shows them in a grid that can be filtered by folder. getImages fills mImageFloders, with an "all
 * images" entry put first at index 0, and fills mImgs, then sends a message to mHandler, which
 * binds the grid to that first entry on the main thread. Tapping the folder bar opens a bottom
 * dialog that lists the folders, and picking one rebinds the grid through upView. Chosen paths
 * live in the public static mSelectedImage, which is cleared on create and on destroy and returned
 * under "Images" when the save button is pressed.
 */
package com.melraro.base.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevex.base.utils.UtilsScreen;
import com.melnevex.base.utils.UtilsString;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.adapter.AdapterImageSelector;
import com.melraro.base.adapter.AdapterImageSelectorDir;
import com.melraro.base.interfaces.InterfacesUpdateView;
import com.melraro.base.model.ImageFloder;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.UtilsDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 图片选择器
 */
public class ActivityImageSelector extends BaseNavigateActivity implements InterfacesUpdateView {

	/**
	 * Replaced in initData by the "maxSelect" intent extra, which defaults to 9, and shown as the
	 * limit in the title counter.
	 */
	public static int maxSelect = 9;
	private GridView activity_image_selector_gv;
	private AdapterImageSelector adapterImageSelector;

	private AdapterImageSelectorDir adapterImageSelectorDir;
	private TextView activity_image_selector_tv_total_count;
	private View include_rl_no_content;

	private View activity_image_selector_rl;

	private TextView activity_image_selector_tv_choose_dir;

	/**
	 * 已扫描过的文件夹路径
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();
	/**
	 * 所有的图片文件夹
	 */
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
	private ListView id_list_dir;
	private Dialog dialog;
	private UtilsDialog utilsDialog;
	/**
	 * Sum of the matching file counts of every folder kept by the scan; the "all images" entry
	 * shows this number.
	 */
	int totalCount = 0;

	private static final String TAG = "ActivityImageSelector";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_selector);
		initView();
		initData();
		initListener();
	}

    private void initView() {
		action_bar_right_iv.setVisibility(View.VISIBLE);
		action_bar_right_iv.setImageDrawable(getResources().getDrawable(R.drawable.selector_top_title_bar_save));
		include_rl_no_content = findViewById(R.id.include_rl_no_content);
		activity_image_selector_rl = findViewById(R.id.activity_image_selector_rl);
		activity_image_selector_tv_choose_dir = (TextView) findViewById(R.id.activity_image_selector_tv_choose_dir);
		activity_image_selector_tv_total_count = (TextView) findViewById(R.id.activity_image_selector_tv_total_count);
		activity_image_selector_gv = (GridView) findViewById(R.id.activity_image_selector_gv);
	}

	private void initData() {
		utilsDialog = new UtilsDialog(this);
		// The list is static and outlives an instance, so it is emptied here so that picks from an
		// earlier screen do not carry over.
		mSelectedImage.clear();
		maxSelect = getIntent().getIntExtra("maxSelect", 9);
		// With the defaults this sets the title to "(0/9)" before the scan starts.
		updateView(0);

		getImages();

	}

	private void initListener() {

		activity_image_selector_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		action_bar_right_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns the selected full paths to the caller under the "Images" key.
				intent.putStringArrayListExtra("Images", mSelectedImage);
				setResult(RESULT_OK, intent);
				onClickTopBack(null);
			}
		});

	}

	/**
	 * Full paths of the images in every scanned folder, built on the worker thread and shown when
	 * the "all images" entry is chosen.
	 */
	private ArrayList<String> mImgs;

	/**
	 * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中 完成图片的扫描
	 */
	private void getImages() {
		// Without mounted external storage there is only a toast; no scan runs and the grid stays
		// unbound.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			utilsDialog.showToast(getString(R.string.no_sd_selector_phone));
			return;
		}
		// 显示进度条
		utilsDialog.showWaiting(getString(R.string.msg_wait));

		new Thread(new Runnable() {
			@Override
			public void run() {
				String firstImage = null;
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = ActivityImageSelector.this.getContentResolver();
				// Matches only the image/jpeg and image/png MIME types, ordered by modification
				// date.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] {
								"image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					if (firstImage == null) {
						firstImage = path;
					}
					// 获取该图片的父路径名
					File parentFile = new File(path).getParentFile();
					if (parentFile == null)
						continue;
					String dirPath = parentFile.getAbsolutePath();
					// 利用一个HashSet防止多次扫描同一个文件夹
					if (mDirPaths.contains(dirPath)) {
						continue;
					} else {
						mDirPaths.add(dirPath);
					}
					// 初始化imageFloder
					ImageFloder imageFloder = new ImageFloder();
					imageFloder.setDir(dirPath);
					imageFloder.setFirstImagePath(path);

					// The count comes from listing the folder on disk rather than from the cursor.
					// The suffix test is case-sensitive, so a name such as "A.JPG" is not counted.
					String[] picNames = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
								return true;
							return false;
						}
					});
					// A folder that cannot be listed is dropped, but its path stays in mDirPaths,
					// so later rows from it are skipped too.
					if (picNames == null)
						continue;
					int picSize = picNames.length;
					totalCount += picSize;

					imageFloder.setCount(picSize);
					mImageFloders.add(imageFloder);
				}

				// Second pass: each folder is listed again and every name gets the folder as a
				// prefix, e.g. dir "/sdcard/DCIM" and "a.jpg" give "/sdcard/DCIM/a.jpg".
				for (int i = 0; i < mImageFloders.size(); i++) {
					ImageFloder imageFloder = mImageFloders.get(i);
					if (UtilsString.isEmpty(imageFloder.getDir())) {
						continue;
					}
					File mImgDir = new File(imageFloder.getDir());

					if (mImgs == null) {
						mImgs = new ArrayList<String>();
					}
					List<String> mImgsTemp = Arrays.asList(mImgDir.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
								return true;
							return false;
						}
					}));
					List<String> mImgsTemp2 = new ArrayList<String>();
					for (int j = 0; j < mImgsTemp.size(); j++) {
						mImgsTemp2.add(imageFloder.getDir() + "/" + mImgsTemp.get(j));
					}
					mImgs.addAll(mImgsTemp2);
				}

				// “全部图片”条目
				ImageFloder imageFloder = new ImageFloder();
				imageFloder.setCount(totalCount);
				imageFloder.setName(getString(R.string.all_phone));
				if (mImageFloders.size() > 0) {
					imageFloder.setFirstImagePath(mImageFloders.get(0).getFirstImagePath());
				}
				mImageFloders.add(0, imageFloder);

				mCursor.close();

				// The set is only needed during this scan, which initData starts once per
				// activity.
				mDirPaths = null;
				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(0x110);

			}
		}).start();

	}

	/**
	 * 为View绑定数据
	 */
	private void upView(int position) {
		// position indexes mImageFloders, where 0 is the "all images" entry.
		ImageFloder imageFloder = mImageFloders.get(position);
		ArrayList<String> mImgs = new ArrayList<String>();
		// An empty dir means the "all images" entry, which reuses the mImgs list built by the scan
		// rather than listing a folder.
		if (UtilsString.isEmpty(imageFloder.getDir())) {
			if (this.mImgs != null) {
				mImgs = this.mImgs;
			}
		} else {
			File mImgDir = new File(imageFloder.getDir());
			String[] mImgNames = mImgDir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
						return true;
					return false;
				}
			});
			// An unreadable folder gives an empty list, which shows the no-content view.
			List<String> mImgsTemp = mImgNames == null ? new ArrayList<String>() : Arrays.asList(mImgNames);
			for (int j = 0; j < mImgsTemp.size(); j++) {
				mImgs.add(imageFloder.getDir() + "/" + mImgsTemp.get(j));
			}
		}

		if (mImgs.size() == 0) {
			include_rl_no_content.setVisibility(View.VISIBLE);
		} else {
			include_rl_no_content.setVisibility(View.GONE);
		}
		// The adapter is created on the first bind only; later binds just swap its data.
		if (adapterImageSelector == null) {
			adapterImageSelector = new AdapterImageSelector(this, mImgs, this);
			activity_image_selector_gv.setAdapter(adapterImageSelector);
		} else {
			adapterImageSelector.setData(mImgs);
		}

		// The count shown is the one stored at scan time, not the size of the list just built.
		activity_image_selector_tv_total_count.setText(String.format(getString(R.string.phone_number), imageFloder.getCount()));
		activity_image_selector_tv_choose_dir.setText(imageFloder.getName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSelectedImage.clear();
	}

	@Override
	public void updateView(int type) {
		// E.g. three selected with a limit of 9 shows "(3/9)".
		titleTextView2.setText("(" + mSelectedImage.size() + "/" + maxSelect + ")");
	}

	public static ArrayList<String> mSelectedImage = new ArrayList<String>();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs once the scan thread finishes: it closes the dialog through utilsDialog and
			// shows the "all images" entry.
			utilsDialog.dismissConfirm();
			upView(0);
		}
	};

	/**
	 * The dialog is built on the first call and reused afterwards; each call recomputes the folder
	 * marks before showing it.
	 */
	private void showDialog() {
		if (dialog == null) {
			LayoutInflater inflater = LayoutInflater.from(ActivityImageSelector.this);
			View customerView = inflater.inflate(R.layout.list_dir, null);
			id_list_dir = (ListView) customerView.findViewById(R.id.id_list_dir);
			dialog = new Dialog(ActivityImageSelector.this, R.style.DialogLoading);
			dialog.setContentView(customerView);

			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);

			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = UtilsScreen.getWidth(ActivityImageSelector.this); // 宽度
			// Integer division runs first, so a screen 1925 high gives 192 * 7 = 1344.
			lp.height = UtilsScreen.getHeight(ActivityImageSelector.this) / 10 * 7; // 高度
			// With bottom gravity this lifts the dialog by the folder bar's height so that the bar
			// stays visible.
			lp.y = activity_image_selector_rl.getHeight();
			dialogWindow.setAttributes(lp);
			dialogWindow.setWindowAnimations(R.style.anim_popup_dir);

			id_list_dir.setAdapter(new AdapterImageSelectorDir(ActivityImageSelector.this, mImageFloders));
			id_list_dir.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					upView(position);
					dialog.dismiss();
				}
			});

		}
		// The "all images" entry is marked whenever anything is selected, and every other mark is
		// reset first.
		for (int i = 0; i < mImageFloders.size(); i++) {
			if (i == 0 && mSelectedImage.size() != 0) {
				mImageFloders.get(i).setSele(true);
			} else {
				mImageFloders.get(i).setSele(false);
			}
		}

		// 标记含有已选图片的文件夹
		for (int i = 0; i < mSelectedImage.size(); i++) {
			String image = mSelectedImage.get(i);
			if (!UtilsString.isEmpty(image)) {
				// Cuts the file name off, e.g. "/sdcard/DCIM/a.jpg" becomes "/sdcard/DCIM", which
				// must equal a folder's dir exactly for that folder to be marked.
				image = image.substring(0, image.lastIndexOf("/"));

				for (int j = 0; j < mImageFloders.size(); j++) {
					String dir = mImageFloders.get(j).getDir();
					if (!UtilsString.isEmpty(dir) && image.equals(dir)) {
						LogUtil.v(TAG, "##-->>image:" + image + "\n##-->>dir:" + dir);
						if (image.equals(dir)) {
							mImageFloders.get(j).setSele(true);
						}

					}
				}
			}
		}

		// Rebinds the list so the new marks show when the dialog opens.
		if (adapterImageSelectorDir == null) {
			adapterImageSelectorDir = new AdapterImageSelectorDir(ActivityImageSelector.this, mImageFloders);
			id_list_dir.setAdapter(adapterImageSelectorDir);

		} else {
			adapterImageSelectorDir.setData(mImageFloders);
		}

		dialog.show();
	}

}
