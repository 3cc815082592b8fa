package com.belratix.adagent.constant;

public class ConstantAd {
    /** Where ad clicks are reported. */
    public static String send_pro_url = "http://ad.example/api/adclick";
}
