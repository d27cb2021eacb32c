/*
 * Loads textbook data over the app's Retrofit API service and turns each response into calls on a
 * BookCallback. loadBookList returns the server's book list followed by twelve fixed entries, and
 * submitBookAction reports the server message through onInfo. loadBookDetail parses the book and
 * passes its module id and alias strings to parseModules, which maps ids to items from modelMap.
 * Transport errors and business errors both end in onError: the first carries an error code and
 * the second the server message.
 */
package com.valnoto.yyb.main.book;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.book.BookModelItem;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class BookModel extends CallbackFactory {


    /**
     * 课本数据回调
     */
    public interface BookCallback extends MessageCallback {

        /**
         * Receives the server's books followed by the twelve fixed entries that loadBookList
         * appends.
         */
        void onBookListLoaded(List<BookInfoItem> bookList);

        /**
         * Receives a parsed book whose module list has already been set from parseModules.
         */
        void onBookLoaded(BookInfoItem book);

    }

    /**
     * Module id to item, refilled on each parseModules call. parseModules hands out these
     * instances and changes them in place, so a name set from an alias stays only on the items of
     * that call.
     */
    private Dictionary<String, BookModelItem> modelMap;

    public BookModel() {
        initModules();
    }

    /**
     * Rebuilds the table with fresh items, each starting with its default name; the keys are the
     * module ids a server sends in moduleStr.
     */
    private void initModules() {
        modelMap = new Hashtable<>();
        modelMap.put("8", new BookModelItem("8", "课本点读", "module_08", false));
        modelMap.put("13", new BookModelItem("13", "配套影音", "module_13", false));
        modelMap.put("14", new BookModelItem("14", "书友评论", "module_14", false));
        modelMap.put("15", new BookModelItem("15", "即时讨论", "module_15", false));
        modelMap.put("17", new BookModelItem("17", "单词速记", "module_17", false));// 单词速记
        modelMap.put("20", new BookModelItem("20", "语音评测", "module_20", false)); // 语音评测
        modelMap.put("23", new BookModelItem("23", "单词听写", "module_19", false)); // 单词听写
        modelMap.put("25", new BookModelItem("25", "趣味练习", "module_25", false));//趣味练习
        modelMap.put("26", new BookModelItem("26", "听力训练", "module_26", false)); // 听力训练
        modelMap.put("27", new BookModelItem("27", "课外阅读", "module_27", false));
        modelMap.put("29", new BookModelItem("29", "微课堂", "module_29", false));
        modelMap.put("31", new BookModelItem("31", "基础训练", "module_31", false)); // 基础训练
        modelMap.put("32", new BookModelItem("32", "听课文", "module_32", false));
        modelMap.put("33", new BookModelItem("33", "布置作业", "module_33", false));//布置作业
        modelMap.put("34", new BookModelItem("34", "做作业", "module_34", false));
    }

    /**
     * Walks moduleStr in order and keeps only ids found in the table, so the result follows the
     * server's order and drops unknown ids. Aliases match by position in moduleStr, not by
     * position in the result. Example: moduleStr "8|99|20" and aliasStr "|Custom" split to [8, 99,
     * 20] and ["", "Custom"]. 8 keeps its default name because its alias is empty, 99 is skipped
     * and its alias "Custom" goes unused, and 20 keeps its name because there is no third alias.
     * Both strings must be non-null, as they are split directly.
     */
    public List<BookModelItem> parseModules(String moduleStr, String aliasStr) {
        List<BookModelItem> moduleList = new ArrayList<>();
        initModules();
        String[] moduleIds = moduleStr.split("\\|");
        // String.split drops trailing empty fields, so aliases can be shorter than moduleIds; the
        // length check below covers that.
        String[] aliases = aliasStr.split("\\|");
        for (int i = 0; i < moduleIds.length; i++) {
            BookModelItem item = modelMap.get(moduleIds[i]);
            if (item != null) {
                item.setId(moduleIds[i]);
                if (aliases.length > i && !TextUtils.isEmpty(aliases[i])) { // 使用服务器自定义模块名称
                    item.setName(aliases[i]);
                }
                moduleList.add(item);
            }
        }
        return moduleList;
    }

    public void loadBookList(String stageId, String gradeId, final BookCallback callback) {
        RetrofitManager.getInstance().getApiService().getUserFavorites(stageId, gradeId).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(final BaseCallModel model) {
                // The attributes object is turned back into text and reparsed with fastjson so
                // typed fields can be read from it.
                com.alibaba.fastjson.JSONObject attr = JSON.parseObject(model.attributes.toString());
                List<BookInfoItem> bookList = JSON.parseArray(attr.getString("bookList"), BookInfoItem.class);
                // 追加固定的课本列表
                String[] bookNames = new String[]{"PEP版三年级上册", "PEP版四年级上册", "PEP版五年级上册", "PEP版六年级上册",
                        "湘鲁版三年级上册", "湘鲁版四年级上册", "湘鲁版五年级上册", "湘鲁版六年级上册",
                        "陕旅版三年级上册", "陕旅版四年级上册", "陕旅版五年级上册", "陕旅版六年级上册"};
                String[] bookIds = new String[]{"4770bf5862aa4fcbb15a3c6ad143bc3d", "9c90500e45c54a7490906c50dcbb425e", "bf4f905ee40b46b389432c7279b5ee31", "56e3d4ac5c3c4763a43c60770309d7c1",
                        "0f421826c3304b089cfee94d122b0f86", "c3e50e83fa44452c91206bde176aa7e9", "9c7d831e637844a39f9c66f46a989c3d", "e47c38e6190046489d046c38bbfae9c5",
                        "f0e6cb6889074c15803e5179706dcf5f", "54a586c6ecaf494c82609ce9fb9fca07", "9276898a04bd435ab859b7ad26605a88", "823c00a39b424cb7bb6bb11e6032112c"};
                // Names and ids pair by index and the loop bound is bookNames.length, so both
                // arrays must keep the same length. Every fixed entry gets the same cover image
                // path and is added after the server's books.
                for (int i=0;i<bookNames.length;i++)
                {
                    BookInfoItem item=new BookInfoItem();
                    item.setId(bookIds[i]);
                    item.setName(bookNames[i]);
                    item.setImage("/userfiles/1/files/resource/%E5%B0%81%E9%9D%A2%E5%9B%BE%E7%89%87/%E6%B9%98%E5%B0%91%E8%8B%B1%E8%AF%AD6%E4%B8%8A.jpg");
                    bookList.add(item);
                }
                callback.onBookListLoaded(bookList);
            }

            // Both error routes end in onError: transport failures pass an error code, business
            // failures pass the server's msg.
            @Override
            public void showError(String errorCode) {
                callback.onError(errorCode);
            }

            @Override
            public void onBusinessError(BaseCallModel baseModel) {
                callback.onError(baseModel.msg);
            }
        });
    }

    /**
     * Sends a favorite/hits action; success carries no data, only the server message, which is
     * passed on through onInfo.
     */
    public void submitBookAction(final String otherId, String bookId, String type, String kind, final BookCallback callback) {
        RetrofitManager.getInstance().getApiService().addFavoriteHits(otherId, bookId, type, kind).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(final BaseCallModel model) {
               callback.onInfo(model.msg);
            }

            @Override
            public void showError(String errorCode) {
                callback.onError(errorCode);
            }

            @Override
            public void onBusinessError(BaseCallModel baseModel) {
                callback.onError(baseModel.msg);
            }
        });
    }

    /**
     * Fetches one book and attaches its modules. moduleStr and aliasStr from the response go
     * through parseModules, which also resets modelMap, and the resulting list is set on the book
     * before onBookLoaded fires.
     */
    public void loadBookDetail(String bookId, final String gradeId, final BookCallback callback) {
        RetrofitManager.getInstance().getApiService().getBook(bookId,gradeId).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(final BaseCallModel model) {
                com.alibaba.fastjson.JSONObject attr = JSON.parseObject(model.attributes.toString());
                String moduleStr = attr.getString("moduleStr");
                String aliasStr = attr.getString("aliasStr");
                BookInfoItem book=JSON.parseObject(attr.getString("book"),BookInfoItem.class);
                List<BookModelItem> moduleList =parseModules(moduleStr,aliasStr);
                book.setListModel(moduleList);
                callback.onBookLoaded(book);
            }

            @Override
            public void showError(String errorCode) {
                callback.onError(errorCode);
            }

            @Override
            public void onBusinessError(BaseCallModel baseModel) {
                callback.onError(baseModel.msg);
            }
        });
    }
}
