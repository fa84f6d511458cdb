/*
 * Builds one confirm dialog, one waiting dialog and one toast per instance, inflating each from a
 * layout on first use and only re-texting it afterwards. The four showConfirm overloads forward to
 * showConfirmDialog, which configures the shared confirm dialog on every call. The one-button
 * variants also block the back key and outside touches. dismiss() closes whichever dialogs exist,
 * while isShowing() reports only the waiting dialog. The context must be an Activity, because the
 * confirm dialog's width is taken from its screen.
 */
package com.melnevex.base.utils.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.base.R;
import com.melnevex.base.utils.UtilsLog;
import com.melnevex.base.utils.UtilsScreen;
import com.melnevex.base.utils.UtilsString;

/**
 * Dialog管理类<br>
 * Dialog必须继承相同的风格
 * 
 * 
 */
public class UtilsDialog {
	private final String TAG = "UtilsDialog";
	private Context context;
	private UtilsCompatible utilsCompatible;

	/** Confirm */
	private Dialog dialogConfirm;
	private Button dialogConfirmBtRight, dialogConfirmBtLeft;
	private ImageView dialogConfirmDivider1, dialogConfirmDivider2;
	private TextView dialogConfirmTitle;
	private TextView dialogConfirmMessage;

	/** Waiting */
	private Dialog dialogWaiting;
	private TextView dialogWaitingMessage;

	/** Toast */
	private Toast baseToast;
	private TextView baseToastMessage;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public UtilsDialog(Context context) {
		super();
		this.context = context;
		utilsCompatible = new UtilsCompatible(context);
	}

	/**
	 * 用户检查对话框是否开启，如果是开启状态，将其关闭
	 */
	public void dismiss() {
		// Any exception from closing is logged and swallowed, so callers can call this whether or
		// not the dialogs are showing.
		try {
			if (dialogConfirm != null) {
				dialogConfirm.dismiss();
			}
			if (dialogWaiting != null) {
				dialogWaiting.dismiss();
			}
		} catch (Exception e) {
			if (!UtilsString.isEmpty(e.toString()))
				UtilsLog.e(TAG, "##-->>dismiss():" + e.toString());
		}
	}

	/*****************************************************************************************/
	// Confirm
	/*****************************************************************************************/
	/**
	 * 两个按钮
	 * 
	 * @param title
	 * @param message
	 * @param splitListener
	 * @param confirmListener
	 */
	public void showConfirm(String title, String message, View.OnClickListener splitListener, View.OnClickListener confirmListener) {
		// The first listener goes to the right button and the second to the left one. With empty
		// texts, the right button reads R.string.confirm and the left R.string.cancel.
		showConfirmDialog(title, message, "", "", splitListener, confirmListener, false);
	}

	/**
	 * 设置按钮名字
	 * @param title
	 * @param message
	 * @param btRight
	 * @param btLeft
	 * @param splitListener
	 * @param confirmListener
	 */
	public void showConfirm(String title, String message, String btRight, String btLeft, View.OnClickListener splitListener, View.OnClickListener confirmListener) {
		showConfirmDialog(title, message, btRight, btLeft, splitListener, confirmListener, false);
	}

	/**
	 * 只有一个按钮
	 * 
	 * @param title
	 * @param message
	 * @param btOkText
	 * @param confirmListener
	 */
	public void showConfirm(String title, String message, String btOkText, View.OnClickListener confirmListener) {
		// The single button is the right one, with btOkText and confirmListener; the left button
		// is hidden.
		showConfirmDialog(title, message, btOkText, "", confirmListener, null, true);
	}

	/**
	 * 只有一个Ok按钮
	 * 
	 * @param title
	 * @param message
	 * @param confirmListener
	 */
	public void showConfirm(String title, String message, View.OnClickListener confirmListener) {
		showConfirmDialog(title, message, "", "", confirmListener, null, true);
	}

	/**
	 * Button clicks only run the given listeners and nothing here closes the dialog, so the
	 * listeners must call dismiss() themselves.
	 */
	private void showConfirmDialog(String title, String message, String btRight, String btLeft, View.OnClickListener rightListener, View.OnClickListener leftListener, final boolean isShowOnlyOneBt) {
		if (dialogConfirm == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View customerView = inflater.inflate(R.layout.base_dialog_confirm, null);
			dialogConfirmDivider1 = (ImageView) customerView.findViewById(R.id.base_dialog_confirm_divider_1);
			dialogConfirmDivider2 = (ImageView) customerView.findViewById(R.id.base_dialog_confirm_divider_2);
			dialogConfirmTitle = (TextView) customerView.findViewById(R.id.base_dialog_confirm_title);
			dialogConfirmMessage = (TextView) customerView.findViewById(R.id.base_dialog_confirm_message);
			dialogConfirmBtRight = (Button) customerView.findViewById(R.id.base_dialog_confirm_bt_right);
			dialogConfirmBtLeft = (Button) customerView.findViewById(R.id.base_dialog_confirm_bt_left);

			dialogConfirm = new Dialog(context, R.style.Base_DialogLoading);
			dialogConfirm.setContentView(customerView);

			Window dialogWindow = dialogConfirm.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// The width is five sixths of the screen, divided first and so rounded down: a 1080 px
			// screen gives 1080 / 6 * 5 = 900.
			lp.width = (UtilsScreen.getWidth((Activity) context) / 6) * 5;
			dialogWindow.setAttributes(lp);
		}

		// 每次显示都更新按钮的监听
		dialogConfirmBtRight.setOnClickListener(rightListener);
		dialogConfirmBtLeft.setOnClickListener(leftListener);

		// With a title, the title takes the rounded top background and the message a flat colour.
		// Without one, the message takes the top background, since it is then the top view.
		if (!TextUtils.isEmpty(title)) {// 有头部
			dialogConfirmTitle.setVisibility(View.VISIBLE);
			dialogConfirmDivider1.setVisibility(View.VISIBLE);
			dialogConfirmTitle.setText(title);
			utilsCompatible.setBg(dialogConfirmTitle, R.drawable.shape_menu_top_bg_b);
			dialogConfirmMessage.setBackgroundColor(context.getResources().getColor(R.color.menu_item_bg_b));
		} else { // 无头部
			dialogConfirmTitle.setVisibility(View.GONE);
			dialogConfirmDivider1.setVisibility(View.GONE);
			utilsCompatible.setBg(dialogConfirmMessage, R.drawable.shape_menu_top_bg_b);
			dialogConfirmTitle.setBackgroundColor(context.getResources().getColor(R.color.menu_item_bg_b));
		}
		if (!TextUtils.isEmpty(message)) {
			dialogConfirmMessage.setText(message);
		} else {
			dialogConfirmMessage.setText("");
		}
		if (!TextUtils.isEmpty(btRight)) {
			dialogConfirmBtRight.setText(btRight);
		} else {
			// Empty button texts fall back to string resources, so the reused dialog never keeps
			// the previous call's labels.
			dialogConfirmBtRight.setText(R.string.confirm);
		}
		if (!TextUtils.isEmpty(btLeft)) {
			dialogConfirmBtLeft.setText(btLeft);
		} else {
			dialogConfirmBtLeft.setText(R.string.cancel);
		}
		// The right button's background follows the layout: the bottom shape when it stands alone,
		// the right-corner shape when it sits beside the left button.
		if (isShowOnlyOneBt) {
			dialogConfirmBtLeft.setVisibility(View.GONE);
			dialogConfirmDivider2.setVisibility(View.GONE);

			utilsCompatible.setBg(dialogConfirmBtRight, R.drawable.selector_menu_bottom_bg);
		} else {
			dialogConfirmBtLeft.setVisibility(View.VISIBLE);
			dialogConfirmDivider2.setVisibility(View.VISIBLE);

			utilsCompatible.setBg(dialogConfirmBtRight, R.drawable.selector_dialog_bottom_right_bg);
		}

		// Only the two-button dialog closes on a touch outside it.
		dialogConfirm.setCanceledOnTouchOutside(!isShowOnlyOneBt);
		// Returning true consumes every key, including back, so a one-button dialog closes only
		// through its listener or dismiss(); the two-button dialog lets keys through.
		dialogConfirm.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				/** 是否为只有一个键 */
				return isShowOnlyOneBt;
			}
		});

		dialogConfirm.show();
	}

	/*****************************************************************************************/
	// Waiting
	/*****************************************************************************************/
	public void showWaiting(String message) {
		// An empty message falls back to R.string.wait.
		if (TextUtils.isEmpty(message)) {
			message = context.getString(R.string.wait);
		}
		if (dialogWaiting == null) {
			View customerView = LayoutInflater.from(context).inflate(R.layout.base_dialog_waiting, null);
			dialogWaitingMessage = (TextView) customerView.findViewById(R.id.base_dialog_waiting_message);

			ImageView dialogWaitingImage = (ImageView) customerView.findViewById(R.id.base_dialog_waiting_image);
			// The spinner is started only when the view is first built; later shows reuse it
			// without restarting it.
			AnimationDrawable spinner = (AnimationDrawable) dialogWaitingImage.getBackground();
			spinner.start();

			dialogWaiting = new Dialog(context, R.style.Base_DialogLoading);
			dialogWaiting.setContentView(customerView);

			Window dialogWindow = dialogWaiting.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setAttributes(lp);
		}
		dialogWaitingMessage.setText(message);

		dialogWaiting.show();
	}

	public boolean isShowing() {
		// Reflects only the waiting dialog; a visible confirm dialog does not count.
		if (dialogWaiting != null) {
			return dialogWaiting.isShowing();
		} else {
			return false;
		}
	}

	/*****************************************************************************************/
	// Toast
	/*****************************************************************************************/
	public void showToast(String message) {
		// One Toast with a centred custom view is built once and then only re-texted.
		if (baseToast == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.base_toast, null);
			baseToastMessage = (TextView) view.findViewById(R.id.base_toast_message);
			baseToast = new Toast(context);
			baseToast.setView(view);
			baseToast.setGravity(Gravity.CENTER, 0, 0);
			baseToast.setDuration(Toast.LENGTH_SHORT);
		}

		// Empty or null messages are ignored and nothing is shown.
		if (!TextUtils.isEmpty(message)) {
			baseToastMessage.setText(message);
			baseToast.show();
		}
	}

}
