/*
 * Holds the inputs of a care-note job: the text, added pictures with a picture JSON string, audio
 * files with an audio JSON string, video items, the receiver string, a type, an organization id,
 * the care being worked on and a cache id. It only stores what is set and returns it; unset fields
 * stay null or 0.
 */
package cn.ixsario.ui.care;

import cn.jalvodor.model.ImageInFolder;
import cn.ixsario.model.Care;
import cn.ixsario.service.job.JobParam;
import cn.ixsario.util.ui.video.Video;

import java.io.File;
import java.util.List;

/**
 * 关爱JobParam
 */
public class CareJobParam extends JobParam {
	private String content;
	/**
	 * Pictures added to the note, kept apart from picJson.
	 */
	private List<ImageInFolder> addedPicList;				//关爱新增图片列表
	private String picJson;									//图片json串
	private Care operatedCare;								//操作的关爱对象
	private int cacheId;									//缓存id
	private List<File> addedAudioList;						//音频路径列表
	private String audioJson;								//传入的音频json串
	private List<Video> addedAudioMp4List;					//关爱新增音频列表
	/**
	 * Receiver ids as one String, not a parsed list.
	 */
	private String receiver;								//接收者
	/**
	 * Stays 0 until set.
	 */
	private int type;
	/**
	 * Stored as a String, as the "orgid" extra is.
	 */
	private String orgId;									//所属的组织id
	
	
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public List<ImageInFolder> getAddedPicList() {
		return addedPicList;
	}
	public void setAddedPicList(List<ImageInFolder> addedPicList) {
		this.addedPicList = addedPicList;
	}
	public String getPicJson() {
		return picJson;
	}
	public void setPicJson(String picJson) {
		this.picJson = picJson;
	}
	public Care getOperatedCare() {
		return operatedCare;
	}
	public void setOperatedCare(Care operatedCare) {
		this.operatedCare = operatedCare;
	}
	public int getCacheId() {
		return cacheId;
	}
	public void setCacheId(int cacheId) {
		this.cacheId = cacheId;
	}
	public List<File> getAddedAudioList() {
		return addedAudioList;
	}
	public void setAddedAudioList(List<File> addedAudioList) {
		this.addedAudioList = addedAudioList;
	}
	public String getAudioJson() {
		return audioJson;
	}
	public void setAudioJson(String audioJson) {
		this.audioJson = audioJson;
	}
	public List<Video> getAddedAudioMp4List() {
		return addedAudioMp4List;
	}
	public void setAddedAudioMp4List(List<Video> addedAudioMp4List) {
		this.addedAudioMp4List = addedAudioMp4List;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	
	
	
	
}
