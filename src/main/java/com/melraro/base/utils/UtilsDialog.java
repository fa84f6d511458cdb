/*
 * Extends the base library's dialog helper with several custom dialogs. Each one except the date
 * picker is inflated once on first use and kept in fields; later calls only refill its texts and
 * listeners and show it again. After the user confirms, callers read the result through getters
 * that look at those same fields, so every getter reflects the last dialog of its kind. The date
 * dialog is rebuilt on every call. dismiss closes the base class's dialogs first, then each of
 * these that is showing.
 */
package com.melraro.base.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.melraro.base.R;

import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * The app's dialogs: the base library's confirm, waiting and toast, plus a one-button confirm,
 * a wheel picker (one wheel, or two linked ones), a date picker, an edit box and a bottom menu.
 * dismissConfirm closes whichever of them is open, the waiting dialog included.
 */
public class UtilsDialog extends com.melnevex.base.utils.view.UtilsDialog {
	private Context context;
	private Dialog dialogOnlyOk, dialogWheel, dialogEdit, dialogMenu;
	private AlertDialog dialogTime;
	private TextView onlyOkTitle, onlyOkMessage;
	private Button onlyOkButton;
	private View wheelOne, wheelTwo;
	private TextView wheelTitle;
	private WheelView wheel, wheelA, wheelB;
	/**
	 * Kept so the A wheel's change listener can refill the B wheel.
	 */
	private String[][] wheelItemsB;
	private String wheelUnit;
	/**
	 * Decides which wheel getters return a row and which return -1.
	 */
	private boolean isWheelTwo;
	private DatePicker datePicker;
	private TextView editTitle;
	private EditText editText;
	private Button editOk, editCancel, menuBt1, menuBt2;

	public UtilsDialog(Context context) {
		super(context);
		this.context = context;
	}

	/** Closes every dialog of this helper, the waiting one included. */
	public void dismissConfirm() {
		dismiss();
	}

	@Override
	public void dismiss() {
		// Lets the base class close its own dialogs first.
		super.dismiss();
		// dialogTime fits here because AlertDialog is a Dialog; entries still null belong to
		// dialogs never built.
		Dialog[] dialogs = { dialogOnlyOk, dialogWheel, dialogEdit, dialogMenu, dialogTime };
		for (Dialog d : dialogs) {
			if (d != null && d.isShowing()) {
				d.dismiss();
			}
		}
	}

	/** Works from any thread. */
	@Override
	public void showToast(final String message) {
		// Toasts are shown on the main thread; calls from other threads are posted to it.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.showToast(message);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					// UtilsDialog.super reaches the base method from inside the anonymous
					// Runnable.
					UtilsDialog.super.showToast(message);
				}
			});
		}
	}

	private Dialog newDialog(View view, int gravity, boolean fullWidth) {
		Dialog dialog = new Dialog(context, R.style.DialogLoading);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		WindowManager.LayoutParams lp = window.getAttributes();
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// The width is divided before multiplying: 1081 px gives 1081 / 6 = 180, then 180 * 5 =
		// 900.
		lp.width = fullWidth ? width : width / 6 * 5;
		window.setAttributes(lp);
		return dialog;
	}

	/**
	 * One-button confirm. An empty title hides the title, an empty btText keeps the default OK
	 * text; gravity places the message text (a Gravity value).
	 */
	public void showConfirmOnlyOk(String title, String message, String btText, View.OnClickListener listener, int gravity) {
		if (dialogOnlyOk == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.customer_confirm, null);
			onlyOkTitle = (TextView) view.findViewById(R.id.confirm_title);
			onlyOkMessage = (TextView) view.findViewById(R.id.confirm_message);
			onlyOkButton = (Button) view.findViewById(R.id.confirm_ok);
			onlyOkButton.setVisibility(View.VISIBLE);
			dialogOnlyOk = newDialog(view, Gravity.CENTER, false);
			// The back key does not close this dialog; only the button does.
			dialogOnlyOk.setCancelable(false);
		}
		onlyOkTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		onlyOkTitle.setText(title);
		onlyOkMessage.setText(message);
		onlyOkMessage.setGravity(gravity);
		onlyOkButton.setText(TextUtils.isEmpty(btText) ? context.getString(R.string.confirm) : btText);
		// A caller's listener replaces the default close action, so it has to dismiss the dialog
		// itself.
		onlyOkButton.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
			public void onClick(View v) {
				dialogOnlyOk.dismiss();
			}
		});
		dialogOnlyOk.show();
	}

	public void showWheel(String title, String[] items, String[] itemsA, String[][] itemsB, String currentA, String currentItem,
			View.OnClickListener listener, String unit, boolean isCyclic) {
		showWheel(title, items, itemsA, itemsB, currentA, currentItem, listener, unit);
		// Runs after the other overload has reset cyclic to false, so isCyclic takes effect.
		for (WheelView w : new WheelView[] { wheel, wheelA, wheelB })
			w.setCyclic(isCyclic);
	}

	/**
	 * A single wheel of items when items is given, otherwise two linked wheels (itemsA, and
	 * itemsB[selected A]). currentA / currentItem preselect by text; unit is appended to each item.
	 */
	public void showWheel(String title, String[] items, String[] itemsA, String[][] itemsB, String currentA, String currentItem,
			View.OnClickListener listener, String unit) {
		if (dialogWheel == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.wheel_sigle_new, null);
			wheelTitle = (TextView) view.findViewById(R.id.wheel_title);
			wheelOne = view.findViewById(R.id.wheel_one);
			wheelTwo = view.findViewById(R.id.wheel_two);
			wheel = (WheelView) view.findViewById(R.id.wheel);
			wheelA = (WheelView) view.findViewById(R.id.wheel_two_a);
			wheelB = (WheelView) view.findViewById(R.id.wheel_two_b);
			for (WheelView w : new WheelView[] { wheel, wheelA, wheelB }) {
				w.setVisibleItems(5);
				w.setWheelBackground(R.drawable.wheel_bg_holo);
				w.setWheelForeground(R.drawable.wheel_val_holo);
				w.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);
			}
			// When A moves, B is filled with A's matching child row and reset to its first item;
			// an index past itemsB's end leaves B unchanged.
			wheelA.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView w, int oldValue, int newValue) {
					if (wheelItemsB != null && newValue < wheelItemsB.length) {
						wheelB.setViewAdapter(newAdapter(wheelItemsB[newValue], wheelUnit));
						wheelB.setCurrentItem(0);
					}
				}
			});
			view.findViewById(R.id.wheel_cancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogWheel.dismiss();
				}
			});
			dialogWheel = newDialog(view, Gravity.BOTTOM, true);
		}
		wheelTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		wheelTitle.setText(title);
		wheelUnit = unit;
		// A null items array selects the two-wheel mode.
		isWheelTwo = items == null;
		wheelOne.setVisibility(isWheelTwo ? View.GONE : View.VISIBLE);
		wheelTwo.setVisibility(isWheelTwo ? View.VISIBLE : View.GONE);
		if (!isWheelTwo) {
			wheel.setViewAdapter(newAdapter(items, unit));
			// A currentItem not in the list gives -1, which is raised to row 0.
			wheel.setCurrentItem(Math.max(0, indexOf(items, currentItem)));
		} else {
			wheelItemsB = itemsB;
			int a = Math.max(0, indexOf(itemsA, currentA));
			wheelA.setViewAdapter(newAdapter(itemsA, unit));
			wheelA.setCurrentItem(a);
			// With no child row for A, B gets an empty adapter.
			String[] children = itemsB != null && a < itemsB.length ? itemsB[a] : null;
			wheelB.setViewAdapter(newAdapter(children, unit));
			wheelB.setCurrentItem(Math.max(0, indexOf(children, currentItem)));
		}
		// Reset on every show because the wheels are shared between calls.
		for (WheelView w : new WheelView[] { wheel, wheelA, wheelB })
			w.setCyclic(false);
		// The OK listener is replaced on each show and does not close the dialog by itself.
		dialogWheel.findViewById(R.id.wheel_yes).setOnClickListener(listener);
		dialogWheel.show();
	}

	private ArrayWheelAdapter<String> newAdapter(String[] items, String unit) {
		// Cloned so that adding the unit leaves the caller's array unchanged; with unit "kg", "3"
		// is shown as "3kg". Preselection still matches against the array without the unit.
		String[] shown = items == null ? new String[0] : items.clone();
		if (!TextUtils.isEmpty(unit)) {
			for (int i = 0; i < shown.length; i++)
				shown[i] = shown[i] + unit;
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, shown);
		adapter.setItemResource(R.layout.wheel_layout);
		adapter.setItemTextResource(R.id.wheel_name);
		return adapter;
	}

	/**
	 * Exact text match; the first equal item wins, -1 when there is none.
	 */
	private static int indexOf(String[] items, String value) {
		if (items != null && value != null) {
			for (int i = 0; i < items.length; i++) {
				if (value.equals(items[i]))
					return i;
			}
		}
		return -1;
	}

	/** Current row of the single wheel, -1 when it has none. */
	public int getWheelViewCurrentItem() {
		// -1 before the first show and in two-wheel mode.
		return wheel == null || isWheelTwo ? -1 : wheel.getCurrentItem();
	}

	public int getWheelViewACurrentItem() {
		return wheelA == null || !isWheelTwo ? -1 : wheelA.getCurrentItem();
	}

	public int getWheelViewBCurrentItem() {
		if (wheelB == null || !isWheelTwo || wheelItemsB == null)
			return -1;
		int a = wheelA.getCurrentItem();
		// -1 when the selected A row has no children, since B then shows nothing.
		return a < wheelItemsB.length && wheelItemsB[a] != null && wheelItemsB[a].length > 0 ? wheelB.getCurrentItem() : -1;
	}

	/** Date picker opened on date (today when null); OK calls listener, then getTimeDate() gives the date. */
	public void showDialogTime(String title, Date date, DialogInterface.OnClickListener listener, boolean b1, boolean b2, boolean b3,
			boolean b4) {
		// Built anew on each call and stored in dialogTime, so dismiss reaches the latest one.
		View view = LayoutInflater.from(context).inflate(R.layout.date_time_dialog, null);
		datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		// Only the date part of the layout is used.
		view.findViewById(R.id.time_picker).setVisibility(View.GONE);
		Calendar cal = Calendar.getInstance();
		if (date != null)
			cal.setTime(date);
		// Calendar and DatePicker both count months from 0, so the month is passed through
		// unchanged.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		datePicker.setCalendarViewShown(false);
		dialogTime = new AlertDialog.Builder(context).setTitle(title).setView(view).setPositiveButton(R.string.confirm, listener)
				.setNegativeButton(R.string.cancel, null).create();
		dialogTime.show();
	}

	public Date getTimeDate() {
		Calendar cal = Calendar.getInstance();
		// clear zeroes the time fields, so the result is midnight local time of the picked day.
		cal.clear();
		if (datePicker != null)
			cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		return cal.getTime();
	}

	/** Edit box dialog; the typed text is read with getDialogEditString(). A null off listener just closes. */
	public void showConfirmEdit(String title, String hint, String text, View.OnClickListener onListener, View.OnClickListener offListener) {
		if (dialogEdit == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_edit, null);
			editTitle = (TextView) view.findViewById(R.id.dialog_confirm_edit_title);
			editText = (EditText) view.findViewById(R.id.dialog_confirm_edit_et);
			editOk = (Button) view.findViewById(R.id.dialog_confirm_edit_bt_ok);
			editCancel = (Button) view.findViewById(R.id.dialog_confirm_edit_bt_cancel);
			dialogEdit = newDialog(view, Gravity.CENTER, false);
		}
		editTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		editTitle.setText(title);
		editText.setHint(hint);
		editText.setText(text);
		// Places the cursor after the prefilled text.
		if (text != null)
			editText.setSelection(editText.getText().length());
		editOk.setOnClickListener(onListener);
		editCancel.setOnClickListener(offListener != null ? offListener : new View.OnClickListener() {
			public void onClick(View v) {
				dialogEdit.dismiss();
			}
		});
		dialogEdit.show();
	}

	public String getDialogEditString() {
		// "" before the first edit dialog; otherwise the trimmed text.
		return editText == null ? "" : editText.getText().toString().trim();
	}

	/** Bottom menu with two action buttons and a cancel button. */
	public void showDialogMenuBottom(String bt1, String bt2, View.OnClickListener listener1, View.OnClickListener listener2) {
		if (dialogMenu == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_menu_bottom, null);
			menuBt1 = (Button) view.findViewById(R.id.dialog_menu_bottom_bt_1);
			menuBt2 = (Button) view.findViewById(R.id.dialog_menu_bottom_bt_2);
			view.findViewById(R.id.dialog_menu_bottom_bt_cancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogMenu.dismiss();
				}
			});
			// Anchored at the bottom at five sixths of the screen width.
			dialogMenu = newDialog(view, Gravity.BOTTOM, false);
		}
		menuBt1.setText(bt1);
		menuBt2.setText(bt2);
		// These listeners are replaced on each call and do not close the menu themselves.
		menuBt1.setOnClickListener(listener1);
		menuBt2.setOnClickListener(listener2);
		dialogMenu.show();
	}
}
