/*
 * Only the nested TracesBean holds data; the outer class has no fields, and the traces are parsed
 * from an array on their own.
 */
package com.valtavel.wanbaowang.market.express;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A delivery's tracking answer; its traces are the steps, newest first.
 */
public class ExpressBean {

    public static class TracesBean {

        /**
         * The capitalised names match the JSON keys, which Gson uses exactly as the field names
         * are written.
         */
        public String AcceptStation;
        public String AcceptTime;

        /** The traces of a top-level JSON array, in a list the caller may add to. */
        public static List<TracesBean> arrayTracesBeanFromData(String str) {

            Type listType = new TypeToken<ArrayList<TracesBean>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }
    }
}
