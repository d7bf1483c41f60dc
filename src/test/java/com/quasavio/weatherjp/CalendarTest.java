/*
 * Checks Utils.getLunarDate against known dates: a lunar new year and the day before it, a day in
 * the leap second month of 2023, and ordinary days. It also checks LunarDate's canchi and month
 * names, and the folding of Vietnamese letters by Rename and the widgets' getVNString.
 */
package com.quasavio.weatherjp;

import static org.junit.Assert.assertEquals;

import com.quasavio.weatherjp.Utils.LunarDate;
import com.quasavio.weatherjp.Utils.Utils;

import java.util.Arrays;

import org.junit.Test;

public class CalendarTest extends AppTestCase {

	private static String date(LunarDate d) {
		// Formats as year/month/day and adds " leap" only when getLeap() is 1, so a leap month
		// differs from the ordinary month of the same number.
		return d.getYear() + "/" + d.getMonth() + "/" + d.getDay() + (d.getLeap() == 1 ? " leap" : "");
	}

	@Test
	public void lunarNewYearLeapMonthAndOrdinaryDays() {
		LunarDate newYear = Utils.getLunarDate(22, 1, 2023);
		assertEquals("2023/1/1", date(newYear));
		assertEquals("癸 卯", newYear.yearInCanchi());
		assertEquals("旧暦 正月", newYear.getMonthName(app));
		// The day before the 22 January new moon is still day 30 of month 12 of lunar 2022.
		assertEquals("2022/12/30", date(Utils.getLunarDate(21, 1, 2023)));

		LunarDate leap = Utils.getLunarDate(1, 4, 2023);
		assertEquals("2023/2/11 leap", date(leap));
		assertEquals("乙 卯", leap.monthInCanchi());
		assertEquals("旧暦 2 (閏月)", leap.getMonthName(app));
		assertEquals("2023/3/1", date(Utils.getLunarDate(20, 4, 2023)));

		LunarDate day = Utils.getLunarDate(1, 1, 2000);
		// 1 January 2000 lies in month 11, and diff is below 4, so getLunarDate lowers the lunar
		// year from 2000 to 1999.
		assertEquals("1999/11/25", date(day));
		assertEquals("己 卯", day.yearInCanchi());
		assertEquals("戊 午", day.dayInCanchi());
		assertEquals(Arrays.asList("子", "丑", "卯", "午", "申", "酉"), day.getGioHoangDao());
		assertEquals("2024/8/15", date(Utils.getLunarDate(17, 9, 2024)));
		assertEquals("旧暦 師走", Utils.getLunarDate(31, 12, 2024).getMonthName(app));
	}

	@Test
	public void renameFoldsVietnameseLetters() {
		assertEquals("da Nang", Rename.rename("Đà Nẵng"));
		assertEquals("Ho Chi Minh", new Rename("Hồ Chí Minh").getCity());
		assertEquals("Hue yen", new Rename("x").getCity("Huế Yên"));
		// the widgets' folding, with which GeoCoder matches prefectures
		assertEquals("quangngaivoly", WeatherWidgetJP.getVNString("Quảng Ngãi Võ Lý"));
		assertEquals("quangngaivoly", WeatherWidgetJP52.getVNString("Quảng Ngãi Võ Lý"));
	}
}
