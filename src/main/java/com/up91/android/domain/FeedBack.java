/*
 * Posts feedback text and a contact string to the server and returns whether ResultExtractor reads
 * the reply as success.
 */
package com.up91.android.domain;

import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.android.domain.util.ResultExtractor;
import com.up91.common.android.connect.Params;

/**
 * 意见反馈<br>
 * 
 * <br><b>培迭:</b>
 * 		<li><i>反馈</i> 
 */
public class FeedBack {

	/**
	 * 反馈内容提交
	 * @param content - 反馈内容
	 * @param contact - 联系方式
	 * @return 是否提交成功
	 */
	public static boolean submit(String content, String contact) {

		Params feedbackCont = new Params();
		// Both strings are sent as given, with no length or null check here.
		feedbackCont.put(Fields.FEEDBACK_CONTENT, content);
		feedbackCont.put(Fields.FEEDBACK_CONTACT, contact);

		String json = UPServer.getServer().doPost(Commands.FEEDBACK, feedbackCont);
        return ResultExtractor.extractBoolResult(json);
	}

}
