/*
 * Reads the raw schools resource line by line and collects every school listed under the given
 * province code. The resources are reached through MainFragment's static viewPager, which must
 * exist first. Matching lines are merged, so "44:A,B" and "44:C" give [A, B, C]; an unknown code
 * gives an empty list.
 */
package gz.demo.trade.util;

import gz.demo.trade.R;
import gz.demo.trade.fragment.MainFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

// res/raw/schools每行：省份代码:学校,学校
public class GetSchool {

	public List<String> getInfo(int provinceCode) {
		List<String> infos = new ArrayList<String>();
		Scanner scanner = new Scanner(MainFragment.viewPager.getResources()
				.openRawResource(R.raw.schools), "UTF-8");
		while (scanner.hasNextLine()) {
			String[] s = scanner.nextLine().split(":");
			if (Integer.parseInt(s[0]) == provinceCode) {
				infos.addAll(Arrays.asList(s[1].split(",")));
			}
		}
		scanner.close();
		return infos;
	}
}
