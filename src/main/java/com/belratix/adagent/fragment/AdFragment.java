package com.belratix.adagent.fragment;

/** A native ad's view, kept by content name in AdAgent.fragmentMap. */
public class AdFragment {
}
