package com.belratix.adagent.bean;

/** An ad's description, kept by activity name in AdAgent.adInfoMap. */
public class AdInfo {
}
