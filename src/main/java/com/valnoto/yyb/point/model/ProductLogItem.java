/*
 * Holds one goods-exchange record: when it was made, what was exchanged and its point cost.
 * ProductLogAdapter shows the cost with "-" put before it.
 */
package com.valnoto.yyb.point.model;

import java.io.Serializable;

public class ProductLogItem implements Serializable {
	private String createDate, productName;
	private int productPoint;

	public String getCreateDate() {
		return createDate;
	}

	public String getProductName() {
		return productName;
	}

	public int getProductPoint() {
		return productPoint;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductPoint(int productPoint) {
		this.productPoint = productPoint;
	}

}
