/*
 * Reads a response stream fully into a string, logs it when KyptApplication.patchLoaded is set,
 * and passes it to parse(String); subclasses override that method, and the base version returns
 * null.
 */
package com.lemon.house.manager.http;

import android.util.Log;

import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.http.net.HttpUtils;

import java.io.InputStream;

public abstract class BaseParser implements IParser {

    public static final String TAG = "BaseParser";

    @Override
    public Object parse(InputStream in) {
        String jsonStr = HttpUtils.is2Str(in);
		if(KyptApplication.patchLoaded)Log.d("json", "jsonStr="+jsonStr);
        return parse(jsonStr);
    }

    public Object parse(String response) {
        return null;
    }
}
