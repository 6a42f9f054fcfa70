/*
 * Plain holder that HttpAsyncTask fills from the reply's code and data fields.
 */
package com.talsavex.ximage.task;

/**
 * A server reply: its code (100 is success) and its data as JSON text.
 */
public class Result {
    public int code;
    public String data;
}
