/*
 * Feedback reply written by the user: built from text with a new reply ID, or parsed from JSON and
 * rejected unless typed FEEDBACK.
 */
package cn.sharesdk.feedback.model;

import org.json.JSONException;
import org.json.JSONObject;

/** 用户回复消息的对象 */
public class UserReply extends Reply {
	
	public UserReply(String content) {
		super(content, getReplyID(), TYPE.FEEDBACK);
	}
	
	public UserReply(JSONObject jo) throws JSONException {
		super(jo);
		if (type != TYPE.FEEDBACK) {
			throw new JSONException(UserReply.class.getName() + ".type must be " + TYPE.FEEDBACK);
		}
	}
	
}
