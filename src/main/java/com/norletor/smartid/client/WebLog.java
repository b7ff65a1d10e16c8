package com.norletor.smartid.client;

/**
 * The SMART ID clients' logger of web calls; the clients keep one and call none of its methods.
 */
public class WebLog {
}
