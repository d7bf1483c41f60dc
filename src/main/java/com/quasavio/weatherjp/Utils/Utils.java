package com.quasavio.weatherjp.Utils;

/**
 * Gregorian to lunisolar calendar conversion from the new moons and the solar terms, at Japan's
 * time zone.
 */
public class Utils {
	/** The ten heavenly stems, 甲 first */
	public static final String[] CAN = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	/** The twelve earthly branches, 子 first */
	public static final String[] CHI = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };

	private static final double TIME_ZONE = 9;
	private static final double SYNODIC_MONTH = 29.530588853;
	/** Julian day of the new moon of 1900-01-01 */
	private static final double NEW_MOON_1900 = 2415021.076998695;

	public static LunarDate getLunarDate(int dd, int mm, int yy) {
		int dayNumber = jdFromDate(dd, mm, yy);
		int k = (int) Math.floor((dayNumber - NEW_MOON_1900) / SYNODIC_MONTH);
		int monthStart = getNewMoonDay(k + 1);
		if (monthStart > dayNumber) {
			monthStart = getNewMoonDay(k);
		}
		int a11 = getLunarMonth11(yy);
		int b11 = a11;
		int lunarYear;
		if (a11 >= monthStart) {
			lunarYear = yy;
			a11 = getLunarMonth11(yy - 1);
		} else {
			lunarYear = yy + 1;
			b11 = getLunarMonth11(yy + 1);
		}
		int lunarDay = dayNumber - monthStart + 1;
		int diff = (int) Math.floor((monthStart - a11) / 29.0);
		int lunarLeap = 0;
		int lunarMonth = diff + 11;
		// A year of 13 months between the two 11th months has a leap month: the first month
		// without a major solar term.
		if (b11 - a11 > 365) {
			int leapMonthDiff = getLeapMonthOffset(a11);
			if (diff >= leapMonthDiff) {
				lunarMonth = diff + 10;
				if (diff == leapMonthDiff) {
					lunarLeap = 1;
				}
			}
		}
		if (lunarMonth > 12) {
			lunarMonth -= 12;
		}
		if (lunarMonth >= 11 && diff < 4) {
			lunarYear -= 1;
		}
		return new LunarDate(lunarDay, lunarMonth, lunarYear, lunarLeap, dayNumber);
	}

	private static int jdFromDate(int dd, int mm, int yy) {
		int a = (14 - mm) / 12;
		int y = yy + 4800 - a;
		int m = mm + 12 * a - 3;
		int jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
		if (jd < 2299161) {
			// Julian calendar before 1582-10-15
			jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - 32083;
		}
		return jd;
	}

	/** Julian day (fractional, UT) of the k-th new moon after 1900-01-01 */
	private static double newMoon(int k) {
		double T = k / 1236.85;
		double T2 = T * T;
		double T3 = T2 * T;
		double dr = Math.PI / 180;
		double jd1 = 2415020.75933 + 29.53058868 * k + 0.0001178 * T2 - 0.000000155 * T3;
		jd1 += 0.00033 * Math.sin((166.56 + 132.87 * T - 0.009173 * T2) * dr);
		double M = 359.2242 + 29.10535608 * k - 0.0000333 * T2 - 0.00000347 * T3;
		double Mpr = 306.0253 + 385.81691806 * k + 0.0107306 * T2 + 0.00001236 * T3;
		double F = 21.2964 + 390.67050646 * k - 0.0016528 * T2 - 0.00000239 * T3;
		double c1 = (0.1734 - 0.000393 * T) * Math.sin(M * dr) + 0.0021 * Math.sin(2 * dr * M);
		c1 = c1 - 0.4068 * Math.sin(Mpr * dr) + 0.0161 * Math.sin(dr * 2 * Mpr);
		c1 = c1 - 0.0004 * Math.sin(dr * 3 * Mpr);
		c1 = c1 + 0.0104 * Math.sin(dr * 2 * F) - 0.0051 * Math.sin(dr * (M + Mpr));
		c1 = c1 - 0.0074 * Math.sin(dr * (M - Mpr)) + 0.0004 * Math.sin(dr * (2 * F + M));
		c1 = c1 - 0.0004 * Math.sin(dr * (2 * F - M)) - 0.0006 * Math.sin(dr * (2 * F + Mpr));
		c1 = c1 + 0.0010 * Math.sin(dr * (2 * F - Mpr)) + 0.0005 * Math.sin(dr * (2 * Mpr + M));
		double deltaT;
		if (T < -11) {
			deltaT = 0.001 + 0.000839 * T + 0.0002261 * T2 - 0.00000845 * T3 - 0.000000081 * T * T3;
		} else {
			deltaT = -0.000278 + 0.000265 * T + 0.000262 * T2;
		}
		return jd1 + c1 - deltaT;
	}

	/** The sun's longitude in radians, 0 to 2π, at Julian day jdn (UT) */
	private static double sunLongitude(double jdn) {
		double T = (jdn - 2451545.0) / 36525;
		double T2 = T * T;
		double dr = Math.PI / 180;
		double M = 357.52910 + 35999.05030 * T - 0.0001559 * T2 - 0.00000048 * T * T2;
		double L0 = 280.46645 + 36000.76983 * T + 0.0003032 * T2;
		double DL = (1.914600 - 0.004817 * T - 0.000014 * T2) * Math.sin(dr * M);
		DL += (0.019993 - 0.000101 * T) * Math.sin(dr * 2 * M) + 0.000290 * Math.sin(dr * 3 * M);
		double L = (L0 + DL) * dr;
		return L - Math.PI * 2 * Math.floor(L / (Math.PI * 2));
	}

	private static int getNewMoonDay(int k) {
		return (int) Math.floor(newMoon(k) + 0.5 + TIME_ZONE / 24);
	}

	/** The major solar term (0 to 11) in which the local day begins */
	private static int getSunLongitude(int dayNumber) {
		return (int) Math.floor(sunLongitude(dayNumber - 0.5 - TIME_ZONE / 24) / Math.PI * 6);
	}

	/** Start day of the 11th lunar month of year yy, the month holding the winter solstice */
	private static int getLunarMonth11(int yy) {
		double off = jdFromDate(31, 12, yy) - 2415021;
		int k = (int) Math.floor(off / SYNODIC_MONTH);
		int nm = getNewMoonDay(k);
		if (getSunLongitude(nm) >= 9) {
			nm = getNewMoonDay(k - 1);
		}
		return nm;
	}

	/** Months after the 11th month a11 until the leap month */
	private static int getLeapMonthOffset(int a11) {
		int k = (int) Math.floor((a11 - NEW_MOON_1900) / SYNODIC_MONTH + 0.5);
		int last;
		int i = 1;
		int arc = getSunLongitude(getNewMoonDay(k + i));
		do {
			last = arc;
			i++;
			arc = getSunLongitude(getNewMoonDay(k + i));
		} while (arc != last && i < 14);
		return i - 1;
	}
}
