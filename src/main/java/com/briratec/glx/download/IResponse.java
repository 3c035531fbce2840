/*
 * Callback contract receiving a broadcast key code plus optional parameters.
 */
package com.briratec.glx.download;

public interface IResponse {
    void onBoardCast(int keyCode, Object... param);
}
