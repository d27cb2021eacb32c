/*
 * Holds one goods category with its id, name and the goods listed under it.
 */
package com.valnoto.yyb.point.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class MallItem implements Serializable {
	private String typeId;
	private String typeName;
	/**
	 * fastjson fills this field from the JSON key "dataList".
	 */
	@JSONField(name = "dataList")
	private List<GoodsItem> goods;

	public List<GoodsItem> getGoods() {
		return goods;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setGoods(List<GoodsItem> goods) {
		this.goods = goods;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
