/*
 * Settings screen that fills a widget-like layout with fixed sample content and lets the user pick
 * a background theme, an icon style and a text color. Each choice is applied to the sample views
 * and written at once through WWSharedPreferences, which also supplies the starting values when
 * the views are set up. Three toolbar buttons switch between the icon-style panel, the theme panel
 * and a color dialog. lastOption records which panel button to highlight again after the dialog
 * closes. A banner ad is requested on every resume, and a refresh broadcast goes out on every
 * pause.
 */
package com.quasavio.weatherjp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class WidgetThemeSetting extends Activity implements View.OnClickListener {
	TextView hourTen;
	TextView hourUnit;
	TextView minTen;
	TextView minUnit;
	TextView dot;
	TextView solarYearMonth;
	TextView dayOfWeek;
	TextView solarDay;
	TextView lunarDay;
	TextView weatherCondition;
	TextView temperature;
	TextView location;
	ImageView imgCondition;
	ImageView btnColorPicker;
	ImageView btnBackgroundChooser;
	ImageView btnIconChooser;
	ImageView chb1;
	ImageView chb3;
	ImageView chbOldIconStyle;
	ImageView chbNewIconStyle;
	LinearLayout widgetContainer;
	LinearLayout lnlThemeChooser;
	LinearLayout lnlIconStyleChooser;
	LinearLayout btnTheme1;
	LinearLayout btnTheme3;
	LinearLayout btnNewIconStyle;
	LinearLayout btnOldIconStyle;
	LinearLayout tuluApps;
	/**
	 * Created in initElements and read in initViews, so it must exist before the views are set up.
	 */
	WWSharedPreferences ww;
	LinearLayout adMobAdzone;
	AdView adView;
	AmbilWarnaDialog colorPickerDialog;

	private static final int OPTION_ICON_CHOOSING = 1;
	private static final int OPTION_THEME_CHOOSING = 2;
	private static final int OPTION_COLOR_CHOOSING = 3;
	/**
	 * Changed only by the two panel buttons, never by the color button, so the dialog's outcome
	 * can restore the panel highlight.
	 */
	int lastOption = OPTION_ICON_CHOOSING;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// initElements must run first because initViews reads stored settings from ww.
		// setupListeners must run last because it attaches to adView, which initViews creates.
		initElements();
		initViews();
		setupListeners();

	}

	private void setupListeners() {
		btnColorPicker.setOnClickListener(this);
		btnBackgroundChooser.setOnClickListener(this);
		btnIconChooser.setOnClickListener(this);
		btnTheme1.setOnClickListener(this);
		btnTheme3.setOnClickListener(this);
		btnNewIconStyle.setOnClickListener(this);
		btnOldIconStyle.setOnClickListener(this);
		// Whichever callback fires reveals its area, but neither hides the other area.
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				adMobAdzone.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorcode) {
				tuluApps.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initElements() {
		ww = new WWSharedPreferences(this);
	}

	private void initViews() {
		// Init data
		hourTen = (TextView) findViewById(R.id.hour_ten);
		hourUnit = (TextView) findViewById(R.id.hour_unit);
		minTen = (TextView) findViewById(R.id.minute_ten);
		minUnit = (TextView) findViewById(R.id.minute_unit);
		dot = (TextView) findViewById(R.id.time_separator);
		solarYearMonth = (TextView) findViewById(R.id.month_year);
		dayOfWeek = (TextView) findViewById(R.id.day_of_week);
		solarDay = (TextView) findViewById(R.id.daySolar);
		lunarDay = (TextView) findViewById(R.id.lunar_month);
		weatherCondition = (TextView) findViewById(R.id.condition_text);
		temperature = (TextView) findViewById(R.id.temp);
		location = (TextView) findViewById(R.id.province);
		imgCondition = (ImageView) findViewById(R.id.condition_image);
		// Init some fake data here
		hourTen.setText("1");
		hourUnit.setText("6");
		minTen.setText("0");
		minUnit.setText("7");
		dot.setText(":");
		solarYearMonth.setText("2015" + getString(R.string.year_suffix) + " 4"
				+ getString(R.string.month_suffix));
		dayOfWeek.setText(getString(R.string.sunday));
		solarDay.setText("2");
		lunarDay.setText(getString(R.string.str_year_of_king) + "27"
				+ getString(R.string.year_suffix));
		weatherCondition.setText(getString(R.string.str_sample_condition));
		temperature.setText("17" + getString(R.string.doC) + "C");
		location.setText(getString(R.string.str_sample_location));
		imgCondition.setImageResource(R.drawable.condition_32);

		// Init setting controls
		btnColorPicker = (ImageView) findViewById(R.id.btnColorPicker);
		btnBackgroundChooser = (ImageView) findViewById(R.id.btnBackgroundChooser);
		btnIconChooser = (ImageView) findViewById(R.id.btnIconChooser);
		widgetContainer = (LinearLayout) findViewById(R.id.widget_content_zone);
		lnlThemeChooser = (LinearLayout) findViewById(R.id.theme_chooser);
		lnlIconStyleChooser = (LinearLayout) findViewById(R.id.iconstyle_chooser);
		btnTheme1 = (LinearLayout) findViewById(R.id.btnTheme1);
		btnTheme3 = (LinearLayout) findViewById(R.id.btnTheme3);
		chb1 = (ImageView) findViewById(R.id.checkBox1);
		chb3 = (ImageView) findViewById(R.id.checkBox3);
		btnNewIconStyle = (LinearLayout) findViewById(R.id.btn_new_iconstyle);
		btnOldIconStyle = (LinearLayout) findViewById(R.id.btn_old_iconstyle);
		chbNewIconStyle = (ImageView) findViewById(R.id.chb_newstyle);
		chbOldIconStyle = (ImageView) findViewById(R.id.chb_oldstyle);

		// setWidgetTheme and setIconStyle both write their argument back to ww, so opening the
		// screen re-saves the stored theme and style unchanged.
		setTextColor(ww.getTextColor());
		setWidgetTheme(ww.getTheme());
		setIconStyle(ww.getIconStyle());
		// The screen always opens on the icon-style panel, matching the initial lastOption.
		lnlThemeChooser.setVisibility(View.GONE);
		lnlIconStyleChooser.setVisibility(View.VISIBLE);
		displayOptionBackground(OPTION_ICON_CHOOSING);

		// Init ads & promotion
		tuluApps = (LinearLayout) findViewById(R.id.more_tulu_app);
		adMobAdzone = (LinearLayout) findViewById(R.id.adzone);
		// The ad view is created in code and added to the adzone container instead of coming from
		// the layout.
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_AD_UNIT_ID"); // Ad id
		adView.setAdSize(AdSize.BANNER); // Ad size
		adMobAdzone.addView(adView);

	}

	/*
	 * Set background for current option view
	 */
	private void displayOptionBackground(int option) {

		// Clearing all three backgrounds first ensures that at most one button stays highlighted.
		// An unknown option leaves none highlighted.
		btnIconChooser.setBackgroundResource(R.drawable.transparent);
		btnColorPicker.setBackgroundResource(R.drawable.transparent);
		btnBackgroundChooser.setBackgroundResource(R.drawable.transparent);
		switch (option) {
		case OPTION_ICON_CHOOSING:
			btnIconChooser.setBackgroundResource(R.drawable.cyan);
			break;
		case OPTION_THEME_CHOOSING:
			btnBackgroundChooser.setBackgroundResource(R.drawable.cyan);
			break;
		case OPTION_COLOR_CHOOSING:
			btnColorPicker.setBackgroundResource(R.drawable.cyan);
			break;
		default:
			break;
		}

	}

	/*
	 * Set widget theme
	 */
	private void setWidgetTheme(int theme) {
		// Only 1 selects the first check box and background. Every other value, such as the 3 sent
		// by btnTheme3, falls to the second look. The raw value is still stored as given.
		switch (theme) {
		case 1:
			chb1.setImageResource(R.drawable.btn_check_on);
			chb3.setImageResource(R.drawable.btn_check_off);
			widgetContainer.setBackgroundResource(R.drawable.appwidget_bg_holo);
			
			break;

		default:
			chb1.setImageResource(R.drawable.btn_check_off);
			chb3.setImageResource(R.drawable.btn_check_on);
			widgetContainer
					.setBackgroundResource(R.drawable.poweramp_widget_shadow);
			
			break;
		}
		ww.setTheme(theme);

	}

	/*
	 * Set icon style
	 */
	private void setIconStyle(int style) {
		// Values other than 1 and 2 change no views but are still saved below.
		switch (style) {
		case 1:
			chbNewIconStyle.setImageResource(R.drawable.btn_check_on);
			chbOldIconStyle.setImageResource(R.drawable.btn_check_off);
			imgCondition.setImageResource(R.drawable.condition_32);
			break;
		case 2:
			chbNewIconStyle.setImageResource(R.drawable.btn_check_off);
			chbOldIconStyle.setImageResource(R.drawable.btn_check_on);
			imgCondition.setImageResource(R.drawable.scattered_showers);
			break;

		default:
			break;
		}
		ww.setIconStyle(style);

	}

	/*
	 * Set text color
	 */
	private void setTextColor(int pickedColor) {
		// Applies the color to every sample text view. The condition image is not recolored.
		hourTen.setTextColor(pickedColor);
		hourUnit.setTextColor(pickedColor);
		minTen.setTextColor(pickedColor);
		minUnit.setTextColor(pickedColor);
		dot.setTextColor(pickedColor);
		solarYearMonth.setTextColor(pickedColor);
		dayOfWeek.setTextColor(pickedColor);
		solarDay.setTextColor(pickedColor);
		lunarDay.setTextColor(pickedColor);
		weatherCondition.setTextColor(pickedColor);
		temperature.setTextColor(pickedColor);
		location.setTextColor(pickedColor);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the ad view created in initViews when the activity ends.
		adView.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Every choice is already saved through ww when it is made, so this broadcast on each
		// pause goes out after the stored values are current.
		Intent i = new Intent("com.quasavio.weatherjp.refresh");
		this.sendBroadcast(i);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before each new ad request, the promotion area is shown and the ad zone is hidden.
		// INVISIBLE keeps the zone's space in the layout until onAdLoaded reveals it.
		tuluApps.setVisibility(View.VISIBLE);
		adMobAdzone.setVisibility(View.INVISIBLE);
		adView.loadAd(new AdRequest.Builder().build());
	}

	public void onClick(View v) {

		// The theme and icon buttons apply and save right away. The toolbar buttons only switch
		// panels and highlights.
		switch (v.getId()) {
		case R.id.btnTheme1:
			setWidgetTheme(1);
			break;
		case R.id.btnTheme3:
			setWidgetTheme(3);
			break;
		case R.id.btn_new_iconstyle:
			setIconStyle(1);
			break;
		case R.id.btn_old_iconstyle:
			setIconStyle(2);
			break;
		case R.id.btnIconChooser:
			lnlThemeChooser.setVisibility(View.GONE);
			lnlIconStyleChooser.setVisibility(View.VISIBLE);
			displayOptionBackground(OPTION_ICON_CHOOSING);
			lastOption = OPTION_ICON_CHOOSING;
			break;
		case R.id.btnBackgroundChooser:
			lnlThemeChooser.setVisibility(View.VISIBLE);
			lnlIconStyleChooser.setVisibility(View.GONE);
			displayOptionBackground(OPTION_THEME_CHOOSING);
			lastOption = OPTION_THEME_CHOOSING;
			break;
		case R.id.btnColorPicker:
			// Highlights the color button while the dialog is open. lastOption is left unchanged
			// on purpose, so the panel highlight can return afterwards.
			displayOptionBackground(OPTION_COLOR_CHOOSING);
			// The dialog starts from the stored color rather than from any view's current color.
			colorPickerDialog = new AmbilWarnaDialog(this, ww.getTextColor(),
					new AmbilWarnaDialog.OnAmbilWarnaListener() {

						public void onOk(AmbilWarnaDialog dialog, int color) {
							// The color is saved first and then applied to the sample views.
							// Cancel saves nothing and only restores the highlight.
							ww.setTextColor(color);
							setTextColor(color);
							displayOptionBackground(lastOption);
						}

						public void onCancel(AmbilWarnaDialog dialog) {
							// cancel was selected by the user
							displayOptionBackground(lastOption);
						}
					});
			colorPickerDialog.show();
			break;
		default:
			break;
		}

	}

}
