/*
 * Serializable bean describing one uploaded picture: a file type code, the picture id, and
 * thumbnail and original image locations. UploadFileBackInfoParser fills the id and both locations
 * from the server reply but does not set fileType.
 */
package com.lemon.house.manager.http;

import java.io.Serializable;

public class UploadFileBackInfo implements Serializable{
	private static final long serialVersionUID = -633957558252583478L;
	private int fileType;
	public int getFileType() {
		return fileType;
	}
	public String getOriginalPic() {
		return originalPic;
	}
	public String getPicId() {
		return picId;
	}
	public String getThumbnailPic() {
		return thumbnailPic;
	}
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
	public void setOriginalPic(String originalPic) {
		this.originalPic = originalPic;
	}
	public void setPicId(String picId) {
		this.picId = picId;
	}
	public void setThumbnailPic(String thumbnailPic) {
		this.thumbnailPic = thumbnailPic;
	}
	
	private String picId;
	private String thumbnailPic;
	private String originalPic;
}
