package com.melraro.base.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.melnevex.base.utils.UtilsSDCard;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.WebViewToJS;
import com.melraro.base.net.NetGetPost;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.UtilsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JavaScript is switched on in initData, so the lint warning for it is suppressed on the class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActivityWeb extends BaseNavigateActivity implements PlatformActionListener {

    ProgressBar webview_progressBar1;
    WebView url_web_view;
    /**
     * Filled from the intent extras in initView, and onCreate reads WEB_URL from it with no null
     * check, so callers must always pass extras.
     */
    Bundle bundle = null;
    public static final String WEB_URL = "webUrl";

    public static final String TAG = "ActivityWeb";
    public static final String IS_SHOW_ACTION_BAR = "isShowActionBar";
    public static final String IS_NEED_WEB_VIEW_GO_BACK = "IS_NEED_WEB_VIEW_GO_BACK";
    /**
     * When false, back leaves the screen at once, even if the WebView has history.
     */
    private boolean isNeedWebViewGoBack = true;
    private String groupIdString;
    private UtilsDialog utilsDialog;
    private String shareUrlTitle;
    private Dialog dialog;
    private WebViewToJS webViewToJS;
    /**
     * Marks which group request is pending ("getGroupList" or "getGroupInfo"); both requests
     * answer through handlerNet into doSuccess, which branches on this value.
     */
    private String flag;
    /**
     * Last link tapped in the page, taken before any parameters are added; showShare uses it as
     * the share link when the bridge gives none.
     */
    private String shareUrlString;
    /**
     * WebView address read right after the last loadUrl; a later tap on exactly this address skips
     * rewriting on newer API levels.
     */
    private String urlCache;
    /** The host of the page this screen was opened with; only its pages get the "melnevex" bridge. */
    private String host;
    /**
     * Request code for the group information screen; a RESULT_OK under this code shows the
     * application-sent toast.
     */
    private static final int RESULT_APPLY_GROUP = 2;//申请加入群组

    /**
     * Progress bar switch: what 0 shows the bar and 1 hides it, both posted from
     * onProgressChanged.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    webview_progressBar1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    webview_progressBar1.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * WebViewClient，解决启动自带的浏览器打开超链接
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Only defers to the default handling; no credentials are supplied here.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A non-empty title from the bridge replaces whatever onReceivedTitle wrote into the
            // title bar.
            super.onPageFinished(view, url);
            String titleJs = webViewToJS.getTitleJs();
            if (!TextUtils.isEmpty(titleJs)) {
                titleTextView.setText(titleJs);
            }

        }

        /**
         * Always returns true, so the WebView never follows a link by itself; each link is either
         * loaded here with loadUrl or handed to another screen.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                try {
                    // Phone links open the dialer with the number filled in but not dialled; mail
                    // and map links use a plain view intent.
                    if (url.startsWith("tel:")) {
                        // 打开拨号界面并填入链接中的电话号码
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(dialIntent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    // 没有可处理该链接的应用时捕获异常
                    if (url.startsWith("mailto:")) {
                        // Only mail and map links get a message when no app can take them; a
                        // failed phone link is silent.
                        showToast(getResources().getString(R.string.label_about_mail_null));
                    }
                    if (url.startsWith("geo:")) {
                        showToast(getResources().getString(R.string.label_about_geo_null));
                    }
                }

            } else {
                // Any in-app link hides the share button first; it reappears only when the new
                // page's bridge sends what 1 to handlerIsShare.
                setSaveVisibility(false);
                shareUrlString = url;
                LogUtil.e(TAG, "##-->>url:" + url);
                if (    Build.VERSION.SDK_INT > 18 && url.equals(urlCache)) {
                    url_web_view.loadUrl(url);
                } else {
                    url = NetworkUtil.detectionUrlParams(url);
                    if (url.contains("melnevex://group")) {
                        String[] strings = url.split("/");
                        String groupId = strings[strings.length - 1];
                        LogUtil.e(TAG, "##-->>groupId:" + groupId);
                        goGroupInfo(groupId);
                    } else if (url.contains("melnevex://ResearchRegistration")) {//科研招募
                        String[] strings = url.split("/");
                        String scientificResearchId = strings[strings.length - 1];
                        LogUtil.e(TAG, "##-->>scientificResearchId:" + scientificResearchId);
                        Intent intent = new Intent(ActivityWeb.this, ActivityConsultApply.class);
                        intent.putExtra("scientificResearchId", scientificResearchId);
                        startActivity(intent);
                    } else if (url.contains("melnevex://consultation")) {//医生详情
                        String[] strings = url.split("/");
                        String doctorId = strings[strings.length - 1];
                        // Doctor links open the detail screen only for a non-empty ID and a
                        // patient user; for a doctor the tap does nothing and no page loads.
                        if(!TextUtils.isEmpty(doctorId)) {
                            if (!MyApplication.isDoctor) {
                            Intent intent = new Intent(ActivityWeb.this, DoctorInfoScreen.class);
                            intent.putExtra("doctorId", doctorId);
                            startActivity(intent);
                            }
                        }
                    } else {
                        // Plain links are tagged with the user's role, so the server sees
                        // client=doctor or client=patient.
                        Map<String, String> params = new HashMap<String, String>();
                        if (MyApplication.isDoctor) {
                            params.put("client", "doctor");
                        } else {
                            params.put("client", "patient");
                        }
                        url = NetworkUtil.setUrlParams(url, params);
                        LogUtil.e(TAG, "##-->>url:" + url);
                        // The bridge is set or removed before loadUrl so that the page it loads
                        // sees the right state from the start.
                        bridgeFor(view, url);
                        view.loadUrl(url);
                        // Kept for the same-address check above.
                        urlCache = view.getUrl();
                    }
                }
            }
            return true;

        }

    }
    /**
     * 设置title
     */
    private WebChromeClient myWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            shareUrlTitle = title;
            titleTextView.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Any positive progress shows the bar. At 100 both messages are sent in order, so the
            // bar ends hidden.
            if (newProgress > 0) {
                handler.sendEmptyMessage(0);
            }
            if (newProgress == 100) {
                handler.sendEmptyMessage(1);
            }
            webview_progressBar1.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first: it finds the views and fills bundle, and initData and the URL
        // read both use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        initView();
        initData();

        String url = bundle.getString(ActivityWeb.WEB_URL);
        // The title bar shows the raw address until the page's own title arrives.
        titleTextView.setText(url);
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
        }
        if(!TextUtils.isEmpty(url))
        LogUtil.v(TAG, "##-->>URL:" + url);
        setSaveVisibility(false);
        // String.valueOf keeps Uri.parse from getting null when no URL was passed. The host saved
        // here is what bridgeFor compares every later link against.
        host = Uri.parse(String.valueOf(url)).getHost();
        // The start page loads with the bridge registered in initData, before any host check; the
        // clients are attached right after this call.
        url_web_view.loadUrl(url);
        urlCache = url_web_view.getUrl();
        url_web_view.setWebViewClient(new MyWebViewClient());
        url_web_view.setWebChromeClient(myWebChromeClient);
    }

    /**
     * Both booleans default to true when the extra is absent, so the action bar shows and back
     * walks history unless the caller opts out.
     */
    private void initView() {
        url_web_view = (WebView) findViewById(R.id.url_web_view);
        webview_progressBar1 = (ProgressBar) findViewById(R.id.webview_progressBar1);
        bundle = getIntent().getExtras();
        boolean isShowActionBar = getIntent().getBooleanExtra(IS_SHOW_ACTION_BAR, true);
        isNeedWebViewGoBack = getIntent().getBooleanExtra(IS_NEED_WEB_VIEW_GO_BACK, true);
        if (!isShowActionBar) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
        }

    }

    /**
     * 初始化
     */
    private void initData() {
        utilsDialog = new UtilsDialog(this);
        url_web_view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = url_web_view.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webViewToJS = new WebViewToJS(this, handlerIsShare);
        url_web_view.addJavascriptInterface(webViewToJS, "melnevex");
    }

    /** Gives the bridge to the next page loaded only when it is on the screen's own host. */
    private void bridgeFor(WebView view, String url) {
        if (TextUtils.equals(Uri.parse(url).getHost(), host)) {
            view.addJavascriptInterface(webViewToJS, "melnevex");
        } else {
            view.removeJavascriptInterface("melnevex");
        }
    }

    /**
     * Messages from the bridge: 1 turns the save button into a share button; 2 closes the screen
     * through the base back action, skipping the WebView history walk in onClickTopBack.
     */
    private Handler handlerIsShare = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setSaveVisibility(true);
                    setSaveTextView(R.string.share);
                    break;
                case 2:
                    ActivityWeb.super.onClickTopBack(null);
                    break;
            }
        }
    };

    @Override
    public void onClickSave(View view) {
        super.onClickSave(view);
        String hendUrl = webViewToJS.getHendUrl();
        if (!TextUtils.isEmpty(hendUrl)) {
            if (UtilsSDCard.isBitmapExistInFiles(getApplicationContext(), hendUrl)) {
                showShare();
            } else {
                // The dialog is built once and reused on later taps.
                if (dialog == null) {
                    LayoutInflater inflater = this.getLayoutInflater();
                    View customerView = inflater.inflate(R.layout.progress_hud, null);
                    TextView loadingText = (TextView) customerView.findViewById(R.id.message);
                    loadingText.setText(getString(R.string.loading_waiting));
                    dialog = new Dialog(this, R.style.DialogLoading);
                    dialog.setContentView(customerView);
                }
                dialog.show();
                new ImageAsyncTask().execute();
            }
        } else {
            showShare();
        }
    }

    /**
     * Results from NetGetPost: only what 1 is handled and passed to doSuccess; other codes are
     * ignored.
     */
    private Handler handlerNet = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    doSuccess(msg.obj);
                    break;
            }
        }
    };

    /**
     * 检查群是否存在，是否是群成员
     *
     * @param groupId 群ID
     */
    private void goGroupInfo(String groupId) {
        groupIdString = groupId;
        flag = "getGroupList";
        if (NetworkUtil.isNetworkAvailable(this)) {
            String urlString = ServiceConstants.BASEURL + ServiceConstants.GET_DOCTOR_MY_GROUP;
            NetGetPost netGetPost = new NetGetPost(this, handlerNet);
            netGetPost.execute(urlString, null, getString(R.string.msg_loading), "GET");
        }

    }

    /**
     * 获取群详情
     *
     * @param groupId 群ID
     */
    private void getGroupInfo(String groupId) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            flag = "getGroupInfo";
            String urlString = ServiceConstants.BASEURL + ServiceConstants.GET_GROUP_INFO + "?group_id=" + groupId;
            NetGetPost netGetPost = new NetGetPost(this, handlerNet);
            netGetPost.execute(urlString, null, getString(R.string.msg_loading), "GET");
        }

    }

    @Override
    protected void doSuccess(Object obj) {
        super.doSuccess(obj);
        try {
            if (flag.equals("getGroupList")) {
                if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                    LogUtil.e(TAG, "##-->>得到我的会诊群：" + obj.toString());
                    JSONObject jsonObjectData = (JSONObject) obj;
                    if (!jsonObjectData.isNull("groups")) {
                        JSONArray jsonArray = jsonObjectData.getJSONArray("groups");
                        boolean isGroup = false;
                        // Stops at the first matching group_id; entries without a group_id are
                        // skipped.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (!jsonObject.isNull("group_id")) {
                                String group_id = jsonObject.getString("group_id");
                                if (groupIdString.equals(group_id)) {
                                    isGroup = true;
                                    break;
                                }
                            }

                        }
                        if (isGroup) {
                            Intent intent = new Intent(this, ActivityGroupChat.class);
                            intent.putExtra("groupId", groupIdString);
                            startActivity(intent);
                            Const.overridePendingTransition(this);
                        } else {
                            getGroupInfo(groupIdString);
                        }
                    }
                }
            } else if (flag.equals("getGroupInfo")) {
                Intent intent = new Intent(this, ActivityGroupChatSettingInformation.class);
                intent.putExtra("group_id", groupIdString);
                intent.putExtra("group_info", obj.toString());
                startActivityForResult(intent, RESULT_APPLY_GROUP);
                Const.overridePendingTransition(this);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "##-->>doSuccess error:" + e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK counts; a cancelled screen shows nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_APPLY_GROUP:
                    utilsDialog.showToast(getString(R.string.group_chat_setting_information_appay_ok));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 分享
     */
    private void showShare() {
        // The stored head image is named by the MD5 of hendUrl inside the documents directory, the
        // same path ImageAsyncTask writes to.
        String path = null;
        if (!TextUtils.isEmpty(webViewToJS.getHendUrl())) {
            path = UtilsSDCard.getExternalFilesDirDocuments(this) + UtilsSDCard.MD5(webViewToJS.getHendUrl());
        }

        // Link fallback order: bridge share URL, then the last tapped link.
        String shareUrl = webViewToJS.getShareUrl();
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = shareUrlString;
        }

        String text = webViewToJS.getContent();
        //内容+换行+链接
        text += "\n" + shareUrl;
        int ico;
        if (isDoctor()) {
            ico = R.drawable.icon_doctor;
            // When the stored image is not found, the role's default image in the same directory
            // is used: doctor.png for doctors, patients.png for patients.
            if (!UtilsSDCard.isFileExist(path)) {
                path = UtilsSDCard.getExternalFilesDirDocuments(this) + "doctor.png";
            }
        } else {
            ico = R.drawable.icon_patient;
            if (!UtilsSDCard.isFileExist(path)) {
                path = UtilsSDCard.getExternalFilesDirDocuments(this) + "patients.png";
            }
        }
        // The SDK is initialised before the share dialog is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setNotification(ico, getString(R.string.app_name));
        String title = webViewToJS.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.share);
        }
        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本
        oks.setText(text);
        // 分享链接
        oks.setUrl(shareUrl);
        oks.setImagePath(path);

        // Final copy so the inner listener and callback can use the text.
        final String textFinal = text;
        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_copy);
        String label = getResources().getString(R.string.copy);
        // Extra "copy" entry in the share dialog that puts the share text on the clipboard.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("copy", textFinal);
                clip.setPrimaryClip(clipData);
                showToast(getString(R.string.copy_successful));
            }
        };
        oks.setCustomerLogo(enableLogo, enableLogo, label, listener);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, cn.sharesdk.framework.Platform.ShareParams paramsToShare) {

                // The platform named "WechatMoments" gets the whole text as its title; the SMS
                // platform gets no image.
                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setTitle(textFinal);
                } else if ("ShortMessage".equals(platform.getName())) {//短信
                    paramsToShare.setImagePath(null);
                }

            }

        });

        // 以对话框形式显示分享界面
        oks.setDialogMode();
        // 非静默分享
        oks.setSilent(false);

        // Results come back to onCancel, onComplete and onError, which post to handlerShare.
        oks.setCallback(this);// 分享回调

        oks.show(ActivityWeb.this);

    }

    /**
     * Fetches the hendUrl image into the documents directory under its MD5 name. If downLoadFile
     * returns -1, it loads the bitmap instead and writes it with bitmapCacheWrite, deleting the
     * cache entry if the write fails. The 0 it returns is ignored.
     */
    class ImageAsyncTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // The directory is created before the file path in it is written to.
            UtilsSDCard.newCatalogue(UtilsSDCard.getExternalFilesDirDocuments(getApplicationContext()));
            String filePathName = UtilsSDCard.getExternalFilesDirDocuments(getApplicationContext()) + UtilsSDCard.MD5(webViewToJS.getHendUrl());
            UtilsSDCard utilsSDCard = new UtilsSDCard();
            int length = utilsSDCard.downLoadFile(webViewToJS.getHendUrl(), filePathName);
            if (length == -1) {
                Bitmap bitmap = UtilsSDCard.GetLocalOrNetBitmap(webViewToJS.getHendUrl());
                if (!UtilsSDCard.bitmapCacheWrite(getApplicationContext(), webViewToJS.getHendUrl(), bitmap)) {
                    UtilsSDCard.deleteCacheBitmap(getApplicationContext(), webViewToJS.getHendUrl());
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    // The fallback bitmap is only needed for the write, so it is recycled here.
                    bitmap.recycle();
                }
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The dialog is dismissed and sharing starts whether or not the image was saved;
            // showShare then falls back to the role image.
            if (dialog != null) {
                dialog.dismiss();
            }
            showShare();
        }
    }

    /**
     * Created with the no-argument constructor on the activity's thread, so the toasts run there
     * whichever thread the share callbacks come from. Codes 0, 1 and 2 mean cancel, success and
     * error.
     */
    private Handler handlerShare = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    utilsDialog.showToast(getString(R.string.SHARE_CANCEL));
                    break;
                case 1:
                    utilsDialog.showToast(getString(R.string.SHARE_SUCCESS));
                    break;
                case 2:
                    utilsDialog.showToast(getString(R.string.SHARE_ERROR));
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onCancel(cn.sharesdk.framework.Platform arg0, int arg1) {
        handlerShare.sendEmptyMessage(0);
    }

    @Override
    public void onComplete(cn.sharesdk.framework.Platform arg0, int arg1, HashMap<String, Object> arg2) {
        handlerShare.sendEmptyMessage(1);
    }

    @Override
    public void onError(cn.sharesdk.framework.Platform arg0, int arg1, Throwable arg2) {
        handlerShare.sendEmptyMessage(2);
    }

    @Override
    public void onClickTopBack(View view) {
        // canGoBack ensures the current index is at least 1, so the entry before it exists. The
        // bridge is decided for that entry's URL before goBack, since this path skips the link
        // handling above.
        if (isNeedWebViewGoBack && url_web_view.canGoBack()) {
            WebBackForwardList history = url_web_view.copyBackForwardList();
            bridgeFor(url_web_view, history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
            url_web_view.goBack();
            // The share button hides again until the earlier page's bridge shows it.
            setSaveVisibility(false);
        } else {
            super.onClickTopBack(view);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same route as the top back button and is always
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClickTopBack(null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

}
