/*
 * Wraps a Comment parsed from a JSONObject; two wrappers are equal when their Comment objects are
 * equal.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWeiboComment extends BaseModel {

	private Comment mComment;

	public MyWeiboComment(JSONObject jo) throws JSONException {
		this.mComment = new Comment(jo);
	}

	public Comment getComment() {
		return this.mComment;
	}

	public void setComment(Comment comment) {
		this.mComment = comment;
	}

	/**
	 * Delegates to Comment.equals on the argument's comment, which must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof MyWeiboComment) {
			MyWeiboComment c = (MyWeiboComment) o;
			if (c.getComment().equals(this.getComment())) {
				return true;
			}
		}
		return false;
	}

}
