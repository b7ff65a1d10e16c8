package com.norletor.commonframework;

public final class R {

	private R() {
	}

}
