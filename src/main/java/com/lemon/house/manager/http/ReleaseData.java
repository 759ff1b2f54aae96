/*
 * Serializable bean for one release record: ids, owner name, a JSON payload string, status and
 * type codes, image, video and sound locations with their durations as text, task size, progress
 * and a timestamp. Almost every member is a plain accessor. The exception is the String overload
 * of setImgUrls, which builds the image list from a comma-joined value. equals keeps the identity
 * comparison inherited from Object.
 */
package com.lemon.house.manager.http;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReleaseData implements Serializable {
	private static final long serialVersionUID = -633957558252583478L;
	private int id;
	private String userName;
	private int localId;
	private String releaseJsonStr;
	private int status;
	private int type;

	/**
	 * Because the class is Serializable, whatever object is stored here must itself be
	 * serializable for the whole record to serialize.
	 */
	private Object reqObj;

	private List<String> imgUrls;
	private String videoUrl;
	private String videoTime;
	private String soundUrl;
	private String soundTime;
	private String releaseUrl;
	private long taskSize;
	private long progress;
	private long releaseTime;
	private int source;

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getId() {
		return id;
	}

	public List<String> getImgUrls() {
		return imgUrls;
	}

	public int getLocalId() {
		return localId;
	}

	public long getProgress() {
		return progress;
	}

	public String getReleaseJsonStr() {
		return releaseJsonStr;
	}

	public long getReleaseTime() {
		return releaseTime;
	}

	public String getReleaseUrl() {
		return releaseUrl;
	}

	public Object getReqObj() {
		return reqObj;
	}

	public String getSoundTime() {
		return soundTime;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public int getSource() {
		return source;
	}

	public int getStatus() {
		return status;
	}

	public long getTaskSize() {
		return taskSize;
	}

	public int getType() {
		return type;
	}

	public String getUserName() {
		return userName;
	}

	public String getVideoTime() {
		return videoTime;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Splits a comma-joined string into a fresh image list. A null or empty argument, or the
	 * literal text "null", sets the list to null. For example "a.jpg,b.jpg" gives two entries,
	 * while "a,,b" keeps an empty middle entry.
	 */
	public void setImgUrls(String imgUrls) {
		if (!TextUtils.isEmpty(imgUrls) && !imgUrls.equals("null")) {
			String[] urls = imgUrls.split(",");
			// String.split drops trailing empty pieces, so an input made only of commas such as
			// ",," yields a zero-length array and lands in the else branch, leaving the list null.
			if (urls != null && urls.length > 0) {
				this.imgUrls = new ArrayList<String>();
				for (int i = 0; i < urls.length; i++) {
					this.imgUrls.add(urls[i]);
				}

			} else {
				this.imgUrls = null;
			}
		} else {
			this.imgUrls = null;
		}
	}

	/**
	 * Keeps the caller's list reference itself, so later changes the caller makes to that list
	 * show through this record.
	 */
	public void setImgUrls(List<String> imgUrls) {
		this.imgUrls = imgUrls;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public void setReleaseJsonStr(String releaseJsonStr) {
		this.releaseJsonStr = releaseJsonStr;
	}

	public void setReleaseTime(long releaseTime) {
		this.releaseTime = releaseTime;
	}

	public void setReleaseUrl(String releaseUrl) {
		this.releaseUrl = releaseUrl;
	}

	public void setReqObj(Object reqObj) {
		this.reqObj = reqObj;
	}

	public void setSoundTime(String soundTime) {
		this.soundTime = soundTime;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTaskSize(long taskSize) {
		this.taskSize = taskSize;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setVideoTime(String videoTime) {
		this.videoTime = videoTime;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}
}
