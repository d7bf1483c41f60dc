/*
 * Folds Vietnamese letters with diacritics to plain lowercase a, d, e, i, o, u and y, so "Hà Nội"
 * becomes "Ha Noi". The static rename does the work, and both getCity overloads delegate to it,
 * one using the name given to the constructor.
 */
package com.quasavio.weatherjp;

public class Rename {
/**
 * Name kept for the no-argument getCity.
 */
String City;
public Rename(String mCity){
	this.City=mCity;
}
/**
 * Each replace returns a new string, and characters not listed pass through unchanged, so plain
 * ASCII letters keep their case. A null argument throws NullPointerException at the first replace.
 */
static public String rename(String City)
{
	City =City.replace('à', 'a');
	City =City.replace('á', 'a');
	City =City.replace('ả', 'a');
	City =City.replace('ã', 'a');
	City =City.replace('ạ', 'a');
	
	// Breve forms, then circumflex forms, each with their five tone marks.
	City =City.replace('ă', 'a');
	City =City.replace('ằ', 'a');
	City =City.replace('ắ', 'a');
	City =City.replace('ẳ', 'a');
	City =City.replace('ẵ', 'a');
	City =City.replace('ặ', 'a');
	
	City =City.replace('â', 'a');
	City =City.replace('ầ', 'a');
	City =City.replace('ấ', 'a');
	City =City.replace('ẩ', 'a');
	City =City.replace('ẫ', 'a');
	City =City.replace('ậ', 'a');
	
	// Capital forms map to lowercase too, so "Ánh" becomes "anh".
	City =City.replace('À', 'a');
	City =City.replace('Á', 'a');
	City =City.replace('Ả', 'a');
	City =City.replace('Ã', 'a');
	City =City.replace('Ạ', 'a');
	
	City =City.replace('Ă', 'a');
	City =City.replace('Ằ', 'a');
	City =City.replace('Ắ', 'a');
	City =City.replace('Ẳ', 'a');
	City =City.replace('Ẵ', 'a');
	City =City.replace('Ặ', 'a');
	
	City =City.replace('Â', 'a');
	City =City.replace('Ầ', 'a');
	City =City.replace('Ấ', 'a');
	City =City.replace('Ẩ', 'a');
	City =City.replace('Ẫ', 'a');
	City =City.replace('Ậ', 'a');
	
	// Both cases of the stroked d become lowercase d.
	City =City.replace('đ', 'd');
	City =City.replace('Đ', 'd');
	
	City =City.replace('è', 'e');
	City =City.replace('é', 'e');
	City =City.replace('ẻ', 'e');
	City =City.replace('ẽ', 'e');
	City =City.replace('ẹ', 'e');
	
	City =City.replace('ê', 'e');
	City =City.replace('ề', 'e');
	City =City.replace('ế', 'e');
	City =City.replace('ể', 'e');
	City =City.replace('ễ', 'e');
	City =City.replace('ệ', 'e');
	
	City =City.replace('È', 'e');
	City =City.replace('É', 'e');
	City =City.replace('Ẻ', 'e');
	City =City.replace('Ẽ', 'e');
	City =City.replace('Ẹ', 'e');
	
	City =City.replace('Ê', 'e');
	City =City.replace('Ề', 'e');
	City =City.replace('Ế', 'e');
	City =City.replace('Ể', 'e');
	City =City.replace('Ễ', 'e');
	City =City.replace('Ệ', 'e');
	
	City =City.replace('ì', 'i');
	City =City.replace('í', 'i');
	City =City.replace('ỉ', 'i');
	City =City.replace('ĩ', 'i');
	City =City.replace('ị', 'i');
	
	City =City.replace('Ì', 'i');
	City =City.replace('Í', 'i');
	City =City.replace('Ỉ', 'i');
	City =City.replace('Ĩ', 'i');
	City =City.replace('Ị', 'i');
	
	City =City.replace('ò', 'o');
	City =City.replace('ó', 'o');
	City =City.replace('ỏ', 'o');
	City =City.replace('õ', 'o');
	City =City.replace('ọ', 'o');
	// Circumflex and horn o forms follow in the same block.
	City =City.replace('ô', 'o');
	City =City.replace('ồ', 'o');
	City =City.replace('ố', 'o');
	City =City.replace('ổ', 'o');
	City =City.replace('ỗ', 'o');
	City =City.replace('ộ', 'o');
	City =City.replace('ơ', 'o');
	City =City.replace('ờ', 'o');
	City =City.replace('ớ', 'o');
	City =City.replace('ở', 'o');
	City =City.replace('ỡ', 'o');
	City =City.replace('ợ', 'o');
	
	City =City.replace('Ò', 'o');
	City =City.replace('Ó', 'o');
	City =City.replace('Ỏ', 'o');
	City =City.replace('Õ', 'o');
	City =City.replace('Ọ', 'o');
	City =City.replace('Ô', 'o');
	City =City.replace('Ồ', 'o');
	City =City.replace('Ố', 'o');
	City =City.replace('Ổ', 'o');
	City =City.replace('Ỗ', 'o');
	City =City.replace('Ộ', 'o');
	City =City.replace('Ơ', 'o');
	City =City.replace('Ờ', 'o');
	City =City.replace('Ớ', 'o');
	City =City.replace('Ở', 'o');
	City =City.replace('Ỡ', 'o');
	City =City.replace('Ợ', 'o');
	
	City =City.replace('ù', 'u');
	City =City.replace('ú', 'u');
	City =City.replace('ủ', 'u');
	City =City.replace('ũ', 'u');
	City =City.replace('ụ', 'u');
	
	// Horn u forms also map to u.
	City =City.replace('ư', 'u');
	City =City.replace('ừ', 'u');
	City =City.replace('ứ', 'u');
	City =City.replace('ử', 'u');
	City =City.replace('ữ', 'u');
	City =City.replace('ự', 'u');
	
	City =City.replace('Ù', 'u');
	City =City.replace('Ú', 'u');
	City =City.replace('Ủ', 'u');
	City =City.replace('Ũ', 'u');
	City =City.replace('Ụ', 'u');
	
	City =City.replace('Ư', 'u');
	City =City.replace('Ừ', 'u');
	City =City.replace('Ứ', 'u');
	City =City.replace('Ử', 'u');
	City =City.replace('Ữ', 'u');
	City =City.replace('Ự', 'u');
	
	City =City.replace('ỳ', 'y');
	City =City.replace('ý', 'y');
	City =City.replace('ỷ', 'y');
	City =City.replace('ỹ', 'y');
	City =City.replace('ỵ', 'y');
	
	// Plain capital Y is also lowered, unlike every other unaccented letter, so "Yên Bái" becomes
	// "yen Bai".
	City =City.replace('Y', 'y');
	City =City.replace('Ỳ', 'y');
	City =City.replace('Ý', 'y');
	City =City.replace('Ỷ', 'y');
	City =City.replace('Ỹ', 'y');
	City =City.replace('Ỵ', 'y');
	return City;
}
/**
 * Folds the name given to the constructor.
 */
public String getCity(){
	return rename(this.City);
}
/**
 * Ignores the stored name and folds the argument instead, giving the same result as the static
 * rename.
 */
public String getCity(String mCity){
	return rename(mCity);
}
}
