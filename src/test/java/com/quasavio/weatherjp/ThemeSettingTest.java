/*
 * Checks WidgetThemeSetting. Picking background theme 3 and the old icon style saves both to
 * WWSharedPreferences and updates the screen's preview, and the color dialog saves its color only
 * on the positive button. Pausing the screen then redraws both placed widgets with the chosen
 * color, icon and background. The helpers find the dialog's seek bars, open the color picker and
 * press dialog buttons.
 */
package com.quasavio.weatherjp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ThemeSettingTest extends AppTestCase {

	/**
	 * Collects every SeekBar depth first, in view order; the test treats the first one found as
	 * the channel it changes.
	 */
	private static void seekBars(View view, List<SeekBar> found) {
		if (view instanceof SeekBar) {
			found.add((SeekBar) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				seekBars(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	private static AlertDialog openPicker(WidgetThemeSetting screen) {
		screen.findViewById(R.id.btnColorPicker).performClick();
		// Robolectric keeps the last AlertDialog shown, which is the one the click just opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work posted by the button before the preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int background(View root, int id) {
		// Like icon, this compares a background by the resource id it was created from.
		return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void choicesAreSavedPreviewedAndDrawnOnTheWidgetsAfterLeaving() throws Exception {
		weather(WidgetTest.TOKYO);
		ww.setSelectedLocationId(13);
		int small = addWidget(WeatherWidgetJP.class);
		int big = addWidget(WeatherWidgetJP52.class);
		bothShow("12°C", small, big);
		ActivityController<WidgetThemeSetting> controller = Robolectric.buildActivity(WidgetThemeSetting.class).setup();
		WidgetThemeSetting screen = controller.get();
		View preview = screen.getWindow().getDecorView();
		// Code 32 from the TOKYO row selects condition_32 in the default icon style.
		assertEquals(R.drawable.condition_32, icon(preview, R.id.condition_image));
		assertEquals(R.drawable.appwidget_bg_holo, background(preview, R.id.widget_content_zone));

		screen.findViewById(R.id.btnBackgroundChooser).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.theme_chooser).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.iconstyle_chooser).getVisibility());
		// Theme 3 moves the check mark to its own box and changes the preview background to the
		// shadow drawable.
		screen.findViewById(R.id.btnTheme3).performClick();
		assertEquals(3, ww.getTheme());
		assertEquals(R.drawable.btn_check_on, icon(preview, R.id.checkBox3));
		assertEquals(R.drawable.btn_check_off, icon(preview, R.id.checkBox1));
		assertEquals(R.drawable.poweramp_widget_shadow, background(preview, R.id.widget_content_zone));

		screen.findViewById(R.id.btnIconChooser).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iconstyle_chooser).getVisibility());
		screen.findViewById(R.id.btn_old_iconstyle).performClick();
		assertEquals(2, ww.getIconStyle());
		assertEquals(R.drawable.btn_check_on, icon(preview, R.id.chb_oldstyle));
		assertEquals(R.drawable.btn_check_off, icon(preview, R.id.chb_newstyle));
		assertEquals(R.drawable.scattered_showers, icon(preview, R.id.condition_image));

		AlertDialog picker = openPicker(screen);
		List<SeekBar> channels = new ArrayList<>();
		seekBars(picker.getWindow().getDecorView(), channels);
		channels.get(0).setProgress(0);
		// The negative button throws the change away, so the saved color stays white.
		press(picker, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Color.WHITE, ww.getTextColor());

		picker = openPicker(screen);
		channels.clear();
		seekBars(picker.getWindow().getDecorView(), channels);
		// The reopened dialog starts from the saved white, with the first channel at 255.
		assertEquals(255, channels.get(0).getProgress());
		channels.get(0).setProgress(0);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		// Moving the first channel from 255 to 0 turns white (0xFFFFFFFF) into cyan (0xFF00FFFF),
		// so that channel is red.
		assertEquals(Color.CYAN, ww.getTextColor());
		assertEquals(Color.CYAN, ((TextView) screen.findViewById(R.id.temp)).getCurrentTextColor());

		// Pausing the screen pushes the saved choices to both widgets, which the waits below
		// check.
		controller.pause();
		for (int id : new int[] { small, big }) {
			waitFor(() -> ((TextView) widget(id).findViewById(R.id.province)).getCurrentTextColor() == Color.CYAN);
			waitFor(() -> icon(widget(id), R.id.condition_image) == R.drawable.sunny);
			assertEquals(R.drawable.poweramp_widget_shadow, background(widget(id), R.id.widget_content_zone));
		}
	}
}
