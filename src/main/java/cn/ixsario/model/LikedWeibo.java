/*
 * Records that a user liked a post. It is parsed by hand from a JSONObject and holds the liked
 * post as a nested Weibo when the data supplies one. Fields can also be set one by one through
 * setters after the no-argument constructor.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class LikedWeibo extends BaseModel {
	private int id;
	private int uid;
	private int weiboId;
	private int orgId;
	private String uname;
	private String uface;
	private int ctime;
	private String orgName;
	private Weibo weibo;
	private int isRead;

	public LikedWeibo() {
		super();
	}

	/**
	 * Every scalar key is required, and a missing one throws JSONException. The "status" key is
	 * optional: when it is absent, or its text is "false" or "null", weibo stays null, so callers
	 * of getWeibo must handle null.
	 */
	public LikedWeibo(JSONObject jo) throws JSONException {
		id = jo.getInt("id");
		uid = jo.getInt("uid");
		weiboId = jo.getInt("weibo_id");
		ctime = jo.getInt("ctime");
		uface = jo.getString("userface");
		uname = jo.getString("uname");
		orgId = jo.getInt("company_id");
		orgName = jo.getString("org_name");
		if (jo.has("status")) {
			String status = jo.getString("status");
			if (status == null || status.equals("false")|| status.equals("null"))
				return;
			// Reached only for other status values; getJSONObject throws JSONException if "status"
			// holds something other than an object, e.g. a number.
			weibo = new Weibo(jo.getJSONObject("status"));
		}
	}
	
	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(int weiboId) {
		this.weiboId = weiboId;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUface() {
		return uface;
	}

	public void setUface(String uface) {
		this.uface = uface;
	}

	public int getCtime() {
		return ctime;
	}

	public void setCtime(int ctime) {
		this.ctime = ctime;
	}

	/**
	 * Returns the same value as getUface, which comes from the "userface" key.
	 */
	public String getUserface() {
		return this.uface;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public Weibo getWeibo() {
		return weibo;
	}

	public void setWeibo(Weibo weibo) {
		this.weibo = weibo;
	}

	public boolean isRead() {
		return isRead > 0;
	}


}
