// Stand-in for OkGo's Progress (see com.lzy.okgo.OkGo): the share of a transfer done.
package com.lzy.okgo.model;

public class Progress {
    public float fraction;

    @Override
    public String toString() {
        return "Progress{fraction=" + fraction + "}";
    }
}
