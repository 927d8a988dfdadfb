/*
 * Shows a seller's name from the serialized "customInfo" extra and, when one is stored, a
 * portrait. The portrait is a Base64 string under "icon" in the "sellerIcon" preferences, decoded
 * to bytes and then to a bitmap for the circular view.
 */
package gz.demo.trade.product.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;

import gz.demo.trade.R;
import gz.demo.trade.bean.PersonalInfomation;
import gz.demo.trade.view.CircleImageView;

/**
 * 商家信息：名称，以及ShowProductionActivity存入"sellerIcon"的头像
 */
public class PersonalInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		// Precondition: the starting intent carries a PersonalInfomation under "customInfo".
		PersonalInfomation personalInfo = (PersonalInfomation) getIntent().getSerializableExtra("customInfo");
		((TextView) findViewById(R.id.tv_personalInfo_name)).setText(personalInfo.getUsername());
		String icon = getSharedPreferences("sellerIcon", MODE_PRIVATE).getString("icon", null);
		// With no stored icon, the portrait keeps whatever the layout gives it.
		if (icon != null) {
			byte[] bytes = Base64.decode(icon, Base64.DEFAULT);
			((CircleImageView) findViewById(R.id.civ_personalInfo_portrait))
					.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		}
	}
}
