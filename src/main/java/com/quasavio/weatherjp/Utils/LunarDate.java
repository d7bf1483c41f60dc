/*
 * Holds one lunar date (day, month, leap flag, year) with its Julian day number, and derives
 * display text from those fixed values. Cyclic names come from modular indexes into Utils.CAN
 * (0–9) and Utils.CHI (0–11), hours come from the GIO_HD bit strings, and the month name comes
 * from Android string resources.
 */
package com.quasavio.weatherjp.Utils;

import android.content.Context;
import android.content.res.Resources;

import com.quasavio.weatherjp.R;

import java.util.ArrayList;

public class LunarDate {
	static String GIO_HD[] = { "110100101100", "001101001011", "110011010010",
			"101100110100", "001011001101", "010010110011" };
	private int day;

	public LunarDate(int day, int month, int year, int leap, int jd) {
		this.day = day;
		this.month = month;
		this.year = year;
		this.leap = leap;
		this.jd = jd;
	}

	private int month;
	private int year;

	private int leap;
	// Julius day
	private int jd;

	public ArrayList<String> getGioHoangDao() {
		ArrayList<String> ret = new ArrayList<String>();
		// Each '1' in the chosen 12-character row adds the CHI entry at that position. For
		// example, jd 2457000 gives (2457001 % 12) = 1, so row 1 is used.
		int chiOfDay = (jd + 1) % 12;
		String gioHD = GIO_HD[chiOfDay % 6];
		for (int i = 0; i < 12; i++) {
			if (gioHD.charAt(i) == '1') {
				ret.add(Utils.CHI[i]);
			}
		}
		return ret;
	}

	public String yearInCanchi() {
		// For year 2015, (2021 % 10) = 1 and (2023 % 12) = 7, so this gives CAN[1] + " " + CHI[7].
		return Utils.CAN[(year + 6) % 10] + " " + Utils.CHI[(year + 8) % 12];
	}

	public String dayInCanchi() {
		return Utils.CAN[(jd + 9) % 10] + " " + Utils.CHI[(jd + 1) % 12];
	}

	public String getMonthName(Context context) {
		Resources res = context.getResources();
		String ret = res.getString(R.string.month_prefix) + " ";
		if (month == 1)
			ret += res.getString(R.string.lunar_january);
		else if (month == 12)
			ret += res.getString(R.string.lunar_december);
		else
			ret += month;

		// Only the value 1 marks a leap month. Any other value adds no suffix.
		if (leap == 1)
			ret += " (" + res.getString(R.string.leap_month) + ")";
		return ret;
	}

	public String monthInCanchi() {
		return Utils.CAN[(year * 12 + month + 3) % 10] + " "
				+ Utils.CHI[(month + 1) % 12];
	}

	public int getJuliusDay() {
		return jd;
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public int getLeap() {
		return leap;
	}
}
