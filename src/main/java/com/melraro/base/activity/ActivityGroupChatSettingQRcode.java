/*
 * Shows a group's name, avatar and a QR code built from the group link passed in the launching
 * intent, and lets the user save the card as an image or share it. onCreate sizes the views first,
 * then fills them, then attaches listeners. Sharing looks for a cached image stored under the QR
 * link; if there is none, ImageAsyncTask screenshots the QR view in the background, caches it,
 * then calls showShare. Saving runs ThreadShow on a plain thread, which captures the card layout
 * to external storage and reports the path through handler.
 */
package com.melraro.base.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.melnevex.base.utils.UtilsSDCard;
import com.melnevex.zxing.utils.UtilsBitmap;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.ScreenShot;
import com.melraro.base.utils.ScreenUtil;

import java.io.File;
import java.util.HashMap;

/**
 * Implementing PlatformActionListener lets showShare pass this activity to oks.setCallback, so
 * each share outcome ends in one of the three toast callbacks below.
 */
public class ActivityGroupChatSettingQRcode extends BaseNavigateActivity implements PlatformActionListener {
    private static final String TAG = "ActivityGroupChatSettingQRcode";
    private LinearLayout group_qr_code_ll_card;
    private ImageView group_qr_code_iv_head;
    private ImageView group_qr_code_iv_qr_code;
    private TextView group_qr_code_tv_name;
    private Button group_qr_code_iv_qr_share;
    /**
     * Built on the first share click that needs a screenshot, then reused;
     * ImageAsyncTask.onPostExecute dismisses it.
     */
    private Dialog dialog;
    private String realName;

    private GreenDaoUserInfoRepository greenDaoUserInfoRepository;

    private DisplayImageOptions options; // DisplayImageOption是用于设置图片显示的类

    /**
     * Side length in pixels of the square QR view. The same value sizes both the view and the
     * generated bitmap, so the code fills the view exactly.
     */
    private int width;

    private String Group_Name;
    private String Group_Head;
    private String Group_QRcodeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initData renders the QR at the width computed in initView, and the
        // listeners use fields set by both.
        setContentView(R.layout.activity_group_chat_setting_qr_code);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        setSaveBarcodeVisibility(true);
        group_qr_code_ll_card = (LinearLayout) findViewById(R.id.group_qr_code_ll_card);
        group_qr_code_iv_head = (ImageView) findViewById(R.id.group_qr_code_iv_head);
        group_qr_code_iv_qr_code = (ImageView) findViewById(R.id.group_qr_code_iv_qr_code);
        group_qr_code_tv_name = (TextView) findViewById(R.id.group_qr_code_tv_name);
        group_qr_code_iv_qr_share = (Button) findViewById(R.id.group_qr_code_iv_qr_share);

        //动态设置二位码大小
        width = ScreenUtil.getWidth(this);
        // Leaves a 40dp margin. For example, a 1080 px wide screen at density 3 gives 1080 - 120 =
        // 960 px.
        width = width - ScreenUtil.dip2px(this, 40);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) group_qr_code_iv_qr_code.getLayoutParams(); //取二维码控件当前的布局参数

        LogUtil.v(TAG, "##-->>linearParams.width:" + width);
        linearParams.width = width;// 控件的宽设为计算后的宽度
        linearParams.height = width;// 控件的高与宽相同
        group_qr_code_iv_qr_code.setLayoutParams(linearParams); //使设置好的布局参数应用到二维码控件中
    }

    private void initData() {
        greenDaoUserInfoRepository = new GreenDaoUserInfoRepository(this);
        // The logged-in user's name becomes part of the share title in showShare.
        realName = greenDaoUserInfoRepository.getUserInfo(MyApplication.loginUserId).getUserName();
        // The default group logo covers loading, empty and failed avatars. RGB_565 uses 2 bytes
        // per pixel instead of 4, and the avatar corners are rounded with a 15 px radius.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.group_chat_logo_default)
                .showImageForEmptyUri(R.drawable.group_chat_logo_default)
                .showImageOnFail(R.drawable.group_chat_logo_default)
                .cacheInMemory(true)//缓存至内存
                .cacheOnDisk(true)//缓存至手机SDCard
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(15))
                .build();

        Intent intent = getIntent();
        Group_Name = intent.getStringExtra("Group_Name");
        Group_Head = intent.getStringExtra("Group_Head");
        Group_QRcodeUrl = intent.getStringExtra("Group_QRcodeUrl");


        // Name and avatar are only applied when non-empty; otherwise the layout's defaults stay.
        if (!TextUtils.isEmpty(Group_Name)) {
            group_qr_code_tv_name.setText(Group_Name);
        }

        if (!TextUtils.isEmpty(Group_Head)) {
            ImageLoader.getInstance().displayImage(Group_Head, group_qr_code_iv_head, options);
        }

        try {
            // Encodes the link at width x width. Any exception is caught, so the screen still
            // opens without a QR image.
            Bitmap bitmap = UtilsBitmap.create2DCode(Group_QRcodeUrl, width, width);
            group_qr_code_iv_qr_code.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    private void initListener() {
        //长按弹出对话框，可保存、分享二维码
        group_qr_code_iv_qr_code.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDialogMenuBottom(getString(R.string.group_chat_setting_qr_code_card_save)
                        , getString(R.string.group_chat_setting_qr_code_card_share));

                return false;
            }
        });
        group_qr_code_iv_qr_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Group_QRcodeUrl is the cache key that ImageAsyncTask writes under. A hit skips
                // the screenshot and goes straight to sharing.
                if (UtilsSDCard.isBitmapExistInFiles(getApplicationContext(), Group_QRcodeUrl)) {
                    //使用onekeyShare进行分享;
                    showShare();

                } else {

                    // Storage must be present before a screenshot can be cached; otherwise only a
                    // toast is shown.
                    if (UtilsSDCard.hasSDcard()) {

                        if (dialog == null) {
                            LayoutInflater inflater = getLayoutInflater();
                            View customerView = inflater.inflate(R.layout.progress_hud, null);
                            TextView message = (TextView) customerView.findViewById(R.id.message);
                            message.setText(getString(R.string.loading_waiting));
                            dialog = new android.app.Dialog(ActivityGroupChatSettingQRcode.this,
                                    R.style.DialogLoading);
                            dialog.setContentView(customerView);
                        }

                        dialog.show();
                        // The screenshot and cache write run off the UI thread while the dialog is
                        // up; the task's onPostExecute then opens the share UI.
                        new ImageAsyncTask().execute();
                    } else {
                        showToast(getText(R.string.no_sd));
                    }
                }
            }

        });
    }

    /**
     * Shows the same save/share menu as the long press on the QR image.
     */
    public void onClick(View view) {
        showDialogMenuBottom(getString(R.string.group_chat_setting_qr_code_card_save)
                , getString(R.string.group_chat_setting_qr_code_card_share));

    }

    //保存名片
    @Override
    public void onClickAddPatients(final View v) {
        super.onClickAddPatients(v);

        if (UtilsSDCard.hasSDcard()) {
            // Saving the card runs on a new thread. Its result comes back through handler, so the
            // toast is shown on the main thread.
            new Thread(new ThreadShow()).start();
        } else {
            showToast(getText(R.string.no_sd));
        }
    }


    //分享名片
    @Override
    public void onClickAddDoctor(View view) {
        super.onClickAddDoctor(view);
        // Sharing goes through the share button's own logic, including the cache check and
        // screenshot fallback.
        group_qr_code_iv_qr_share.performClick();
    }


    /**
     * 保存文件到SDCARD
     */
    class ThreadShow implements Runnable {

        @Override
        public void run() {
            String path = UtilsSDCard.getSDPath() + "DOCTOR/CARD_IMAGES";
            // The directory is created before the screenshot is written into it.
            UtilsSDCard.newCatalogue(path);
            // A millisecond timestamp in the name gives each save its own file, e.g.
            // CARD_<millis>.png.
            String fileName = "CARD_" + System.currentTimeMillis() + ".png";
            // Captures the whole card layout (avatar, name and QR), not only the QR view that
            // sharing uses.
            ScreenShot.shoot(group_qr_code_ll_card, path + File.separator + fileName);
            // The file URI is announced to the media scanner so the saved image appears in the
            // gallery.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path + File.separator + fileName));
            intent.setData(uri);
            sendBroadcast(intent);// 这个广播的目的就是更新图库

            Message msg = new Message();
            msg.obj = path + File.separator + fileName;
            // 1 is the only code handleMessage acts on; obj carries the full saved path for the
            // toast.
            msg.what = 1;

            handler.sendMessage(msg);
        }
    }


    /**
     * Created together with the activity, so it is bound to the main thread's looper and
     * handleMessage can touch the UI.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    showToast(getText(R.string.msg_barcode_save) + msg.obj.toString());
                    break;
            }
        }
    };


    //使用onekeyShare进行分享;
    private void showShare() {

        // The image path is the documents directory plus the MD5 of the QR link, one file a group.
        String pathString = UtilsSDCard.getExternalFilesDirDocuments(this) + UtilsSDCard.MD5(Group_QRcodeUrl);
        // Declared final so the copy listener and share callback below can capture it.
        final String url = Group_QRcodeUrl;
        String state;
        int ico;
        // Doctor or patient accounts each get their own notification icon and recommendation text.
        if (isDoctor()) {
            ico = R.drawable.icon_doctor;
            state = getString(R.string.recommended_doctor_group);
        } else {
            ico = R.drawable.icon_patient;
            state = getString(R.string.recommended_patients_group);
        }
        // The text is the recommendation line, a newline, then the link; the copy button and the
        // WechatMoments title reuse it.
        final String textFinal = state + "\n" + url;  //分享的内容


        // ShareSDK is initialised before OnekeyShare is built, on every share.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();

        // 分享时Notification的图标和文字
        oks.setNotification(ico, getString(R.string.app_name));
        // Falls back to the generic share title when the user has no name; otherwise the quoted
        // name is prefixed to the recommendation string.
        if (TextUtils.isEmpty(realName)) {
            oks.setTitle(getString(R.string.share));
        } else {
            oks.setTitle("“" + realName + "”" + getString(R.string.recommended_group));
        }

        oks.setTitleUrl(url);
        oks.setText(textFinal);
        oks.setUrl(url);

        //图片路径
        oks.setImagePath(pathString);

        // 添加复制按钮
        Bitmap enableLogo = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_copy);
        // The same logo bitmap is used for both icon states of the copy entry. Clicking it puts
        // textFinal on the clipboard.
        String label = this.getResources().getString(R.string.copy);
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                //复制到粘贴板
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("copy",textFinal);
                clip.setPrimaryClip(clipData);
                showToast(getString(R.string.copy_successful));
            }
        };
        oks.setCustomerLogo(enableLogo, enableLogo, label, listener);


        // Dialog mode with setSilent(false) shows the platform chooser rather than sharing
        // straight to one platform.
        oks.setDialogMode();
        oks.setSilent(false);
        //改写分享回调
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // For WechatMoments the title is replaced with the full text, so both the
                // recommendation and the link appear there.
                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setTitle(textFinal);
                } else if ("ShortMessage".equals(platform.getName())) {
                    //短息分享不设置图片
                    paramsToShare.setImagePath(null);
                }
            }
        });
        // The outcome of the chosen platform is delivered to onCancel, onComplete or onError.
        oks.setCallback(this);
        // 启动分享GUI
        oks.show(this);
    }


    @Override
    public void onCancel(Platform arg0, int arg1) {
        showToast(getString(R.string.SHARE_CANCEL));
    }

    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
        showToast(getString(R.string.SHARE_SUCCESS));
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        showToast(getString(R.string.SHARE_ERROR));
    }


    /**
     * Async
     */
    class ImageAsyncTask2 extends AsyncTask<Integer, Integer, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Fetches the group avatar from a local or network source off the UI thread.
            Bitmap bitmap = UtilsSDCard.GetLocalOrNetBitmap(Group_Head);
            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                // Redraws the QR at the view's size with the fetched avatar passed in. Any failure
                // leaves the current image in place.
                Bitmap bitmap = UtilsBitmap.cretaeQRcode(Group_QRcodeUrl, result, width, width);
                group_qr_code_iv_qr_code.setImageBitmap(bitmap);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Async
     */
    class ImageAsyncTask extends AsyncTask<Integer, Integer, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Only the QR view is captured, so the shared image differs from the full card that
            // ThreadShow saves.
            Bitmap bitmap = ScreenShot.takeScreenShot(group_qr_code_iv_qr_code);

            // The screenshot is cached under the Group_QRcodeUrl key, the same key the share button
            // checks and showShare turns into the image path. A failed write deletes the entry so
            // a partial file is not later taken as the cached image.
            if (!UtilsSDCard.bitmapCacheWrite(getApplicationContext(), Group_QRcodeUrl, bitmap)) {
                // This deletion keeps the share button's existence check from later finding a
                // partial cache entry.
                UtilsSDCard.deleteCacheBitmap(getApplicationContext(), Group_QRcodeUrl);
            }

            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null check is needed because the dialog is built only in the share click path.
            if (dialog != null) {
                dialog.dismiss();
            }
            // Sharing opens even if the cache write failed; showShare points at the cache path
            // either way.
            showShare();
        }
    }
}
