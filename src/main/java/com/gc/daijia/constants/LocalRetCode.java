/*
 * Four result codes: success, HTTP failure, JSON failure and any other error.
 */
package com.gc.daijia.constants;

public enum LocalRetCode {
	ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
}
