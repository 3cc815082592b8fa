// Stand-in for the share SDK's board entry (no served package).
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
