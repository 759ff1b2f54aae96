// Stand-in for the Tencent X5 browser SDK (com.tencent.smtt, tbssdk): the answer of a
// JavaScript alert or confirm dialog, handed on to android.webkit.JsResult.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
	void cancel();

	void confirm();
}
