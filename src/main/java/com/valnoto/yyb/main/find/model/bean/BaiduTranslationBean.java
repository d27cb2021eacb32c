/*
 * Holds a translation response that fastjson parses into public fields. from and to are the
 * languages, and trans_result is a list of source and translated text pairs (src, dst). toString
 * prints each of these fields.
 */
package com.valnoto.yyb.main.find.model.bean;

import java.io.Serializable;
import java.util.List;

public class BaiduTranslationBean implements Serializable{


    public String from;
    public String to;
    public List<TransResultBean> trans_result;

    @Override
    public String toString() {
        return "BaiduTranslationBean{" +
                "from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", trans_result=" + trans_result +
                '}';
    }

    public static  class TransResultBean implements Serializable{

        @Override
        public String toString() {
            return "TransResultBean{" +
                    "src='" + src + '\'' +
                    ", dst='" + dst + '\'' +
                    '}';
        }

        public String src;
        public String dst;

    }
}
