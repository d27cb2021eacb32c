/*
 * Builds on-disk paths for downloaded content. buildFilePath maps an eDownLoadFileName to a fixed
 * folder segment, places it after an optional book ID and before any extra segments, and hands the
 * non-empty pieces to FileUtils.joinPath.
 */
package com.valnoto.yyb.framework.model;

import android.text.TextUtils;

import com.valnoto.yyb.framework.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class DownLoadFileDefine {
	/**
	 * Each constant selects a folder segment in buildFilePath; eDownLoadRootPath selects none, so
	 * only the book ID and the extra segments remain.
	 */
	public enum eDownLoadFileName{
		eDownLoadRootPath,
		eDownLoadFileZiDongShengJi,//自动升级文件路径
		eDownLoadFileKanTuPeiYin,//看图配音文件路径
		eDownLoadFileHanYuShengZi,//汉语生字文件路径
		eDownLoadFileShuangYuYueDu,//双语阅读文件路径
		eDownLoadFilePeiTaoFuDu,//配套复读文件路径
		eDownLoadFilePeiTaoKeJian,//配套课件文件路径
		eDownLoadFileYanShenSuCai,//延伸素材文件路径
		eDownLoadTuShuDianDu,//图书点读路径
		eDownLoadPeiTaoJiaoAn,//配套教案路径
		eDownLoadPeiTaoYingYin,//配套音影路径
		eDownLoadQuWeiLianXi,//趣味练习路径
		eDownLoadWeiKeTang,//微课堂路径
		eDownLoadYuYinPingCe,//语音评测下载路径
		eDownLoadWord,
		eDownLoadListenExercuse,//听力下载路径
		eDownLoadChat,//聊天下载路径
		eDownLoadGrounding,
		eHeadImage,//头像
		eWordSearch,//单词搜索
		eDB,//数据库
		eExpand,//拓展
		eSentence,
	}
	
	public static String buildFilePath(String bookId,eDownLoadFileName eFileName,String... strParam){
		String fileName = "";
		String[] strParams = strParam;
		List<String> fileNames = new ArrayList<String>();
		switch (eFileName) {
		case eDownLoadRootPath:
			fileName = "";
			break;
		case eDownLoadFileZiDongShengJi:
			fileName = "update";
			break;
		case eDownLoadFileKanTuPeiYin:
			fileName = "ktpy";
			break;
		case eDownLoadFileHanYuShengZi:
			fileName = "hysz";
			break;
		case eDownLoadFileShuangYuYueDu:
			fileName = "syyd";
			break;
		case eDownLoadFilePeiTaoFuDu:
			fileName = "ptfd";
			break;
		case eDownLoadFilePeiTaoKeJian:
			fileName = "ptkj";
			break;
		case eDownLoadFileYanShenSuCai:
			fileName = "yscc";
			break;
		case eDownLoadTuShuDianDu:
			fileName = "tsdd";
			break;
		case eDownLoadPeiTaoJiaoAn:
			fileName = "ptja";
			break;
		case eDownLoadPeiTaoYingYin:
			fileName = "ptyy";
			break;
		case eDownLoadQuWeiLianXi:
			fileName = "qwlx";
			break;
		case eDownLoadWeiKeTang:
			fileName = "wkt";
			break;
		case eDownLoadYuYinPingCe:
			fileName = "yypc";
			break;
		case eDownLoadWord:
			fileName = "word";
			break;
		case eDownLoadListenExercuse:
			fileName = "listenexercuse";
			break;
		case eDownLoadChat:
			fileName = "chat";
			break;
		case eDownLoadGrounding:
			fileName = "grounding";
			break;
		case eHeadImage:
			fileName = "headImage";
			break;
		case eDB:
			fileName = "db";
			break;
		// Word search shares the "db" segment with eDB, so both resolve to the same folder.
		case eWordSearch:
			fileName = "db";
			break;
		case eExpand:
			fileName = "expand";
			break;
		case eSentence:
			fileName = "sentence";
			break;
		default:
			break;
		}
		// Segment order is book ID, then folder, then extras; null or empty values are dropped at
		// each step, so no empty segment reaches joinPath.
		if(!TextUtils.isEmpty(bookId)){
			fileNames.add(bookId);
		}
		if(!TextUtils.isEmpty(fileName)){
			fileNames.add(fileName);
		}
		// For example, buildFilePath("12", eDownLoadWord, "", "a.mp3") collects ["12", "word",
		// "a.mp3"], with the empty string skipped.
		for(int i=0;i<strParams.length;i++){
			if(!TextUtils.isEmpty(strParams[i])){
				fileNames.add(strParams[i]);
			}
		}
		// joinPath is given the collected pieces as an array, in the order they were added.
		String[] filePaths = new String[fileNames.size()];
		fileNames.toArray(filePaths);
		return FileUtils.joinPath(filePaths);
	}
}
