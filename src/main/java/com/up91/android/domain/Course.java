/*
 * Holds course records parsed by Gson from the server's course list, and keeps the current
 * course's id, name and organ name in a preference helper. init must run before the
 * preference-backed calls, and reset clears that helper. activate and checkJoinStatus post to the
 * server, read the first element's JoinStatus and store the outcome on User.getUser() as a Course
 * built from the id and a validity flag. autoAcitvate and autoVerify run the same steps for the
 * stored current id. Listeners are kept in a static set and run by notifyCourseChanged.
 */
package com.up91.android.domain;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.android.connect.HeaderParams;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Config;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.BizException;
import com.up91.common.android.exception.ResultException;
import com.up91.common.android.helper.SPrefHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * <ul>
 * 课程管理类<br>
 * <b>本类培迭：</b> <li> 保存 <li> 获取 <li> 展示 <li> 激活 <li>
 * </ul>
 */
public class Course implements Serializable {

	public static final String CURR_COURSE_ID = "currentCourseId";
	public static final String CURR_COURSE_NAME = "currentCourseName";
	public static final String CURR_ORGAN_NAME = "currentOrganName";

	private static SPrefHelper sp;
	private static final String COURSE = "course";

	private static final long serialVersionUID = 1L;

	public interface OnCourseChangedListener {
		void onCourseChanged();
	}

	/**
	 * The LinkedHashSet runs listeners in registration order and ignores duplicates. Registering
	 * the same listener twice returns false the second time, and it is still called only once.
	 */
	private static Set<OnCourseChangedListener> sOnCourseChangedListeners = new LinkedHashSet<OnCourseChangedListener>();

	public static boolean registerOnCourseChangedListener(
			OnCourseChangedListener listener) {
		return sOnCourseChangedListeners.add(listener);
	}

	public static boolean unregisterOnCourseChangedListener(
			OnCourseChangedListener listener) {
		return sOnCourseChangedListeners.remove(listener);
	}

	/**
	 * Iterates a copy of the set, so a listener may register or unregister from inside
	 * onCourseChanged.
	 */
	public static void notifyCourseChanged() {
		for (OnCourseChangedListener l : new ArrayList<OnCourseChangedListener>(sOnCourseChangedListeners))
			l.onCourseChanged();
	}

	/**
	 * Run this before saveCurrentCourse, getCurrName and getCurrOrganName, and before getCurrID
	 * when Config.isPacket() is true, since they all read the helper set here. After reset() they
	 * see null until init runs again.
	 */
	public static void init(Context context) {
		sp = new SPrefHelper(context, COURSE);
	}

	/** <b>Warning！</b>to use this if u want to renew configuration. <br /> */
	public static void reset() {
		sp = null;
	}

	private static SPrefHelper getSP() {
		return sp;
	}

	/** 课程ID */
	@SerializedName("Id")
	private int id;
	/** 课程名称 */
	@SerializedName("Title")
	private String title;
	/** 课程图标地址(URL)（也可能是幻灯的地址，但是只会有一个logo或者幻灯） */
	@SerializedName("Logo")
	private String logoAddress;
	/** 课程价格 */
	@SerializedName("Price")
	private float price;
	/** 机构ID */
	@SerializedName("OrganId")
	private int organId;
	/** 机构名称 */
	@SerializedName("OrganTitle")
	private String organName;
	/** 是否需要机构审核 */
	@SerializedName("NeedAudit")
	private boolean isAudit;
	/** 课程说明 */
	@SerializedName("Description")
	private String description;
	/** 当前课程是否可用 */
	private boolean isValid;

	/**
	 * Sets only the id and the validity flag, which is the form activate and checkJoinStatus hand
	 * to User. Title, organ and the other fields stay null or zero.
	 */
	public Course(int courseId, boolean isValid) {
		id = courseId;
		this.isValid = isValid;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	@SuppressWarnings("unused")
	public void setTitle(String title) {
		this.title = title;
	}

    @SuppressWarnings("unused")
    public void setOrganName(String organName) {
        this.organName = organName;
    }

	public String getDescription() {
		return description;
	}

    @SuppressWarnings("unused")
	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogoAddress() {
		return logoAddress;
	}

	public float getPrice() {
		return price;
	}

	public int getOrganId() {
		return organId;
	}

	public String getOrganName() {
		return organName;
	}

	public boolean isAudit() {
		return isAudit;
	}

	/**
	 * 拉取课程列表
	 * 
	 * @return 课程列表
	 */
	public static List<Course> getCourses() {
		// Sends the configured id from Config.getId(), not the stored current course. isValid has
		// no SerializedName, so Gson fills it only if the JSON has a key named isValid. An empty
		// body makes Gson return null.
		Params condition = new Params();
		condition.put(Fields.COURSE_ID, Config.getId());

		String json = UPServer.getServer().doPost(Commands.GET_COURSE_LIST, condition);
		TypeToken<List<Course>> token = new TypeToken<List<Course>>() {
		};
		Gson gson = new Gson();

		return gson.fromJson(json, token.getType());
	}

	/**
	 * 在服务端激活当前存储的课程，激活成功后重新保存当前课程信息
	 * 
	 * @return 是否激活成功
	 * @throws BizException
	 */
	public static boolean autoAcitvate() {
		// Returns false only when the stored id is 0, because activate either returns true or
		// throws. On success the stored name and organ name are read back and saved again with the
		// same id.
		int curCourseID = getCurrID();
		if (0 != curCourseID && activate(curCourseID)) {
			saveCurrentCourse(curCourseID, getCurrName(), getCurrOrganName());
			return true;
		}
		return false;
	}

	/**
	 * 在服务端激活一门课程
	 * 
	 * @return 激活成功时为true
	 * 
	 * @throws BizException
	 *             - 未能加入课程
	 */
	public static boolean activate(int courseId) throws BizException {
		String json;

		Params condition = new Params();
		condition.put(Fields.COURSE_ID, courseId);
		condition.put(Fields.PLAT_CODE, Config.ORIGIN);

		Params headerParams = new Params();
		headerParams.put(Fields.Header.CATEGORY, HeaderParams.Category.course);
		headerParams.put(Fields.Header.ACTION, HeaderParams.Action.open);
		headerParams.put(Fields.Header.VALUE, courseId);
		
		// The course id goes both in the body and in the header value, with category course and
		// action open.
		json = UPServer.getServer().doPost(Commands.JOIN_COURSE, condition, headerParams);
		try {
			JSONArray array = new JSONArray(json);
			// A missing JoinStatus falls back to NOT_JOINED.code, which is 1 and maps to
			// OpenStatus.INVALID. An empty array makes getJSONObject(0) throw JSONException, which
			// is rethrown as ResultException.
			int openStatusCode = array.getJSONObject(0).optInt("JoinStatus",
					JoinStatus.NOT_JOINED.code);
			OpenStatus type = OpenStatus.getOpenStatus(openStatusCode);
			// Example: JoinStatus 2 maps to VALIDATING, so the user's course is stored as invalid
			// and BizException carries the pending-review message. Only 3 stores the course as
			// valid and returns true.
			if (OpenStatus.JOINED != type) {
				User.getUser().setCourse(new Course(courseId, false));
				throw new BizException(type.msg);
			} else {
				User.getUser().setCourse(new Course(courseId, true));
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ResultException("服务端返回数据解析失败");
		}
	}

	public void activateCourse() {
		// Does nothing for id 0. On success it saves this object's title and organ name, which
		// stay null for an object built with the two-argument constructor.
		if (0 != id && activate(id))
			saveCurrentCourse(id, title, organName);
	}

	/**
	 * 检验是否已经加入当前课程
	 * 
	 * @return 已加入时为true
	 * @throws BizException
	 */
	public static boolean checkJoinStatus(int id) throws BizException {
		String json = null;

		Params condition = new Params();
		condition.put(Fields.COURSE_ID, id);
		json = UPServer.getServer().doPost(Commands.HAS_JOINED, condition);
		try {
			JSONArray array = new JSONArray(json);
			// Same parse as activate but against JoinStatus, which knows only 1 and 3. Any other
			// code, for example 2, falls back to NOT_JOINED and throws with the not-joined
			// message.
			int joinStatusCode = array.getJSONObject(0).optInt("JoinStatus",
					JoinStatus.NOT_JOINED.code);
			JoinStatus type = JoinStatus.getJoinStatus(joinStatusCode);
			if (JoinStatus.JOINED != type) {
				User.getUser().setCourse(new Course(id, false));
				throw new BizException(type.msg);
			} else {
				User.getUser().setCourse(new Course(id, true));
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ResultException("服务端返回数据解析失败");
		}
	}

	/**
	 * 当前课程自动验证是否可用
	 * 
	 * @return 是否可用
	 * @throws BizException
	 */
	public static boolean autoVerify() {
		int curCourseID = getCurrID();
		// Short-circuits: with no stored id it returns false without a network call, and otherwise
		// it returns true or throws from checkJoinStatus.
		return 0 != curCourseID && checkJoinStatus(curCourseID);
	}

	/**
	 * Generate the preference key for the current course data
	 * 
	 * @param base
	 *            - the base key
	 * @return the key, currently the base itself
	 */
	private static String generateKey(String base) {
		return base;
	}

	public static void saveCurrentCourse(int currCourseID, String currCourseName, String currOrganName) {
		// Three separate writes. Each key is the base constant unchanged, so only one current
		// course is kept in the preference file.
		getSP().put(generateKey(CURR_COURSE_ID), currCourseID);
		getSP().put(generateKey(CURR_COURSE_NAME), currCourseName);
		getSP().put(generateKey(CURR_ORGAN_NAME), currOrganName);
	}

	public static int getCurrID() {
		// Packet builds read the saved id. Other builds use Config.getId() and ignore anything
		// saved.
		return Config.isPacket() ? getSP()
				.getInt(generateKey(CURR_COURSE_ID)) : Config
				.getId();
	}

	public static String getCurrName() {
		return getSP().getString(generateKey(CURR_COURSE_NAME));
	}

	public static String getCurrOrganName() {
		return getSP().getString(generateKey(CURR_ORGAN_NAME));
	}

	/**
	 * <ul>
	 * 加入状态<br>
	 * <b>培迭：</b> <li>未加入 <li>加入成功 <li> <br>
	 * </ul>
	 */
	enum JoinStatus {

		NOT_JOINED(1, "未加入此课程"), JOINED(3, "加入成功");

		public int code;
		public String msg;

		JoinStatus(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		/**
		 * get the Join Status.
		 * 
		 * @param code
		 *            - the status's id
		 * @return the Join Status
		 */
		public static JoinStatus getJoinStatus(int code) {
			// A linear scan that never returns null: an unknown code yields NOT_JOINED.
			for (JoinStatus status : JoinStatus.values()) {
				if (status.code == code)
					return status;
			}
			return NOT_JOINED;
		}
	}

	/**
	 * <ul>
	 * 开通状态<br>
	 * <b>培迭：</b> <li>加入错误，课程不可用。 <li>已经加入，待审核 <li>加入成功
	 * </ul>
	 */
	enum OpenStatus {
		INVALID(1, "加入错误，课程不可用。"),
		VALIDATING(2, "已经加入，待审核"),
		JOINED(3, "加入成功");

		public int code;
		public String msg;

		OpenStatus(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		public static OpenStatus getOpenStatus(int code) {
			for (OpenStatus status : OpenStatus.values()) {
				if (status.code == code)
					return status;
			}
			// Unknown codes are treated as INVALID, so an unexpected server value counts as a
			// failed join.
			return INVALID;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (null == obj || getClass() != obj.getClass())
			return false;
		Course o = (Course) obj;
		// Equality and the hash rest on id alone, so Course(5, true) equals Course(5, false) and a
		// set keeps only one of them.
		return id == o.id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		// isValid is left out of this text.
		return "Course [id=" + id + ", title=" + title + ", logoAddress="
				+ logoAddress + ", price=" + price + ", oranId=" + organId
				+ ", organName=" + organName + ", isAudit=" + isAudit
				+ ", description=" + description + "]";
	}

	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

}
