package com.baidu.mobads.appoffers.a;

import java.util.Arrays;

/** Stand-in for the offers SDK's logger. */
public class c {
    public static void a(Object... args) {
        com.syridor.data.log.d("appoffers", Arrays.toString(args));
    }
}
