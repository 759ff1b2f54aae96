// Stand-in for the Sophix hot-fix SDK (com.taobao.sophix, not served by Maven Central): it keeps
// the settings it is given and loads no patch, so the app always runs its own code and the
// listener is never called. Only the members the app calls are here.
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {

	private static final SophixManager INSTANCE = new SophixManager();

	private Application context;
	private String appVersion;
	private String aesKey;
	private boolean enableDebug;
	private PatchLoadStatusListener listener;

	private SophixManager() {
	}

	public static SophixManager getInstance() {
		return INSTANCE;
	}

	public SophixManager setContext(Application context) {
		this.context = context;
		return this;
	}

	public SophixManager setAppVersion(String appVersion) {
		this.appVersion = appVersion;
		return this;
	}

	public SophixManager setAesKey(String aesKey) {
		this.aesKey = aesKey;
		return this;
	}

	public SophixManager setEnableDebug(boolean enableDebug) {
		this.enableDebug = enableDebug;
		return this;
	}

	public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Empty here, so the stored settings are never read; the Sophix SDK's initialize applies them
	 * and loads any patch already on the device.
	 */
	public void initialize() {
	}

	// There is no patch server, so there is never a patch to load.
	public void queryAndLoadNewPatch() {
	}

	// Only asked for after a patch has loaded, which never happens here.
	public void killProcessSafely() {
	}

	public void cleanPatches() {
	}
}
