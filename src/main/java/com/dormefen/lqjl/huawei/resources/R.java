package com.dormefen.lqjl.huawei.resources;

public final class R {
    public R() {
    }

    public static final class drawable {
        public static final int notify_icon_small = 2131165578;
    }
}
