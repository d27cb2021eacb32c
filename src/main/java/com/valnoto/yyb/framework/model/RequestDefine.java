/*
 * Catalogues the server endpoints the app calls: each eRequestURL constant pairs a path with an
 * HTTP method from eRequestType, and callers read both through the getters. The paths carry no
 * host. Because enum constants are single shared instances, the setters change a constant's path
 * or method for every later reader in the process.
 */
package com.valnoto.yyb.framework.model;

public class RequestDefine { 

	/**
	 * Method choice for an endpoint; only GET and POST exist.
	 */
	public enum eRequestType{
		eRequestTypeGet,
		eRequestTypePost,
	}
	/**
	 * Constants are grouped by feature area as the section comments mark, and most areas pair GET
	 * reads with POST writes under one path prefix.
	 */
	public enum eRequestURL{
		/** 第一部分系统接口*/
		eRegister("/register",eRequestType.eRequestTypePost),//注册
		eLogin("/login",eRequestType.eRequestTypePost),//登陆
		eAssociatedLogin("/login/AssociatedLogin",eRequestType.eRequestTypePost),
		/**
		 * Sending the verification code uses GET, while the other calls in the opening login group
		 * use POST.
		 */
		eLoginSendMsgCode("/systemCheck/sendMsgCode",eRequestType.eRequestTypeGet),//发送验证码
		eChangeLoginPhone("/user/changeLoginPhone",eRequestType.eRequestTypePost),
		eVerifyResetPass("/user/verifyResetPass",eRequestType.eRequestTypePost),
		eSysUpdate("/systemCheck/checkVersion",eRequestType.eRequestTypeGet),//自动升级
		eLocation("/appDistribution/update",eRequestType.eRequestTypePost),//经纬度更新
		eSysXiTongXiaoXiList("/appNews/list",eRequestType.eRequestTypeGet),//系统消息
		eSysXiTongXiaoXiItem("/appNews/get",eRequestType.eRequestTypeGet),//系统消息单项
		eSysXiTongXiaoXiReplyList("/appNews/getReplyList",eRequestType.eRequestTypeGet),//获取系统通告的回复信息列表
		eSysXiTongXiaoXiReply("/appNews/addNewsReply",eRequestType.eRequestTypePost),//添加系统通告回复
		/** 第二部分 图书*/
		eBookInfoList("/book/get",eRequestType.eRequestTypeGet),//获取图书信息列表
		/**
		 * Records a view, so it is a POST even though it sits beside the /book/get read.
		 */
		eBookInfoAddHits("/userFavorite/addHits",eRequestType.eRequestTypePost),//浏览量加1
		eBookInfoHasNewMessage("/bookTalk/hasNewMessage",eRequestType.eRequestTypeGet),//是否有新帖子
		
		/** 第三部分 双语阅读*/
		eShuangYuYueDuChapterList("/moduleDoubleRead/chapterList",eRequestType.eRequestTypeGet),//获取双语阅读章节
		eShuangYuYueDuDetailList("/moduleDoubleRead/detailList",eRequestType.eRequestTypeGet),//获取双语阅读内容列表
		eShuangYuYueDuWord("/moduleDoubleRead/query",eRequestType.eRequestTypeGet),
		
		/** 第四部分看图配音*/
		eKanTuPeiYinList("/bookDubbing/list",eRequestType.eRequestTypeGet),//看图配音列表
		/**
		 * Shares the /bookDubbing prefix with eKanTuPeiYinList but reads a separate all-dubbing
		 * list.
		 */
		eGetAllDubbingList("/bookDubbing/getAllDubbingList",eRequestType.eRequestTypeGet),//看图配音列表
		eKanTuPeiYinPictureList("/bookDubbing/pictureList",eRequestType.eRequestTypeGet),//看图配音帖子列表
		eKanTuPeiYinUserList("/bookDubbing/userList",eRequestType.eRequestTypeGet),//获取全部用户配音
		eKanTuPeiYinUserDubbingAudio("/bookDubbing/getUserDubbingAudio",eRequestType.eRequestTypeGet),//获取该用户的配音
		/**
		 * Every write in the dubbing area (audio upload, new dubbing user, comment, like) is a
		 * POST; its reads are GETs.
		 */
		eKanTuPeiYinAudioUpload("/bookDubbing/audioUpload",eRequestType.eRequestTypePost),//配音上传到服务器
		eKanTuPeiYinAddDubbingUser("/bookDubbing/addDubbingUser",eRequestType.eRequestTypePost),//添加配音用户（插入新帖子）
		eKanTuPeiYinEvaluateList("/bookDubbing/evaluateList",eRequestType.eRequestTypeGet),//获取配音的评价
		eKanTuPeiYinAddComment("/bookDubbing/addComment",eRequestType.eRequestTypePost),//添加配音评价
		eKanTuPeiYinAddLikes("/bookDubbing/addLikes",eRequestType.eRequestTypePost),//添加配音点赞
		
		/** 第五部分单词听写*/
		eDanCiTingXieList("/moduleWord/wordUnitList",eRequestType.eRequestTypeGet),//获取听写列表
		eDanCiTingXieWord("/moduleWord/wordDetailList",eRequestType.eRequestTypeGet),//获取听写单词数据
		/** 第六部分书友评论*/
		eShuYouPingLunList("/bookReview/list",eRequestType.eRequestTypeGet),//获取评论列表
		eShuYouPingLunAdd("/bookReview/addComment",eRequestType.eRequestTypePost),//添加评论
		eShuYouPingLunIsComment("/bookReview/isComment",eRequestType.eRequestTypeGet),//查看用户是否评论过书籍
		eShuYouPingLunAddParise("/bookReview/addParise",eRequestType.eRequestTypePost),//评论点赞
		/** 第七部分图书信息*/
		eBookList("/userFavorite/list",eRequestType.eRequestTypeGet),//书架列表数据
		eBookRemove("/userFavorite/remove",eRequestType.eRequestTypePost),//书架移除图书
		eBookMove("/userFavorite/move",eRequestType.eRequestTypePost),
		/**
		 * eBookGet has the same path and method as eBookInfoList, so the two constants reach one
		 * endpoint.
		 */
		eBookGet("/book/get",eRequestType.eRequestTypeGet),
		/** 第八部分试题解析*/
		eShiTiJieXiList("/moduleAnalyze/numList",eRequestType.eRequestTypeGet),//获取试题解析列表
		eShiTiJieXiInfo("/moduleAnalyze/queryInfo",eRequestType.eRequestTypeGet),//获取试题解析信息
		/** 第八部分反馈*/
		eFeedbackAdd("/feedback/add",eRequestType.eRequestTypePost),//添加反馈
		/** 汉语生字 */
		eHanYuShengZiList("/moduleVocab/vocabUnitList",eRequestType.eRequestTypeGet),//汉语生字列表
		eHanYuShengZiDetail("/moduleVocab/vocabDetailList",eRequestType.eRequestTypeGet),//汉语生字详细列表
		
		/** 知识手册 */
		eZhiShiShouCeList("/moduleInmanual/directoryTree",eRequestType.eRequestTypeGet),//知识手册列表数据
		eZhiShiShouCeKnowledge("/inknowledge/get",eRequestType.eRequestTypeGet),//知识手册
		
		/** 校讯通告 */
		eXiaoXiTongGaoList("/bookMessage/list",eRequestType.eRequestTypeGet),//校讯通告
		eXiaoXiTongGaoReplyList("/bookMessage/getMessageReplyList",eRequestType.eRequestTypeGet),//校讯通告回复列表
		eXiaoXiTongGaoAddReply("/bookMessage/addMessageReply",eRequestType.eRequestTypePost),//添加校讯通告回复
		
		/** 配套复读 */
		ePeiTaoFuDuList("/moduleRepeat/list",eRequestType.eRequestTypeGet),//配套复读列表
		/**
		 * ePeiTaoFuDuList and the later epeiTaoFuDuList, which differ only in letter case, both
		 * map to GET /moduleRepeat/list.
		 */
		ePeiTaoFuDuSegmentInfo("/moduleRepeat/getSegmentInfo",eRequestType.eRequestTypeGet),//配套复读段落信息
		
		/**即时讨论*/
		eJiShiTaoLunList("/bookTalk/list",eRequestType.eRequestTypeGet),//根据书籍和章节获取即时讨论
		eJiShiTaoLunAddTalk("/bookTalk/addTalk",eRequestType.eRequestTypePost),//提交即时讨论帖子
		eJiShiTaoLunUploadTalk("/bookTalk/talkUpload",eRequestType.eRequestTypePost),//上传即时讨论
		/**配套课件*/
		ePeiTaoKeJianList("/moduleResource/list",eRequestType.eRequestTypeGet),//配套课件列表
		/**配套音影*/
		ePeiTaoyingyinList("/moduleVideo/list",eRequestType.eRequestTypeGet),//配套音影列表
		/**延伸素材*/
		eYanShenSuCaiList("/moduleResmat/list",eRequestType.eRequestTypeGet),//延伸素材列表
		/**配套教案*/
		ePeiTaoJiaoAnList("/moduleResmat/listJa",eRequestType.eRequestTypeGet),//配套教案列表
		/**图书点读*/
		eTuShuDianDuList("/moduleListen/list",eRequestType.eRequestTypeGet),//图书点读列表
		/**配套复读*/
		epeiTaoFuDuList("/moduleRepeat/list",eRequestType.eRequestTypeGet),//配套复读列表
		/**趣味练习*/
		eQuWeiLianXiList("/moduleResmat/listQw",eRequestType.eRequestTypeGet),//趣味练习列表
		/**微课堂*/
		eWeiKeTangList("/moduleVideo/listByMicro",eRequestType.eRequestTypeGet),//微课堂列表
		/**获取图书点读标记坐标*/
		eTuShuDianDuRectInfo("/moduleListen/getRectInfo",eRequestType.eRequestTypeGet),//获取图书点读标记坐标
		/**
		 * Both email-sending calls are declared with GET.
		 */
		eSendAllToEmail("/moduleResmat/sendAllToEmail",eRequestType.eRequestTypeGet),//邮件发送所有全部的资料
		eSendSingleAttch("/moduleResmat/sendSingleAttch",eRequestType.eRequestTypeGet),//邮件发送单个附件
		/**更换头像 */
		eUserUploadHeadImage("/user/headUpload",eRequestType.eRequestTypePost),//图片上传方法
		/**
		 * Each profile field change is its own POST endpoint under /user.
		 */
		eUserChangePass("/user/changePass",eRequestType.eRequestTypePost),//更改登陆密码
		eUserChangeEmail("/user/changeEmail",eRequestType.eRequestTypePost),//更改邮箱
		eUserChangeSex("/user/changeSex",eRequestType.eRequestTypePost),//更改性别
		eUserChangePhone("/user/changePhone",eRequestType.eRequestTypePost),//更改电话号码
		eUserChangeName("/user/changeName",eRequestType.eRequestTypePost) ,//更改姓名
		eUserApplyType("/user/applyType",eRequestType.eRequestTypePost),
		/**
		 * User lookups read by ID or by login name through GET.
		 */
		eUserGetInfoById("/user/get",eRequestType.eRequestTypeGet),
		eUserGetInfoByName("/user/getPuserByLoginName",eRequestType.eRequestTypeGet),
		eUserResetPasswordEmail("/user/sendResetPasswordEmail",eRequestType.eRequestTypePost),
		//听力训练部分
		eTingLiXunLianList("/moduleOralunit/oralunitList", eRequestType.eRequestTypeGet),
		eTingLiXunLianDetail("/moduleOralunit/detailList", eRequestType.eRequestTypeGet),
		/**支付宝支付后数据传入到后台*/
		eAlipayAdd("/currencyChange/alipayAdd", eRequestType.eRequestTypePost),
		/**微信支付后数据传入到后台*/
		eWXPayAdd("/currencyChange/wxpayAdd", eRequestType.eRequestTypePost),
		/**删除数据 */
		eDeleteByPayNo("/currencyChange/deleteByPayNo", eRequestType.eRequestTypePost),
		/**查看有关单个金额购买集合 */
		eGetBuyList("/currencyChange/getBuyList",eRequestType.eRequestTypeGet),
		/**
		 * The lone semicolon ends the constant list; Java allows the trailing comma before it.
		 */
		;

		/**
		 * Set per constant by the constructor and changed only through setRequestType.
		 */
		private RequestDefine.eRequestType requestType;
		
		/**
		 * Path relative to the server root; every declared constant starts it with a slash.
		 */
		private String requestUrl ;

		/**
		 * Enum constructors are implicitly private, so only the constants above supply these
		 * values.
		 */
		eRequestURL(String requestUrl,eRequestType requestType) {
			this.requestUrl = requestUrl;
			this.requestType = requestType;
		}
		public eRequestType getRequestType() {
			return requestType;
		}
		public String getRequestUrl() {
			return requestUrl;
		}
		/**
		 * Mutates the shared constant, so the new method applies to every caller for the rest of
		 * the process.
		 */
		public void setRequestType(eRequestType requestType) {
			this.requestType = requestType;
		}
		/**
		 * Mutates the shared constant's path for every later caller, in the same way as
		 * setRequestType.
		 */
		public void setRequestUrl(String requestUrl) {
			this.requestUrl = requestUrl;
		}
		
	}
}
