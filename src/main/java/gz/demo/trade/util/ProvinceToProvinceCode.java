/*
 * Maps a province name to its two-digit code by scanning a table of code-plus-name entries. "广东省"
 * matches "44广东省" and returns "44"; names must match exactly, and anything else gives "0".
 */
package gz.demo.trade.util;

public class ProvinceToProvinceCode {
	private static final String CODES = "11北京,12天津,13河北省,14山西省,15内蒙古自治区,21辽宁省,22吉林省,23黑龙江省,"
			+ "31上海,32江苏省,33浙江省,34安徽省,35福建省,36江西省,37山东省,41河南省,42湖北省,43湖南省,44广东省,"
			+ "45广西壮族自治区,46海南省,50重庆,51四川省,52贵州省,53云南省,54西藏自治区,61陕西省,62甘肃省,63青海省,"
			+ "64宁夏回族自治区,65新疆维吾尔自治区";

	public static String toProvinceCode(String province) {
		for (String s : CODES.split(",")) {
			if (s.substring(2).equals(province)) {
				return s.substring(0, 2);
			}
		}
		return "0";
	}
}
