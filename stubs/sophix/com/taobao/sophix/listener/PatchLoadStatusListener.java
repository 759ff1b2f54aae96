// Stand-in for the Sophix hot-fix SDK (com.taobao.sophix, not served by Maven Central): the
// listener for patch load results. The stand-in loads no patch, so it is never called.
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
	void onLoad(int mode, int code, String info, int handlePatchVersion);
}
