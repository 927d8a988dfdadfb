package gz.demo.trade.util;

import java.util.ArrayList;
import java.util.List;

public class GetSchool {

	public List<String> getInfo(int provinceCode) {
		return new ArrayList<String>();
	}
}
