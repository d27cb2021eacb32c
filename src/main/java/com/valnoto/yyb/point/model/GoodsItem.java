/*
 * Holds one exchangeable goods item, built from server JSON and serializable so it can travel in a
 * fragment Bundle. The dubbing id and owned flag decide whether the shop shows the exchange button
 * as disabled.
 */
package com.valnoto.yyb.point.model;

import android.text.TextUtils;

import com.valnoto.yyb.CommonUtils;

import java.io.Serializable;

public class GoodsItem implements Serializable {
	private String id, name, image,dubbingId;
	private int point;
	private boolean isCanexchange = false,dubbinghasBuy;

	public String getDubbingId() {
		return dubbingId;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public int getPoint() {
		return point;
	}

	public boolean isCanexchange() {
		return isCanexchange;
	}

	public boolean isDubbinghasBuy() {
		return dubbinghasBuy;
	}

	public void setCanexchange(boolean isCanexchange) {
		this.isCanexchange = isCanexchange;
	}

	public void setDubbingId(String dubbingId) {
		this.dubbingId = dubbingId;
	}

	public void setDubbinghasBuy(boolean dubbinghasBuy) {
		this.dubbinghasBuy = dubbinghasBuy;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImage(String image) {
		// A null or empty image leaves the current value unchanged. Any other value is stored as
		// an absolute URL.
		if(!TextUtils.isEmpty(image)) {
			this.image = CommonUtils.toAbsoluteUrl(image);
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPoint(int point) {
		this.point = point;
	};
}
