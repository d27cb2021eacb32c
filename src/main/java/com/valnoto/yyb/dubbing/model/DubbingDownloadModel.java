/*
 * Sets up the local storage paths for the picture-dubbing download and turns a payment response
 * string into a BookWXPayItem. The constructor reads the stored file-update records of type "hb"
 * from DownloadStore and builds the zip path and the unpacked path from the same
 * DownLoadFileDefine name. parsePayItem uses none of that state, so it can be called right after
 * construction.
 */
package com.valnoto.yyb.dubbing.model;

import android.content.Context;
import android.text.TextUtils;

import com.valnoto.yyb.book.download.model.DownloadStore;
import com.valnoto.yyb.framework.db.entity.FileUpdateInfo;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.model.HelpUrls;
import com.valnoto.yyb.pay.BookWXPayItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DubbingDownloadModel extends HelpUrls {
	
	public String filePath = "";// 下载本地位置
	private DownloadStore downloadDao;
	public String zipPath = "";

	private List<FileUpdateInfo> fileInfos = new ArrayList<FileUpdateInfo>();
	private Context context;
	private String fileType = "hb";
	public DubbingDownloadModel(Context context) {
		this.context = context;
		downloadDao = new DownloadStore(this.context);
		// The empty list set at the field is replaced here with whatever DownloadStore returns for
		// the "hb" file type.
		fileInfos = downloadDao.findFileUpdateInfos(fileType);


		// The zip archive path and the plain path on the next line come from the same file name,
		// one with the "zip" extension argument and one through the overload without it.
		zipPath = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin,"zip");
		filePath = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin);
	}
	
	/**
	 * 解析支付参数
	 * @param result 返回的参数
	 * @return BookWXPayItem对象
	 * @throws JSONException
	 */
	public BookWXPayItem parsePayItem(String result) throws JSONException {
		// Null or empty input returns null instead of throwing, so callers must check for null.
		BookWXPayItem item = null;
		if (!TextUtils.isEmpty(result)) {
			item = new BookWXPayItem();
			// Input that is not a JSON object throws JSONException, and so does any missing key
			// below, because getString and getDouble throw when a key is absent.
			JSONObject jsonObject = new JSONObject(result);
			item.setId(jsonObject.getString("id"));
			item.setBody(jsonObject.getString("body"));
			item.setCreateDate(jsonObject.getString("createDate"));
			item.setOutTradeNo(jsonObject.getString("outTradeNo"));
			item.setPuserId(jsonObject.getString("puserId"));
			item.setSubject(jsonObject.getString("subject"));
			item.setTotalFee(jsonObject.getDouble("totalFee"));
			item.setAppid(jsonObject.getString("appid"));
			// The JSON key "package" is stored through setmPackage.
			item.setmPackage(jsonObject.getString("package"));
			item.setNoncestr(jsonObject.getString("noncestr"));
			item.setPartnerid(jsonObject.getString("partnerid"));
			item.setSign(jsonObject.getString("sign"));
			item.setPrepayid(jsonObject.getString("prepayid"));
			item.setTimestamp(jsonObject.getString("timestamp"));
		}
		return item;
	}

}
