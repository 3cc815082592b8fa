/*
 * A subscribed account stored in the local database and keyed by gzhid. The key is not
 * auto-incremented, so the caller must set it with setGzhid before saving.
 */
package com.jl.songyuan.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/** A subscribed public account. */
public class Gzh {
	@Id
	@NoAutoIncrement
	private String gzhid;
	private String headimage;
	private String sourcename;
	private String count;

	public String getGzhid() {
		return gzhid;
	}

	public void setGzhid(String gzhid) {
		this.gzhid = gzhid;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public String getSourcename() {
		return sourcename;
	}

	public void setSourcename(String sourcename) {
		this.sourcename = sourcename;
	}

	public String getCount() {
		return count;
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hashing use only gzhid, so two copies of one account match in lists and
		// sets; an account with a null gzhid equals nothing, not even itself, and hashes to 0.
		return o instanceof Gzh && gzhid != null && gzhid.equals(((Gzh) o).gzhid);
	}

	@Override
	public int hashCode() {
		return gzhid == null ? 0 : gzhid.hashCode();
	}

}
