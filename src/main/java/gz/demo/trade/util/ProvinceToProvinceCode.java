package gz.demo.trade.util;

public class ProvinceToProvinceCode {

	public static String toProvinceCode(String province) {
		return "0";
	}
}
