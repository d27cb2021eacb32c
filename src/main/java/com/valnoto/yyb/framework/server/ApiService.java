/*
 * Declares the client's HTTP endpoints as a Retrofit interface, with each method mapping one
 * server path to a Call<JSONObject>. @Query values go into the URL and @Field values go into a
 * form-urlencoded POST body. Relative paths resolve against the Retrofit base URL, while the two
 * methods with absolute URLs go to an external OAuth host. When CommonParamsInterceptor is on the
 * client, it appends shared form parameters to form bodies and, for GET and multipart calls, to
 * the query string. Upload methods take ready-built multipart parts, whose bodies can be wrapped
 * in ProgressRequestBody to report upload progress.
 */
package com.valnoto.yyb.framework.server;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * API接口地址写在此处
 */
public interface ApiService {

	@FormUrlEncoded
	@POST("login")
	Call<JSONObject> login(@Field("username") String username, @Field("password") String password);

	/**
	 * All five profile values are sent as form fields. type is passed through as a string, and
	 * nothing here limits which values it takes.
	 */
	@FormUrlEncoded
	@POST("login/AssociatedLogin")
	Call<JSONObject> loginAssociated(@Field("openId") String openId, @Field("nickname") String nickname, @Field("headImgurl") String headImgurl, @Field("gender") String gender, @Field("type") String type);

	@FormUrlEncoded
	@POST("register")
	Call<JSONObject> register(@Field("username") String username, @Field("password") String password, @Field("verifyCode") String verifyCode, @Field("deviceId") String deviceId);

	/**
	 * This is a GET, so the phone number and codeType go into the query string. codeType is sent
	 * as given, with no check on its value.
	 */
	@GET("systemCheck/sendMsgCode")
	Call<JSONObject> sendMsgCode(@Query("userPhoneNo") String userPhoneNo, @Query("codeType") String codeType);

	/**
	 * The client's version string is sent as a query value. Whatever the response contains is left
	 * to the caller to read from the returned JSONObject.
	 */
	@GET("systemCheck/checkVersion")
	Call<JSONObject> checkVersion(@Query("userId") String userId, @Query("version") String version);

	@GET("exp/getModules")
	Call<JSONObject> getModules(@Query("puserId") String puserId);

    /**
     * pageSize and pageIndex are primitive ints, so they are always sent, even when 0. Only the
     * String parameters can be left out by passing null. This holds for every paged method in this
     * interface.
     */
    @GET("exp/getModuleThemes")
    Call<JSONObject> getModuleThemes(@Query("moduleId") String moduleId, @Query("pageSize") int pageSize, @Query("pageIndex") int pageIndex);

    /**
     * The server path keeps the spelling getModuleEntrys. Renaming the Java method does not change
     * the request, but editing the path string does.
     */
    @GET("exp/getModuleEntrys")
    Call<JSONObject> getModuleEntries(@Query("puserId") String puserId, @Query("themeId") String themeId, @Query("pageSize") int pageSize, @Query("pageIndex") int pageIndex);

    /**
     * This is a form POST, so when the interceptor is installed its common form parameters are
     * appended to this body after entryId and puserId.
     */
    @FormUrlEncoded
	@POST("exp/savePlayAction")
	Call<JSONObject> savePlayAction(@Field("entryId") String entryId, @Field("puserId") String puserId);

	@GET("exp/getPlayHis")
	Call<JSONObject> getPlayHistory(@Query("puserId") String puserId, @Query("pageSize") int pageSize, @Query("pageIndex") int pageIndex);

	/**
	 * This takes the same entryId and puserId pair as cancelUserCollection, so the two calls
	 * address the same collection record from opposite sides.
	 */
	@FormUrlEncoded
	@POST("exp/collectResourceAction")
	Call<JSONObject> collectResource(@Field("entryId") String entryId, @Field("puserId") String puserId);

	@GET("exp/getUserCollectResource")
	Call<JSONObject> getCollectedResources(@Query("puserId") String puserId, @Query("pageSize") int pageSize, @Query("pageIndex") int pageIndex);

	@FormUrlEncoded
	@POST("exp/cancelUserCollection")
	Call<JSONObject> cancelUserCollection(@Field("entryId") String entryId, @Field("puserId") String puserId);

	@GET("userFavorite/list")
	Call<JSONObject> getUserFavorites(@Query("puserId") String puserId, @Query("searchType") String searchType);

	/**
	 * type, moduleId and bookId are all strings and are sent exactly as given, so the caller
	 * chooses their format.
	 */
	@FormUrlEncoded
	@POST("userFavorite/addHits")
	Call<JSONObject> addFavoriteHits(@Field("puserId") String puserId, @Field("moduleId") String moduleId, @Field("bookId") String bookId, @Field("type") String type);

	// 获取听读中信息
	@GET("moduleListen/getRectInfo")
	Call<JSONObject> getRectInfo(@Query("puserId") String puserId, @Query("resourceId") String resourceId);

	@GET("book/get")
	Call<JSONObject> getBook(@Query("id") String id, @Query("puserId") String puserId);

	@GET("product/list")
	Call<JSONObject> getProductList(@Query("userId") String userId);

	@GET("product/listByType")
	Call<JSONObject> listProductByType(@Query("typeId") String typeId, @Query("userId") String userId, @Query("pageSize") int pageSize, @Query("pageIndex") int pageIndex);

    /**
     * Each region is sent as two separate fields, a code and a name, for province, city and
     * district. All twelve values are strings, and any null one is left out of the body.
     */
    @FormUrlEncoded
    @POST("product/exchange")
    Call<JSONObject> exchangeProduct(@Field("userId") String userId, @Field("productId") String productId, @Field("receiver") String receiver, @Field("provinceCode") String provinceCode, @Field("provinceName") String provinceName, @Field("cityCode") String cityCode, @Field("cityName") String cityName, @Field("districtCode") String districtCode, @Field("districtName") String districtName, @Field("address") String address, @Field("phone") String phone, @Field("note") String note);

	@GET("product/getExchangeContactInfo")
	Call<JSONObject> getExchangeContactInfo(@Query("userId") String userId, @Query("productId") String productId);

    /**
     * This follows the same paging contract as the other list calls, with the page size and index
     * sent as query values.
     */
    @GET("product/exchangeLog")
    Call<JSONObject> getExchangeLog(@Query("userId") String userId, @Query("pageSize") int pageSize, @Query("pageIndex") int pageIndex);

	// 发送指定教材附件
	@GET("moduleResmat/sendSingleAttch")
	Call<JSONObject> sendSingleAttachment(@Query("puserId") String puserId, @Query("bookId") String bookId, @Query("resourceId") String resourceId);

	/**
	 * Both attachment calls are GETs, so every id is sent in the query string. This one takes a
	 * moduleId, while the single-attachment call takes a resourceId.
	 */
	@GET("moduleResmat/sendAllToEmail")
	Call<JSONObject> sendAllResourcesToEmail(@Query("puserId") String puserId, @Query("bookId") String bookId, @Query("moduleId") String moduleId);

	@GET("moduleResmat/listQw")
	Call<JSONObject> getQwResources(@Query("bookId") String bookId);

	// 个人中心修改用户信息
	// userId
	// 用户id
	// name
	// 用户昵称
	@FormUrlEncoded
	@POST("user/changeName")
	Call<JSONObject> changeName(@Field("userId") String userId, @Field("name") String name, @Field("mpassword") String mpassword);

	/**
	 * mpassword is sent along with the new value, as in changeName. The field key is fixed by the
	 * annotation, not by the Java parameter name.
	 */
	@FormUrlEncoded
	@POST("user/changeSex")
	Call<JSONObject> changeSex(@Field("userId") String userId, @Field("sex") String sex, @Field("mpassword") String mpassword);

	// 个人中心修改email
	// userId
	// 用户id
	// npassword
	// 密码
	// email
	// 邮箱
	@FormUrlEncoded
	@POST("user/changeEmail")
	Call<JSONObject> changeEmail(@Field("userId") String userId, @Field("email") String email, @Field("npassword") String npassword);

	// 个人中心修改登录密码
	// userId
	// 用户id
	// oldPass
	// 旧密码
	// password
	// 新密码
	@FormUrlEncoded
	@POST("user/changePass")
	Call<JSONObject> changePassword(@Field("userId") String userId, @Field("oldPass") String oldPass, @Field("password") String password);

	// 个人中心修改登录手机号码
	// puserId
	// 用户id
	// newPhone
	// 新手机号码
	// password
	// 密码
	// verifyCode
	// 验证码
	@FormUrlEncoded
	@POST("user/changeLoginPhone")
	Call<JSONObject> changeLoginPhone(@Field("puserId") String puserId, @Field("newPhone") String newPhone, @Field("password") String password, @Field("verifyCode") String verifyCode);

	/**
	 * This has the same three fields as changePassword but posts to a different path. Swapping the
	 * two methods would change a different credential on the server.
	 */
	@FormUrlEncoded
	@POST("user/changeManagePass")
	Call<JSONObject> changeManagePassword(@Field("userId") String userId, @Field("oldPass") String oldPass, @Field("password") String password);

	/**
	 * This is a GET, so userId, password and enpassword all travel in the query string. Both
	 * password forms are sent as given.
	 */
	@GET("user/verifyManagePassword")
	Call<JSONObject> verifyManagePassword(@Query("userId") String userId, @Query("password") String password, @Query("enpassword") String enpassword);

	@FormUrlEncoded
	@POST("user/verifyResetPass")
	Call<JSONObject> verifyResetPass(@Field("username") String username, @Field("password") String password, @Field("verifyCode") String verifyCode);

	/**
	 * Unlike verifyResetPass, this keys the user by userId and also sends phoneNo next to the
	 * verification code.
	 */
	@FormUrlEncoded
	@POST("user/verifyResetManagePass")
	Call<JSONObject> verifyResetManagePass(@Field("userId") String userId, @Field("password") String password, @Field("phoneNo") String phoneNo, @Field("verifyCode") String verifyCode);

	@GET("user/getSignInfo")
	Call<JSONObject> getSignInfo(@Query("userId") String userId);

	/**
	 * The reply text goes in the form body, so it is URL-encoded by Retrofit rather than placed in
	 * the path.
	 */
	@FormUrlEncoded
	@POST("appNews/addNewsReply")
	Call<JSONObject> addNewsReply(@Field("puserId") String puserId, @Field("content") String content, @Field("newsId") String newsId);

	// 我的信息列表
	@GET("appNews/list")
	Call<JSONObject> getNewsList(@Query("puserId") String puserId, @Query("pageSize") int pageSize, @Query("pageIndex") int pageIndex, @Query("type") String type);

	// 信息详情
	@GET("appNews/get")
	Call<JSONObject> getNews(@Query("id") String id);

	/**
	 * id is the news item whose replies are paged, the same key that getNews takes.
	 */
	@GET("appNews/getReplyList")
	Call<JSONObject> getReplyList(@Query("id") String id, @Query("pageSize") int pageSize, @Query("pageIndex") int pageIndex);


	// 听力列表
	@GET("moduleListen/list")
	Call<JSONObject> getListenList(@Query("bookId") String bookId);

	// 配音资源列表
	@GET("bookDubbing/list")
	Call<JSONObject> getDubbingList(@Query("puserId") String puserId, @Query("bookId") String bookId);

	// 学校配音列表
	@GET("bookDubbing/getAllDubbingList")
	Call<JSONObject> getAllDubbingList(@Query("puserId") String puserId);

	// 配音详情图片列表
	@GET("bookDubbing/pictureList")
	Call<JSONObject> getDubbingPictures(@Query("puserId") String puserId, @Query("resourceId") String resourceId);

	/**
	 * This call carries both puserId and userId, and they are separate query keys on the server.
	 * Passing one in place of the other changes which record is asked for.
	 */
	@GET("bookDubbing/getUserDubbingAudio")
	Call<JSONObject> getUserDubbingAudio(@Query("puserId") String puserId, @Query("userId") String userId, @Query("resourceId") String resourceId);

	/**
	 * star is a String, so any text is sent. Its range is not checked here.
	 */
	@FormUrlEncoded
	@POST("bookDubbing/addComment")
	Call<JSONObject> addComment(@Field("puserId") String puserId, @Field("userId") String userId, @Field("resourceId") String resourceId, @Field("star") String star, @Field("content") String content);

	@GET("bookDubbing/evaluateList")
	Call<JSONObject> getEvaluateList(@Query("puserId") String puserId, @Query("userId") String userId, @Query("resourceId") String resourceId, @Query("pageSize") int pageSize, @Query("pageIndex") int pageIndex);

	@FormUrlEncoded
	@POST("bookDubbing/addLikes")
	Call<JSONObject> addLikes(@Field("puserId") String puserId, @Field("userId") String userId, @Field("resourceId") String resourceId);

	@FormUrlEncoded
	@POST("bookDubbing/addShare")
	Call<JSONObject> addDubbingShare(@Field("puserId") String puserId, @Field("userId") String userId, @Field("resourceId") String resourceId);

	@FormUrlEncoded
	@POST("bookDubbing/addDubbingUser")
	Call<JSONObject> addDubbingUser(@Field("puserId") String puserId, @Field("resourceId") String resourceId);

	/**
	 * The body is multipart, so the ids go in the query string and the audio is the single part.
	 * The interceptor's else branch also puts its common form parameters in the query string for
	 * this request.
	 */
	@Multipart
	@POST("bookDubbing/audioUpload")
	Call<JSONObject> uploadDubbingAudio(@Query("puserId") String puserId, @Query("pictureId") String pictureId, @Part MultipartBody.Part audio);

	/**
	 * This sends thirteen form fields, with each region as a code/name pair as in exchangeProduct.
	 * dubbingId ties the contact details to one dubbing entry.
	 */
	@FormUrlEncoded
	@POST("bookDubbing/addDubbingUserContactInfo")
	Call<JSONObject> addDubbingContactInfo(@Field("puserId") String puserId, @Field("name") String name, @Field("phone") String phone, @Field("provinceCode") String provinceCode, @Field("provinceName") String provinceName, @Field("cityCode") String cityCode, @Field("cityName") String cityName, @Field("districtCode") String districtCode, @Field("districtName") String districtName, @Field("address") String address, @Field("guideTeacher") String guideTeacher, @Field("schoolName") String schoolName, @Field("dubbingId") String dubbingId);

	/**
	 * The Java parameter userid fills the query key puserId. The annotation value, not the
	 * variable name, decides the key that is sent.
	 */
	@GET("bookDubbing/getDubbingUserContactInfo")
	Call<JSONObject> getDubbingContactInfo(@Query("puserId") String userid);

	@GET("bookDubbing/sendCompetitionTable")
	Call<JSONObject> sendCompetitionTable(@Query("userId") String userId, @Query("email") String email);

	/**
	 * searchKey is optional in effect: passing null drops it from the query while paging still
	 * applies.
	 */
	@GET("bookDubbing/userList")
	Call<JSONObject> listDubbingUsers(@Query("puserId") String puserId, @Query("resourceId") String resourceId, @Query("searchKey") String searchKey, @Query("pageSize") int pageSize, @Query("pageIndex") int pageIndex);

	/**
	 * The named fields are sent first, then every entry of paramMap is sent as another form field.
	 * Retrofit throws IllegalArgumentException when a key or value in the map is null. A map key
	 * equal to a named field is sent twice, not merged.
	 */
	@FormUrlEncoded
	@POST("homework/publishHomework")
	Call<JSONObject> publishHomework(@Field("userId") String userId, @Field("name") String name, @Field("publishTime") String publishTime, @Field("endTime") String endTime, @Field("effDays") String effDays, @Field("subjectCount") String subjectCount, @Field("clazzIds") String clazzIds, @Field("bookId") String bookId, @FieldMap Map<String, String> paramMap);

	@GET("homework/getHomeworkList")
	Call<JSONObject> getHomeworkList(@Query("userId") String userId, @Query("clazzId") String clazzId);

	@GET("homework/getHomeworkDetail")
	Call<JSONObject> getHomeworkDetail(@Query("userId") String userId, @Query("homeworkId") String homeworkId);

	@GET("homework/getHomeworkReport")
	Call<JSONObject> getHomeworkReport(@Query("homeworkId") String homeworkId, @Query("userId") String userId);

	@GET("homework/getHomeworkFinishInfo")
	Call<JSONObject> getHomeworkFinishInfo(@Query("homeworkId") String homeworkId, @Query("clazzId") String clazzId);

	/**
	 * homeworkId and clazzId are both sent, so a delete is scoped to one class's copy of the
	 * homework.
	 */
	@FormUrlEncoded
	@POST("homework/deleteHomework")
	Call<JSONObject> deleteHomework(@Field("userId") String userId, @Field("homeworkId") String homeworkId, @Field("clazzId") String clazzId);

	/**
	 * All eleven values are strings, including counts such as listenTimes, so the caller formats
	 * numbers. Any null value is left out of the body.
	 */
	@FormUrlEncoded
	@POST("homework/submitHomework")
	Call<JSONObject> submitHomework(@Field("userId") String userId, @Field("homeworkId") String homeworkId, @Field("clazzId") String clazzId, @Field("resourceId") String resourceId, @Field("chapterNo") String chapterNo, @Field("chapterPage") String chapterPage, @Field("listenTimes") String listenTimes, @Field("status") String status, @Field("voicetestTimes") String voicetestTimes, @Field("challengeTimes") String challengeTimes, @Field("detailId") String detailId);

	@GET("moduleWord/wordUnitList")
	Call<JSONObject> getWordUnitList(@Query("bookId") String bookId, @Query("moduleId") String moduleId);

	@GET("moduleWord/wordDetailList")
	Call<JSONObject> getWordDetails(@Query("unitId") String unitId);

	// bookId 书籍ID string
	@GET("moduleVideo/list")
	Call<JSONObject> getVideoList(@Query("bookId") String bookId);

	@GET("moduleVideo/listByMicro")
	Call<JSONObject> getMicroVideoList(@Query("bookId") String bookId);

	// bookid 书籍ID string
	@GET("moduleExerciseEn/exerciseList")
	Call<JSONObject> getExerciseList(@Query("bookId") String bookId);

	// exerciseId 英语练功ID string
	@GET("moduleExerciseEn/quesitonList")
	Call<JSONObject> getExerciseQuestions(@Query("puserId") String userId, @Query("exerciseId") String exerciseId);

	@GET("moduleOralunit/oralunitList")
	Call<JSONObject> getOralUnitList(@Query("bookId") String bookId);

	/**
	 * The Java name unitId fills the query key oralunitId.
	 */
	@GET("moduleOralunit/detailList")
	Call<JSONObject> getOralUnitDetails(@Query("oralunitId") String unitId);

	/**
	 * Each element of files becomes its own part in one multipart body. The ids and unitDetailIds
	 * travel in the query string, and the format of unitDetailIds is up to the caller.
	 */
	@Multipart
	@POST("moduleOralunit/uploadRecord")
	Call<JSONObject> uploadOralRecord(@Query("unitId") String unitId, @Query("puserId") String userId, @Query("unitDetailIds") String unitDetailIds, @Part List<MultipartBody.Part> files);

	@GET("moduleTrain/unitList")
	Call<JSONObject> getTrainUnitList(@Query("bookId") String bookId);

	@GET("point/pointRecordlist")
	Call<JSONObject> getPointRecords(@Query("userId") String userId, @Query("pageSize") int pageSize, @Query("pageIndex") int pageIndex);

	/**
	 * rule is sent as given. How many points it is worth is decided by the server, not here.
	 */
	@FormUrlEncoded
	@POST("point/updatePoint")
	Call<JSONObject> updatePoint(@Field("userId") String userId, @Field("rule") String rule);

	/**
	 * params is one opaque string field, and the caller must encode it in full. The same holds for
	 * the WeChat Pay counterpart below.
	 */
	@FormUrlEncoded
	@POST("currencyChange/alipayAdd")
	Call<JSONObject> addAlipayCurrency(@Field("params") String params);

	@FormUrlEncoded
	@POST("currencyChange/wxpayAdd")
	Call<JSONObject> addWxpayCurrency(@Field("params") String params);

	@FormUrlEncoded
	@POST("clazz/create")
	Call<JSONObject> createClazz(@Field("userId") String userId, @Field("teacherName") String teacherName, @Field("clazzName") String clazzName, @Field("schoolName") String schoolName, @Field("remarks") String remarks);

	@GET("clazz/clazzMemberList")
	Call<JSONObject> getClazzMembers(@Query("clazzNo") String clazzNo, @Query("pageSize") int pageSize, @Query("pageIndex") int pageIndex);

	/**
	 * This is a POST despite the get prefix. The annotation decides the HTTP method, so the
	 * interceptor adds common parameters to its form body.
	 */
	@FormUrlEncoded
	@POST("clazz/getStudentApplyStatus")
	Call<JSONObject> getStudentApplyStatus(@Field("clazzNo") String clazzNo, @Field("userId") String userId);

	@GET("clazz/get")
	Call<JSONObject> getClazz(@Query("clazzNo") String clazzNo);

	/**
	 * The image is the only part, and userId goes in the query string.
	 */
	@Multipart
	@POST("user/headUpload")
	Call<JSONObject> uploadHead(@Query("userId") String userId, @Part MultipartBody.Part file);

	/**
	 * The Java name name fills the form key studentName.
	 */
	@FormUrlEncoded
	@POST("clazz/joinClazz")
	Call<JSONObject> joinClazz(@Field("userId") String userId, @Field("studentName") String name, @Field("clazzNo") String clazzNo);

	@GET("clazz/myclazzList")
	Call<JSONObject> getMyClazzList(@Query("userId") String userId);

	@FormUrlEncoded
	@POST("clazz/dismissClazz")
	Call<JSONObject> dismissClazz(@Field("clazzNo") String clazzNo, @Field("userId") String userId);

	@GET("clazz/getApplyMemberList")
	Call<JSONObject> getApplyMemberList(@Query("clazzId") String clazzId);

	@GET("clazz/getClazzNotice")
	Call<JSONObject> getClazzNotice(@Query("clazzId") String clazzId);

	@FormUrlEncoded
	@POST("clazz/publishClazzNotice")
	Call<JSONObject> publishClazzNotice(@Field("userId") String userId, @Field("content") String content, @Field("clazzId") String clazzId);

	/**
	 * The Java names differ from the keys: clazzNo fills clazzId and userids fills userIds.
	 * userIds is one string, so several ids must already be joined by the caller.
	 */
	@FormUrlEncoded
	@POST("clazz/deleteClazzMember")
	Call<JSONObject> deleteClazzMember(@Field("clazzId") String clazzNo, @Field("userIds") String userids);

	/**
	 * type is sent as a string, and which decision it encodes is set by the caller.
	 */
	@FormUrlEncoded
	@POST("clazz/approveJoinApply")
	Call<JSONObject> approveJoinApply(@Field("studentId") String studentId, @Field("clazzNo") String clazzNo, @Field("type") String type);

	@FormUrlEncoded
	@POST("clazz/cancelApply")
	Call<JSONObject> cancelClazzApply(@Field("clazzId") String clazzId, @Field("userId") String userId);

	@FormUrlEncoded
	@POST("clazz/modifyClazzInfo")
	Call<JSONObject> modifyClazzInfo(@Field("clazzId") String clazzId, @Field("userId") String userId, @Field("clazzName") String clazzName, @Field("clazzDesc") String clazzDesc);

	// getFeedbackList
	@GET("feedback/getFeedbackList")
	Call<JSONObject> getFeedbackList(@Query("puserId") String userId);

	// add
	@FormUrlEncoded
	@POST("feedback/add")
	Call<JSONObject> addFeedback(@Field("puserId") String userId, @Field("content") String content, @Field("contact") String contact);

	/**
	 * No user id is sent here. Any common form parameters from the interceptor are the only other
	 * values in the body.
	 */
	@FormUrlEncoded
	@POST("log/upload")
	Call<JSONObject> uploadLog(@Field("type") String type, @Field("content") String content);

	/**
	 * Every filter is a nullable String, so a null filter is dropped from the query and not sent
	 * as empty.
	 */
	@GET("shopBook/getBooks")
	Call<JSONObject> searchBooks(@Query("title") String title, @Query("subject") String subject, @Query("grade") String grade, @Query("version") String version, @Query("type") String type, @Query("pageSize") int pageSize, @Query("pageIndex") int pageIndex);

	@GET("sentence/getSentences")
	Call<JSONObject> getSentences(@Query("publishDate") String publishDate, @Query("content") String content, @Query("pageSize") int pageSize, @Query("pageIndex") int pageIndex);


	/**
	 * This sends only the sentence id, with no user field.
	 */
	@FormUrlEncoded
	@POST("sentence/updateHits")
	Call<JSONObject> updateSentenceHits(@Field("sentenceId") String sentenceId);

	/**
	 * This one uses the key userId, while addActivityInfo below uses userid. Query and form keys
	 * are case-sensitive, so the two must not be unified on the client alone.
	 */
	@FormUrlEncoded
	@POST("appDistribution/update")
	Call<JSONObject> updateDistribution(@Field("userId") String userId, @Field("province") String province, @Field("city") String city, @Field("address") String address, @Field("appVersion") String appVersion, @Field("phoneName") String phoneName, @Field("platformName") String platformName, @Field("platformVersion") String platformVersion);

	@FormUrlEncoded
	@POST("userActivity/addActivityInfo")
	Call<JSONObject> addActivityInfo(@Field("userid") String userid, @Field("appVersion") String appVersion, @Field("phoneName") String phoneName, @Field("platformName") String platformName, @Field("platformVersion") String platformVersion);

	/**
	 * An absolute URL here replaces the Retrofit base URL, but the call still goes through the
	 * same OkHttp client, so any interceptor on it still runs.
	 */
	@GET("https://api.weixin.qq.com/sns/oauth2/access_token")
	Call<JSONObject> getWeixinAccessToken(@Query("appid") String appid, @Query("secret") String secret, @Query("code") String code, @Query("grant_type") String grant_type);

	/**
	 * This call also sends grant_type alongside the token and openid, as the access-token call
	 * does.
	 */
	@GET("https://api.weixin.qq.com/sns/userinfo")
	Call<JSONObject> getWeixinUserInfo(@Query("access_token") String access_token, @Query("openid") String openid, @Query("lang") String lang, @Query("grant_type") String grant_type);
}
