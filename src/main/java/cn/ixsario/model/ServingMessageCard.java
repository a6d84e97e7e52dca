/*
 * Represents one card inside a service message, mapped by Gson from the server's card object. It
 * carries the message type and content, a material type and the list of materials it shows, and
 * plain getters and setters expose each field directly.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Message card
 * 消息卡片
 */
public class ServingMessageCard extends BaseModel {

	/**
	 * Named values for msgType (1 and 5) and materialType (1 and 2); the fields keep any integer
	 * the server sends.
	 */
	public static final int MSG_TYPE_TEXT = 1;
	public static final int MSG_TYPE_MIX = 5;
	public static final int MATERIAL_TYPE_SINGLE = 1;
	public static final int MATERIAL_TYPE_MUTIPLE = 2;
	
	@SerializedName("id")
	private int id;
	
	@SerializedName("msg_type")
	private int msgType;
	
	@SerializedName("msg_content")
	private String msgContent;
	
	@SerializedName("material_type")
	private int materialType;
	
	@SerializedName("makedate")
	private int makeDate;
	
	/**
	 * The key is capitalised MaterialList, unlike the other snake_case keys, and Gson matches it
	 * case-sensitively.
	 */
	@SerializedName("MaterialList")
	private List<ServingMessageMaterial> materials;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getMsgType() {
		return msgType;
	}
	
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	
	public String getMsgContent() {
		return msgContent;
	}
	
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	
	public int getMaterialType() {
		return materialType;
	}
	
	public void setMaterialType(int materialType) {
		this.materialType = materialType;
	}
	
	public int getMakeDate() {
		return makeDate;
	}
	
	public void setMakeDate(int makeDate) {
		this.makeDate = makeDate;
	}
	
	public List<ServingMessageMaterial> getMaterials() {
		return materials;
	}
	
	public void setMaterials(List<ServingMessageMaterial> materials) {
		this.materials = materials;
	}
	
}
