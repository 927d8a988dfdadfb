/*
 * Serializable product record with getters only; the whole list of these travels as a single
 * intent extra, which needs every element to be Serializable. Price stays a string and is shown as
 * sent, and only img1 is used for the list thumbnail. type has no getter.
 */
package gz.demo.trade.bean;

import java.io.Serializable;

/**
 * 商品信息，img1到img6为图片地址
 */
public class ProductClassification implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String orderNum;
	private String title;
	private String price;
	private String content;
	private String dealSchool;
	private String type;
	private String img1;
	private String img2;
	private String img3;
	private String img4;
	private String img5;
	private String img6;

	public String getUid() {
		return uid;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getContent() {
		return content;
	}

	public String getDealSchool() {
		return dealSchool;
	}

	public String getImg1() {
		return img1;
	}

	public String getImg2() {
		return img2;
	}

	public String getImg3() {
		return img3;
	}

	public String getImg4() {
		return img4;
	}

	public String getImg5() {
		return img5;
	}

	public String getImg6() {
		return img6;
	}
}
