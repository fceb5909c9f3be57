package com.prirerix.dict.utils;

/**
 * The OkHttp callback that NetworkClient's requests enqueue.
 */
public abstract class Callback implements okhttp3.Callback {
}
