/*
 * Shows a swipeable gallery of images passed in the launching Intent, either as a list of URL or
 * path strings or as a list of ImageShow records whose URLs are copied into that same list.
 * initData reads the extras, sets the title and sets up the top-right control by a mode number (0
 * save, 1 delete, 2 go on to quality control), then hands the URL list to ImageAdapter on the
 * HackyViewPager. The page listener keeps pagerPosition, the "n / total" indicator, the title and
 * the save icon in step with the visible page. Saving runs on a worker thread (ThreadShow) that
 * reports back through handler, which shows a toast on the main thread; deleting and a successful
 * return from the next screen both close this screen with RESULT_OK.
 */
package com.melraro.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.base.utils.UtilsSDCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityImageDisposeImageQualityControl;
import com.melraro.base.activity.ActivityImageDisposePatientInfo;
import com.melraro.base.application.Const;
import com.melraro.base.model.ImageShow;
import com.melraro.base.ui.view.HackyViewPager;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.SyncImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ActivityImagePager extends FragmentActivity {

    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_IMAGE_SHOWS = "image_shows";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    /**
     * Selects rightType: 0 shows a save icon for remote images not yet saved, 1 shows a delete
     * icon, 2 turns the right text into a "next" button, and any other value hides the right icon.
     */
    public static final String EXTRA_IMAGE_RIGHT = "EXTRA_IMAGE_RIGHT";

    /**
     * Int extra: -1 (also the default when absent) gives the view-image title and 1 gives the
     * image-dispose title; a non-empty EXTRA_TITLE string replaces either.
     */
    public static final String EXTRA_TITLE_TEXT = "title_text";
    public static final String EXTRA_TITLE = "extra_title";

    /**
     * Written in onSaveInstanceState and, when present, preferred over EXTRA_IMAGE_INDEX when the
     * activity is recreated.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_IS_CUT = "EXTRA_IMAGE_IS_CUT";
    /**
     * Static so the static ImageAdapter can read it; being static it is shared by every instance,
     * and initData overwrites it from EXTRA_IMAGE_IS_CUT (default false) on each creation.
     */
    private static boolean isCut = true;
    /**
     * Index of the page that delete and save act on; kept current by onPageSelected.
     */
    private int pagerPosition;
    private TextView indicator;
    private TextView rightTextView;
    private String batch_id;
    private ArrayList<String> urls;
    private ArrayList<ImageShow> imageShows;
    private HackyViewPager mPager;
    private TextView titleTextView;
    private ImageView rightImg;
    private ImageView navigate_button_back;
    private int rightType;
    private RelativeLayout head_layout;
    private RelativeLayout content;
    /**
     * Stays true unless the images came from the ImageShow list, and is passed to the adapter.
     */
    private boolean isMatch_parent = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView; Android rejects the request
        // once content has been set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_imagepager);
        // initView must run first because initData writes into the views it looks up.
        initView();
        initData(savedInstanceState);

    }

    private void initView() {
        content = (RelativeLayout) findViewById(R.id.content);
        head_layout = (RelativeLayout) findViewById(R.id.head_layout);
        mPager = (HackyViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.indicator);
        // Installs bottom_menu_title as the custom title bar; the title, right icon and back views
        // belong to that layout, so they can only be found after this call.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bottom_menu_title);
        titleTextView = (TextView) findViewById(R.id.bottom_menu_title);
        rightImg = (ImageView) findViewById(R.id.bottom_menu_add);
        navigate_button_back = (ImageView) findViewById(R.id.navigate_button_back);
        navigate_button_back.setVisibility(View.VISIBLE);
        rightTextView = (TextView) findViewById(R.id.rightTextView);
    }

    private void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Starts at the page given by the caller (0 if absent); saved state, when there is any,
        // takes priority.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        isCut = intent.getBooleanExtra(EXTRA_IMAGE_IS_CUT, false);
        int titleType = intent.getIntExtra(EXTRA_TITLE_TEXT, -1);
        String title = intent.getStringExtra(EXTRA_TITLE);
        urls = intent.getStringArrayListExtra(EXTRA_IMAGE_URLS);
        // May be null when the caller passes only URL strings.
        imageShows = (ArrayList<ImageShow>) intent.getSerializableExtra(EXTRA_IMAGE_IMAGE_SHOWS);
        rightType = intent.getIntExtra(EXTRA_IMAGE_RIGHT, -1);
        batch_id = intent.getStringExtra("batch_id");
        // An empty list lets the size checks and the adapter work when no URL extra was given.
        if (urls == null) {
            urls = new ArrayList<String>();
        }
        // The ImageShow list is used only when no URL strings were supplied; the title then
        // follows the first image's eye value, e.g. "100" gives the left-eye title.
        if (urls.size() == 0 && imageShows != null && imageShows.size() != 0) {
            isMatch_parent=false;
            upType(imageShows.get(0).getEye());
            for (int i = 0; i < imageShows.size(); i++) {
                urls.add(imageShows.get(i).getUrl());
            }
        }
        if (titleType == -1) {
            titleTextView.setText(R.string.msg_view_img);
        } else if (titleType == 1) {
            titleTextView.setText(R.string.image_dispose_image);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }

        switch (rightType) {
            case 0: // 0查看图片下载图片
                // Uses the same MD5-based name that ThreadShow saves under, so if path/<md5>.png
                // already exists the save icon stays hidden; local paths never get the icon.
                fileName = UtilsSDCard.MD5(urls.get(pagerPosition)) + ".png";
                if (urls.get(pagerPosition).startsWith("http") && !UtilsSDCard.isFileExist(path + File.separator + fileName)) {
                    rightImg.setVisibility(View.VISIBLE);
                    rightImg.setImageResource(R.drawable.selector_top_title_bar_save2);
                } else {
                    rightImg.setVisibility(View.GONE);
                }
                break;
            case 1:
                rightImg.setVisibility(View.VISIBLE);
                rightImg.setImageResource(R.drawable.selector_top_title_bar_delet);
                break;
            case 2:
                rightTextView.setText(R.string.btn_next);
                rightImg.setVisibility(View.GONE);
                // Opens the quality-control screen with the ImageShow list and batch_id under
                // request code 0, which onActivityResult handles.
                rightTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivityImagePager.this, ActivityImageDisposeImageQualityControl.class);
                        intent.putExtra(EXTRA_IMAGE_IMAGE_SHOWS, imageShows);
                        intent.putExtra("batch_id",batch_id);
                        startActivityForResult(intent, 0);
                        Const.overridePendingTransition(ActivityImagePager.this);
                    }
                });
                break;
            default:
                rightImg.setVisibility(View.GONE);
                break;
        }

        // The adapter shares this urls list, so the pages match the indices used by pagerPosition.
        ImageAdapter imageAdapter = new ImageAdapter(this, urls,isMatch_parent,content,head_layout);
        mPager.setAdapter(imageAdapter);

        // Starts the indicator at page 1; when pagerPosition is not 0, setCurrentItem below fires
        // onPageSelected, which rewrites it, e.g. index 2 of 5 becomes "3 / 5".
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);

        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Later delete and save actions read this field, so it must track the visible
                // page.
                pagerPosition = arg0;
                CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1,
                        mPager.getAdapter().getCount());
                indicator.setText(text);
                // Only ImageShow input carries eye values; the title then changes per page.
                if (imageShows != null && imageShows.size() != 0) {
                    upType(imageShows.get(arg0).getEye());
                }
                // Rechecks the save icon for the new page, because one page may already be saved
                // while another is not.
                if (rightType == 0) { // 0查看图片下载图片
                    fileName = UtilsSDCard.MD5(urls.get(pagerPosition)) + ".png";
                    if (urls.get(arg0).startsWith("http") && !UtilsSDCard.isFileExist(path + File.separator + fileName)) {
                        rightImg.setVisibility(View.VISIBLE);
                        rightImg.setImageResource(R.drawable.selector_top_title_bar_save2);
                    } else {
                        rightImg.setVisibility(View.GONE);
                    }
                }
            }

        });
        // Called after the listener is set so that jumping to a start page other than 0 refreshes
        // the indicator, title and icon.
        mPager.setCurrentItem(pagerPosition);
    }

    /**
     * Appends a left or right suffix for "100" or "200" and otherwise shows the plain title; type
     * must not be null because equals is called on it.
     */
    private void upType(String type) {
        if (type.equals("100")) {
            titleTextView.setText(getString(R.string.image_dispose_image) + "（" + getString(R.string.image_dispose_image_left) + "）");// 修图(左)
        } else if (type.equals("200")) {
            titleTextView.setText(getString(R.string.image_dispose_image) + "（" + getString(R.string.image_dispose_image_right) + "）");// 修图(右)

        } else {
            titleTextView.setText(R.string.image_dispose_image);// 修图
        }
    }

    /**
     * Mode 0 hides the icon at once, so a second tap cannot start another save, and then saves on
     * a background thread, or only shows a toast when there is no SD card; mode 1 hands back the
     * current image; mode 2 does nothing here because its button has its own listener.
     */
    public void onClickAdd(View v) {
        switch (rightType) {
            case 0: // 0查看图片下载图片
                if (UtilsSDCard.hasSDcard()) {
                    rightImg.setVisibility(View.GONE);
                    new Thread(new ThreadShow()).start();
                } else {
                    showToast(getText(R.string.no_sd));
                }
                break;
            case 1:
                delImage();
                break;
            case 2:
                break;
        }
    }

    /**
     * Shared exit path for the back button, the back key, delete and a successful result, so every
     * exit plays the same transition.
     */
    public void onClickTopBack(View v) {
        finish();
        Const.overridePendingTransitionFinish(this);
    }

    /**
     * No file is removed here: the current page's path goes back to the caller as "localimgpath"
     * with RESULT_OK, and the screen closes.
     */
    private void delImage() {
        LogUtil.v("ActivityIamgePager", "##-->>DeleteImage:" + urls.get(pagerPosition));
        Intent intent = new Intent();
        intent.putExtra("localimgpath", urls.get(pagerPosition));
        setResult(RESULT_OK, intent);
        onClickTopBack(null);
    }

    /**
     * Builds one page per entry of fileList, loading each image with the shared image loader and
     * making it zoomable with PhotoViewAttacher.
     */
    private static class ImageAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        public List<String> fileList;
        private DisplayImageOptions options;
        private PhotoViewAttacher mAttacher;
        private boolean isMatch_parent;
        private View content;
        private RelativeLayout head_layout;

        ImageAdapter(Context context, List<String> fileList, boolean isMatch_parent, View content, RelativeLayout head_layout) {
            inflater = LayoutInflater.from(context);
            this.fileList = fileList;
            this.isMatch_parent = isMatch_parent;
            this.content = content;
            this.head_layout = head_layout;
            // The empty-URI and failure placeholders, the disk cache, and RGB_565 (2 bytes per
            // pixel instead of 4 for ARGB_8888) keep large images cheaper to hold; each image
            // fades in over 300 ms.
            options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true)
                    .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))
                    .build();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Clears the whole memory cache each time a page leaves the pager, so a page scrolled
            // back to is reloaded from the disk cache or its source.
            ImageLoader.getInstance().clearMemoryCache();
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.fragment_image_detail, view, false);
            assert imageLayout != null;
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.fragment_image_detail_iv);
            // mAttacher is replaced for every new page, so the callback uses the final local copy
            // that belongs to this page.
            final PhotoViewAttacher attacher = mAttacher = new PhotoViewAttacher(imageView);
            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                }
            });

            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            String url = fileList.get(position);
            if (url.startsWith("http") || url.startsWith("content")) {
                if (isCut) {
                    url = url+ SyncImageLoader.CUSTOMER_SIZE_2000;
                }
            } else {
                if (!url.startsWith("file://") && !url.startsWith("content")) {
                    url = "file://" + url;
                }
            }
            ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Turns the loader's failure type into a string resource for the toast.
                    int w = 0;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            w = R.string.IO_ERROR;
                            break;
                        case DECODING_ERROR:
                            w = R.string.DECODING_ERROR;
                            break;
                        case NETWORK_DENIED:
                            w = R.string.NETWORK_DENIED;
                            break;
                        case OUT_OF_MEMORY:
                            w = R.string.OUT_OF_MEMORY;
                            break;
                        case UNKNOWN:
                            w = R.string.UNKNOWN;
                            break;
                    }
                    Toast.makeText(view.getContext(), w, Toast.LENGTH_SHORT).show();
                    spinner.setVisibility(View.GONE);
                    // After a failure, as after success, the image view is stretched to the full
                    // height; the cast needs the image view's parent to be a RelativeLayout.
                    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    linearParams.height=ViewGroup.LayoutParams.MATCH_PARENT;
                    view.setLayoutParams(linearParams);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                    // Recomputes the zoom state for the bitmap that just arrived, which the
                    // attacher created before loading cannot know about.
                    attacher.update();
                    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    linearParams.height=ViewGroup.LayoutParams.MATCH_PARENT;
                    view.setLayoutParams(linearParams);
                }

            });

            // The returned layout is the key that isViewFromObject compares against and that
            // destroyItem later removes.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Keeps no adapter state; the activity saves the current page itself.
            return null;
        }
    }

    /**
     * Folder for saved images; fileName is recomputed from the URL before each check, so the
     * initial value here is replaced in modes 0.
     */
    String path = UtilsSDCard.getSDPath() + "DOCTOR/CHAT_IMAGES";
    String fileName = "MSG_" + System.currentTimeMillis() + ".png";

    /**
     * Runs off the main thread and reads pagerPosition when it is created, so it saves whichever
     * page is current at that moment. The media scanner broadcast makes the saved file visible to other
     * apps. The outcome goes to handler: 1 on success, 0 on failure.
     */
    class ThreadShow implements Runnable {
        /**
         * Reads the URL and its MD5 file name when the Runnable is built on the main thread, so
         * later page changes do not alter which image is saved.
         */
        private final String url = urls.get(pagerPosition);
        private final String saveName = UtilsSDCard.MD5(url) + ".png";

        @Override
        public void run() {
            if (UtilsSDCard.saveMyBitmap(UtilsSDCard.GetLocalOrNetBitmap(url), path,
                    saveName)) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path
                        + File.separator + saveName))));
                Message msg = new Message();
                msg.what = 1;
                msg.obj = saveName;
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Built on the main thread, so handleMessage runs there and may show toasts; what 1 carries
     * the saved file name in obj, and what 0 means the save failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showToast(getText(R.string.save_image) + path + File.separator + msg.obj);
            } else if (msg.what == 0) {
                showToast(getText(R.string.save_image_error));
            }
        }
    };


    /**
     * Shows the text in the app's own toast layout, centered on screen, for the long duration.
     */
    protected void showToast(CharSequence text) {
        LayoutInflater inflater = getLayoutInflater();
        View toastView = inflater.inflate(R.layout.customer_toast, null); // 获取自定义布局
        TextView toastTextView = (TextView) toastView.findViewById(R.id.toast_message); // 设置要显示的信息
        toastTextView.setText(text);
        Toast toast = new Toast(this);
        // 使用自定义布局
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pager's live item so recreation returns to the page the user was viewing.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    protected void onStop() {
        // onStart makes the same application call, so it runs each time the screen becomes visible
        // and each time it is hidden.
        super.onStop();
        ((MyApplication) getApplicationContext()).PushStopOrResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((MyApplication) getApplicationContext()).PushStopOrResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 (the Next button) is handled: on RESULT_OK this screen passes
        // RESULT_OK back to its own caller, with an intent naming ActivityImageDisposePatientInfo,
        // and closes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Intent intent = new Intent(ActivityImagePager.this, ActivityImageDisposePatientInfo.class);
                    setResult(RESULT_OK, intent);
                    onClickTopBack(null);
                    break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware back key goes through onClickTopBack for the same exit transition and
            // returns true so the default back handling does not also run.
            case KeyEvent.KEYCODE_BACK:
                onClickTopBack(null);
                return true;
            default:
                return super.onKeyDown(keyCode, event);

        }
    }
}
