/*
 * HTTP methods; prepareRequest builds only GET and POST.
 */
package com.up91.common.android.connect;

public enum Verb {
    GET,
    POST,
    PUT,
    DELETE
}
