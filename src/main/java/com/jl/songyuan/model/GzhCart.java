/*
 * A category of accounts that holds only its name.
 */
package com.jl.songyuan.model;

public class GzhCart {
	private String cartname;

	public String getCartname() {
		return cartname;
	}

}
