/*
 * Models one message in a service conversation, filled either by Gson through the SerializedName
 * keys or by hand from a JSONObject. Attachments arrive in type_data as an array of typed entries.
 * The JSONObject constructor sorts them into picture, file and voice attachments, while
 * genPicsAndFiles does the same for the Gson-filled type data but keeps only pictures and files.
 * Card entries under others and a separate list of public service messages ride alongside.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.util.audio.ZYAudio;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serving Message Model
 */
public class ServingMessage extends BaseModel {
	
	public static final int TYPE_FROM_PROVIDER = 1;
	public static final int TYPE_FROM_USER = 0;
	
	@SerializedName("id")
	private int id;
	
	@SerializedName("content")
	private String content;
	
	@SerializedName("expend")
	private String expend;
	
	@SerializedName("makedate")
	private int makeDate;
	

	@SerializedName("maker")
	private int maker;
	
	@SerializedName("receiver")
	private int receiver;

	@SerializedName("type")
	private int type;

	@SerializedName("maker_name")
	private String makerName;
	
	@SerializedName("maker_face")
	private String makerFace;
	
	/**
	 * Kept as a raw JsonElement so genPicsAndFiles can parse it later.
	 */
	@SerializedName("type_data")
	private JsonElement mTypeData;
	
	@SerializedName("others")
	private List<ServingMessageCard> cards;
	
	/**
	 * Set through the list constructor or the setter; the JSON constructor leaves it null.
	 */
	private List<PublicServiceMessage> publicServiceMsgList; // 服务号消息列表
	
	/**
	 * Audio attachment
	 * 语音消息
	 */
	private ZYAudio audio;
	
	/**
	 * Picture attachment.
	 * 图片消息
	 */
	private ArrayList<AttachPic> attachPics;
	
	/**
	 * File attachment.
	 * 文件消息
	 */
	private ArrayList<AttachFile> attachFiles;

	public ServingMessage() {
	}
	
	public ServingMessage(List<PublicServiceMessage> publicServiceMsgList) {
		this.publicServiceMsgList = publicServiceMsgList;
	}

	/**
	 * Every key read here through getInt or getString must be present, and the getInt values must
	 * be numeric. Otherwise a JSONException propagates and no object is built.
	 */
	public ServingMessage(JSONObject msgData) throws JSONException {
		this.setId(msgData.getInt("id"));
		this.setContent(msgData.getString("content"));
		this.setMakeDate(msgData.getInt("makedate"));
		this.setMaker(msgData.getInt("maker"));
		this.setReceiver(msgData.getInt("receiver"));
		this.setType(msgData.getInt("type"));
		this.setExpend(msgData.getString("expend"));
		this.setMakerName(msgData.getString("maker_name"));
		this.setMakerFace(msgData.getString("maker_face"));
		String typeData = msgData.getString("type_data");
		// A JSON null or false type_data reads back as the text "null" or "false". In that case
		// the constructor stops here, and both attachment lists stay null rather than empty.
		if(typeData == null || typeData.equals("null") || typeData.equals("false")) {
			return;
		}
		this.attachFiles = new ArrayList<AttachFile>();
		this.attachPics = new ArrayList<AttachPic>();
		// Any other type_data must be JSON array text, or this constructor throws JSONException.
		JSONArray ja = new JSONArray(typeData);
		for(int i=0; i<ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			if(jo.getString("type").equals("image")) {
				this.attachPics.add(new AttachPic(jo));
			} else if(jo.getString("type").equals("file")) {
				this.attachFiles.add(new AttachFile(jo));
			} else if(jo.getString("type").equals("voice")){
				this.audio = new ZYAudio(jo.getJSONObject("value"));
			}
		}
	}

	public List<PublicServiceMessage> getPublicServiceMsgList() {
		return publicServiceMsgList;
	}

	public void setPublicServiceMsgList(
			List<PublicServiceMessage> publicServiceMsgList) {
		this.publicServiceMsgList = publicServiceMsgList;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public ZYAudio getAudio() {
		return audio;
	}
	
	public void setAudio(ZYAudio audio) {
		this.audio = audio;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getMakeDate() {
		return makeDate;
	}

	public void setMakeDate(int makeDate) {
		this.makeDate = makeDate;
	}

	public int getMaker() {
		return maker;
	}

	public void setMaker(int maker) {
		this.maker = maker;
	}

	public int getReceiver() {
		return receiver;
	}

	public void setReceiver(int receiver) {
		this.receiver = receiver;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getExpend() {
		return expend;
	}

	public void setExpend(String expend) {
		this.expend = expend;
	}

	public String getMakerName() {
		return makerName;
	}

	public void setMakerName(String makerName) {
		this.makerName = makerName;
	}

	public String getMakerFace() {
		return makerFace;
	}

	public void setMakerFace(String makerFace) {
		this.makerFace = makerFace;
	}

	public ArrayList<AttachPic> getAttachPics() {
		return attachPics;
	}

	public void setAttachPics(ArrayList<AttachPic> attachPics) {
		this.attachPics = attachPics;
	}

	public ArrayList<AttachFile> getAttachFiles() {
		return attachFiles;
	}

	public void setAttachFiles(ArrayList<AttachFile> attacheFiles) {
		this.attachFiles = attacheFiles;
	}
	
	/**
	 * Rebuilds both lists from mTypeData, discarding earlier contents. mTypeData must be non-null
	 * and hold an array, otherwise toString fails with a NullPointerException or the JSONArray
	 * constructor throws.
	 */
	public void genPicsAndFiles() throws JSONException {
		this.attachFiles = new ArrayList<AttachFile>();
		this.attachPics = new ArrayList<AttachPic>();
		JSONArray ja = new JSONArray(mTypeData.toString());
		for(int i=0; i<ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			// Voice entries are ignored here, so audio keeps whatever value it had.
			if(jo.getString("type").equals("image")) {
				this.attachPics.add(new AttachPic(jo));
			} else if(jo.getString("type").equals("file")) {
				this.attachFiles.add(new AttachFile(jo));
			}
		}
	}

	public List<ServingMessageCard> getCards() {
		return cards;
	}

	public void setCards(List<ServingMessageCard> cards) {
		this.cards = cards;
	}
}
