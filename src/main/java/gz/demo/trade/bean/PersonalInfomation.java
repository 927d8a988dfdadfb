/*
 * Serializable holder of a seller's profile with getters only; uid has no getter, and telhide
 * stays a string code rather than a boolean.
 */
package gz.demo.trade.bean;

import java.io.Serializable;

/**
 * 商家信息，telhide为1显示号码，2隐藏
 */
public class PersonalInfomation implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String username;
	private String tel;
	private String telhide;
	private String img;

	public String getUsername() {
		return username;
	}

	public String getTel() {
		return tel;
	}

	public String getTelhide() {
		return telhide;
	}

	public String getImg() {
		return img;
	}
}
