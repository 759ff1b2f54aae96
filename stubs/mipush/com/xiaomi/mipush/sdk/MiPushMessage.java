// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served by Maven Central): one
// pushed message, a notification (passThrough 0) or a pass-through message (passThrough 1).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds a pushed message's fields as plain values; setExtra copies the given map into a new one
 * and treats null as empty.
 */
public class MiPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String topic;
	private String alias;
	private int passThrough;
	private HashMap<String, String> extra = new HashMap<String, String>();

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getPassThrough() {
		return passThrough;
	}

	public void setPassThrough(int passThrough) {
		this.passThrough = passThrough;
	}

	public Map<String, String> getExtra() {
		return extra;
	}

	public void setExtra(Map<String, String> extra) {
		this.extra = new HashMap<String, String>();
		if (extra != null) {
			this.extra.putAll(extra);
		}
	}
}
