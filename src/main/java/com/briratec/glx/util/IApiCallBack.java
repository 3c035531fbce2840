/*
 * Receives a request's result or its error, along with optional extra params.
 */
package com.briratec.glx.util;

public interface IApiCallBack<T> {

    public void onSuccess(T response, Object... params);

    public void onFailure(T errorResponse, Object... params);
}
