package com.norletor.smartregionapi;

public final class R {

	private R() {
	}
}
