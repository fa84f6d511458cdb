/*
 * Inflates the app's layouts under a Holo Light theme and checks, with native graphics, that each
 * text colour has a contrast ratio of at least 4.5 against the nearest background behind it. It
 * also checks that paired state drawables and colours lie at least 40 apart in RGB distance. A
 * drawable's colour is read by drawing it onto a white bitmap and sampling one pixel near its top,
 * and contrast is computed from sRGB relative luminance. Red dots and the unread colour must be
 * strongly red.
 */
package com.melraro.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

/** The placeholder colours and art as the screens show them: text readable on its ground, states told apart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadableColoursTest {
	/** the application's theme, which the screens take */
	private final Context context = new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Holo_Light);

	/** the colour of a drawable's shape (placeholders are one solid shape) */
	private int colour(Drawable d) {
		// A ColorDrawable is read directly, so its size never matters.
		if (d instanceof ColorDrawable) {
			return ((ColorDrawable) d).getColor();
		}
		// Shapes without an intrinsic size report -1, which Math.max turns into a 1-pixel side.
		Bitmap b = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1), Math.max(d.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
		// Drawing over white makes a translucent or empty shape read as it would look on a white
		// screen.
		b.eraseColor(Color.WHITE);
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(new Canvas(b));
		// A 40-pixel-high shape is read at y=2, a 3-pixel one at y=1 and a 1-pixel one at y=0.
		return b.getPixel(b.getWidth() / 2, Math.min(2, b.getHeight() / 2)); // above any word it carries
	}

	private int colour(int drawableId) {
		return colour(context.getResources().getDrawable(drawableId));
	}

	private static double luminance(int c) {
		double[] rgb = { Color.red(c) / 255.0, Color.green(c) / 255.0, Color.blue(c) / 255.0 };
		for (int i = 0; i < 3; i++) {
			// Linearises each sRGB channel: values up to 0.03928 are divided by 12.92, and larger
			// ones go through the 2.4-power curve.
			rgb[i] = rgb[i] <= 0.03928 ? rgb[i] / 12.92 : Math.pow((rgb[i] + 0.055) / 1.055, 2.4);
		}
		// Weights the linear channels, green most: pure white gives 1.0 and pure black 0.0.
		return 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];
	}

	private static double contrast(int a, int b) {
		double x = luminance(a), y = luminance(b);
		// Divides the lighter luminance by the darker, each plus 0.05. White on black gives
		// 1.05/0.05 = 21, and two equal colours give 1.
		return (Math.max(x, y) + 0.05) / (Math.min(x, y) + 0.05);
	}

	/** how far apart two colours lie (RGB distance): states are told apart by hue as well as by lightness */
	private static double distance(int a, int b) {
		// White against black gives about 441.7. Colours that differ by exactly 40 in one channel
		// alone just pass the tests' threshold of 40.
		return Math.sqrt(Math.pow(Color.red(a) - Color.red(b), 2) + Math.pow(Color.green(a) - Color.green(b), 2) + Math.pow(Color.blue(a) - Color.blue(b), 2));
	}

	private static void assertReadable(String what, int text, int ground) {
		// With a minimum of 4.5, white text passes only on grounds of luminance at most 0.1833,
		// since 1.05/(L+0.05) must reach 4.5. The failure message gives both colours as ARGB hex.
		assertTrue(what + String.format(": #%08X on #%08X", text, ground), contrast(text, ground) >= 4.5);
	}

	/** every text view of the layout against the nearest ground behind it (white where none is set) */
	private void assertLayoutReadable(int layout) {
		// Inflated with no parent, so the root tag's layout params are not applied; only colours
		// and backgrounds matter here.
		View root = LayoutInflater.from(context).inflate(layout, null);
		check(root, context.getResources().getResourceEntryName(layout));
	}

	private void check(View v, String layout) {
		if (v instanceof TextView) {
			int ground = Color.WHITE;
			// The walk starts at the text view itself, so its own background counts before any
			// parent's, and it stops at the first usable background found.
			for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
				// a button's own theme frame is no placeholder: its text is read on the ground behind it
				boolean themeFrame = p instanceof android.widget.Button && !(p.getBackground() instanceof ColorDrawable);
				if (p.getBackground() != null && !themeFrame) {
					ground = colour(p.getBackground());
					break;
				}
			}
			// Edit fields are left out of the colour check, and since they are not ViewGroups
			// there are no children to visit either.
			if (!(v instanceof android.widget.EditText)) {
				// Views without an id are reported as layout/text.
				assertReadable(layout + "/" + (v.getId() == View.NO_ID ? "text" : context.getResources().getResourceEntryName(v.getId())),
						((TextView) v).getCurrentTextColor(), ground);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				check(((ViewGroup) v).getChildAt(i), layout);
			}
		}
	}

	@Test
	public void textIsReadableOnItsGround() {
		for (int layout : new int[] { R.layout.navigate_bar_title, R.layout.chat, R.layout.chat_item_msg_left, R.layout.chat_item_msg_right,
				R.layout.chat_item_msg_system, R.layout.activity_group_chat_setting, R.layout.adapter_group_chat_members,
				R.layout.adapter_session, R.layout.activity_main, R.layout.doctor_info_2, R.layout.base_dialog_confirm,
				R.layout.customer_toast, R.layout.case_link_item, R.layout.adapter_srt_patient }) {
			assertLayoutReadable(layout);
		}
		// what DoctorInfoScreen sets on the follow button, followed or not, and the share button beside it
		int share = context.getResources().getColor(R.color.patients_doctor_info_share);
		// Follow is white text on the not-followed shape; following and share use the share colour
		// on the followed and not-followed shapes.
		assertReadable("follow", context.getResources().getColor(R.color.white), colour(R.drawable.shape_doctor_info_bt_bg_b));
		assertReadable("following", share, colour(R.drawable.shape_doctor_info_bt_yiguanzhu));
		assertReadable("share", share, colour(R.drawable.shape_doctor_info_bt_bg_b));
	}

	@Test
	public void statesLookDifferentAndDotsAreRed() {
		int[][] pairs = { { R.drawable.checkbox, R.drawable.checkbox_checked }, { R.drawable.picture_unselected, R.drawable.pictures_selected },
				{ R.drawable.doctor_info_focus_add_new, R.drawable.doctor_info_focus_yes_new },
				{ R.drawable.shape_doctor_info_bt_bg_b, R.drawable.shape_doctor_info_bt_yiguanzhu },
				{ R.drawable.group_chat_checkbox_off, R.drawable.group_chat_checkbox_on }, { R.drawable.play, R.drawable.pause },
				{ R.drawable.chat_voice, R.drawable.chat_voice_playing }, { R.drawable.shape_menu_bg_b, R.drawable.shape_menu_bg_a_talk },
				{ R.drawable.pic_audio_take_bg, R.drawable.unable_bg }, { R.drawable.button_bg_selector, R.drawable.green_bg_disable } };
		for (int[] p : pairs) {
			// The failure message names the second drawable of the failing pair.
			assertTrue(context.getResources().getResourceEntryName(p[1]), distance(colour(p[0]), colour(p[1])) >= 40);
		}
		assertTrue(distance(context.getResources().getColor(R.color.main_tab_checked), context.getResources().getColor(R.color.tab_bar_bg)) >= 40);
		assertTrue(distance(context.getResources().getColor(R.color.base_dialog_button_pressed), context.getResources().getColor(R.color.menu_item_bg_b)) >= 40);
		// A dot counts as red when its sampled pixel has red above 150 and both green and blue
		// below 100.
		for (int dot : new int[] { R.drawable.red_dot, R.drawable.red_point, R.drawable.icon_red_dot, R.drawable.navigate_red_point }) {
			int c = colour(dot);
			assertTrue(Color.red(c) > 150 && Color.green(c) < 100 && Color.blue(c) < 100);
		}
		int unread = context.getResources().getColor(R.color.unread_bg);
		assertTrue(Color.red(unread) > 150 && Color.green(unread) < 100 && Color.blue(unread) < 100);
	}
}
