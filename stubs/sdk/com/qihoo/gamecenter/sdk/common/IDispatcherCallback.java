/*
 * Stand-in, not the real 360 SDK: the callback that Matrix answers through.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {

	void onFinished(String data);
}
