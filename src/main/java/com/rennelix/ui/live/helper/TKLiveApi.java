/*
 * Builds and sends the live room's HTTP requests: question-and-answer lists, asking a question,
 * sign-in, web form version, submit and review, online count and room files. One lazily created
 * instance serves all callers. Each request method fills a RequestParams from the current room
 * (TkLiveInfo serial and company id) and the local user (TKRoomManager's self peer id, role and
 * nickname), then hands it to HttpHelp with a callback. The exception is requestAskQuestion, which
 * reports to the callback stored by setCallBack1, so that setter must run first for its result to
 * reach anyone.
 */
package com.rennelix.ui.live.helper;

import android.text.TextUtils;

import com.talmeno.http.HttpHelp;
import com.talmeno.http.RequestParams;
import com.talmeno.http.ResponseCallBack;
import com.rennelix.room.TkLiveInfo;
import com.rennelix.ui.ModelManager.RenneLixModelManager;
import com.velmeren.room.TKRoomManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TKLiveApi {
	/**
	 * Volatile so the double-checked locking in getInstance never sees a half-built instance from
	 * another thread.
	 */
	private static volatile TKLiveApi mInstance;
	/**
	 * Callback used only by requestAskQuestion; it stays null until setCallBack1 is called.
	 */
	private ResponseCallBack callBack1;

	private TKLiveApi() {
		// Refuses a second construction, such as through reflection, once the singleton field is
		// set.
		if (mInstance!=null) {
			throw new RuntimeException("TKLiveApi instance is exist!");
		}
	}

	public static TKLiveApi getInstance() {
		// The first check avoids locking on every call, and the second, inside the lock, stops two
		// threads that both saw null from each creating an instance.
		if (mInstance == null) {
			synchronized (TKLiveApi.class) {
				if (mInstance == null) {
					mInstance = new TKLiveApi();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 问答信息列表
	 **/
	public void requestQAData(String type, int pageNum, ResponseCallBack callBack) {
		RequestParams params = new RequestParams();
		params.put("serial", TkLiveInfo.getInstance().getSerial());
		params.put("pageNum", pageNum);
		params.put("listOrder", 0);
		params.put("pageListOrder", 1);
		// type must be non-null. "type_my_question" limits the list to the local user's questions
		// and "type_published_question" to published ones. Any other value adds no filter, so the
		// full list is requested.
		if (type.equals("type_my_question")) {
			params.put("userId", TKRoomManager.getInstance().getMySelf().getPeerId());
		} else if (type.equals("type_published_question")) {
			params.put("isPublish", 1);
		}
		HttpHelp.getInstance().post(TKLiveConstants.URL_LIVE_QA_LIST, params, callBack);
	}

	/**
	 * 提出问题
	 **/
	public void requestAskQuestion(String content, int type) {
		RequestParams params = new RequestParams();
		params.put("serial", TkLiveInfo.getInstance().getSerial());
		params.put("userId", TKRoomManager.getInstance().getMySelf().getPeerId());
		params.put("userRoleId", TKRoomManager.getInstance().getMySelf().getRole());
		params.put("userName", TKRoomManager.getInstance().getMySelf().getNickName());
		params.put("content", content);
		params.put("type", type);
		// Sends with the stored callBack1 rather than a parameter, so a caller has to register it
		// through setCallBack1 beforehand.
		HttpHelp.getInstance().post(TKLiveConstants.URL_LIVE_ASK_QUESTION, params, callBack1);
	}

	/**
	 * 课堂签到
	 **/
	public void requestSignIn(String signInId, ResponseCallBack callBack) {
		RequestParams params = new RequestParams();
		params.put("serial", TkLiveInfo.getInstance().getSerial());
		params.put("signinid", signInId);
		params.put("userid", TKRoomManager.getInstance().getMySelf().getPeerId());
		params.put("userroleid", TKRoomManager.getInstance().getMySelf().getRole());
		params.put("username", TKRoomManager.getInstance().getMySelf().getNickName());
		HttpHelp.getInstance().post(TKLiveConstants.URL_LIVE_SIGN_IN, params, callBack);
	}

	/**
	 * 获取表单版本号
	 **/
	public void getWebFormVersion(ResponseCallBack callBack) {
		HttpHelp.getInstance().onGet(TKLiveConstants.URL_WEB_FORM_VERSION, callBack);
	}

	/**
	 * 提交表单内容
	 **/
	public void requestSubmitForm(String formId, String formNumber, String lang, JSONObject s, ResponseCallBack callBack) {
		RequestParams params = new RequestParams();
		params.put("companyid", TkLiveInfo.getInstance().getCompanyid());
		params.put("type", 0);
		params.put("formid", formId);
		params.put("userid", TKRoomManager.getInstance().getMySelf().getPeerId());
		params.put("lang", lang);
		params.put("form_number", formNumber);
		// Uses the broadcast room number when it is non-empty and falls back to the live serial
		// otherwise. requestAnswerReview makes the same choice.
		params.put("serial", TextUtils.isEmpty(RenneLixModelManager.getInstance().getBroadcastRoomNumber())?TkLiveInfo.getInstance().getSerial():RenneLixModelManager.getInstance().getBroadcastRoomNumber());
		try {
			if (s != null) {
				// Flattens the answer array into indexed form keys. For example
				// {"answer":[["a","b"],"c"]} becomes answer[0][0]=a, answer[0][1]=b and
				// answer[1]=c. Only one level of nesting is expanded. If s has no "answer" array,
				// getJSONArray throws, the exception is only printed, and the form is still posted
				// without answers.
				JSONArray ps = s.getJSONArray("answer");
				for (int i = 0; i < ps.length(); i++) {
					Object object = ps.get(i);
					if (object instanceof JSONArray) {
						JSONArray jsonArray = (JSONArray) object;
						for (int j = 0; j < jsonArray.length(); j++) {
							params.put("answer[" + i + "][" + j + "]", jsonArray.get(j));
						}
					} else {
						params.put("answer[" + i + "]", object);
					}
				}
			} else {
				// A null form object is sent as an empty answer field rather than leaving the key
				// out.
				params.put("answer", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// formSign is attached only when both the check-room entity and its form exist; otherwise
		// the submission goes out without it.
		if (TKRoomManager.getInstance().getCheckRoomEntity()!=null && TKRoomManager.getInstance().getCheckRoomEntity().getForm()!=null){
			params.add("formSign", TKRoomManager.getInstance().getCheckRoomEntity().getForm().getFormSign());
		}
		HttpHelp.getInstance().post(TKLiveConstants.URL_WEB_FORM_SUBMIT, params, callBack);
	}

	/**
	 * 查看表单内容
	 **/
	public void requestAnswerReview(String formId, String formNumber, ResponseCallBack callBack) {
		RequestParams params = new RequestParams();
		params.put("formid", formId);
		params.put("serial", TextUtils.isEmpty(RenneLixModelManager.getInstance().getBroadcastRoomNumber())?TkLiveInfo.getInstance().getSerial():RenneLixModelManager.getInstance().getBroadcastRoomNumber());
		params.put("userid", TKRoomManager.getInstance().getMySelf().getPeerId());
		params.put("companyid", TkLiveInfo.getInstance().getCompanyid());
		params.put("form_number", formNumber);
		// Same guarded formSign as in requestSubmitForm, so review and submit send matching
		// signatures.
		if (TKRoomManager.getInstance().getCheckRoomEntity()!=null && TKRoomManager.getInstance().getCheckRoomEntity().getForm()!=null){
			params.add("formSign", TKRoomManager.getInstance().getCheckRoomEntity().getForm().getFormSign());
		}
		HttpHelp.getInstance().post(TKLiveConstants.URL_WEB_FORM_ANSWER_REVIEW, params, callBack);
	}

    /**
     * 获取房间在线人数
     */
	public void requestOnlineNumber(ResponseCallBack callBack) {
		RequestParams params = new RequestParams();
		params.put("serial", TkLiveInfo.getInstance().getSerial());
		params.put("companyid", TkLiveInfo.getInstance().getCompanyid());
		HttpHelp.getInstance().post(TKLiveConstants.URL_LIVE_ONLINE_NUMBER, params, callBack);
	}

	/**
	 * Must be called before requestAskQuestion; a later call replaces the earlier callback for
	 * every following question.
	 */
	public void setCallBack1(ResponseCallBack callBack1) {
		this.callBack1 = callBack1;
	}

	/**
	 * 获取房间资料下载列表
	 **/
	public void requestRoomFile(ResponseCallBack callBack) {
		RequestParams params = new RequestParams();
		params.put("serial", TkLiveInfo.getInstance().getSerial());
		HttpHelp.getInstance().post(TKLiveConstants.URL_GET_ROOM_FILE, params, callBack);
	}
}
