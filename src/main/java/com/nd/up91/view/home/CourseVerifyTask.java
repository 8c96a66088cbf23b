/*
 * Runs after a login to re-check the current course and then call back a refresh listener. onLoad
 * reads the current course id, name and organisation name first, verifies the course, refreshes
 * module types while ignoring their failures, and re-saves the course. The listener passed to
 * execute comes back as the result for onUI, and it is also kept in a field so that onHandleError
 * can call it too.
 */
package com.nd.up91.view.home;

import com.nd.up91.view.home.PromptLoginDlgFragment.RefreshFragmentListener;
import com.up91.android.domain.Course;
import com.up91.android.domain.ModuleType;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;

/**
 * 登录后验证当前课程、更新练习类型，完成后回调刷新接口
 */
@SuppressWarnings("rawtypes")
public class CourseVerifyTask extends SimpleAsyncTask<RefreshFragmentListener, Void, RefreshFragmentListener> {

	/**
	 * Set in onLoad and read by onHandleError, which receives no result.
	 */
	RefreshFragmentListener refreshFragmentListener ;
	
	public CourseVerifyTask(ILoading loading, boolean showLoading) {

		super(loading, showLoading);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected RefreshFragmentListener onLoad(RefreshFragmentListener... params)
			throws Exception {
		// 保存当前课程ID
		int curCourseId = Course.getCurrID();
		String curCourseName = Course.getCurrName();
		String curOrganName = Course.getCurrOrganName();
		//获取传递进来的刷新接口用于回调
		refreshFragmentListener = params.length > 0 ? params[0] : null;

		// An id of 0 skips all verification, but the listener is still returned so the caller is
		// refreshed.
		if (curCourseId == 0)
			return refreshFragmentListener;

		try{
			// 验证课程，失败则重新激活
			Course.autoVerify();
		}catch(Exception e){
			// Re-activates by the id read before verifying; if this also throws, the exception
			// leaves onLoad.
			Course.activate(curCourseId);
		}
		
		try {
			// 更新练习类型
			ModuleType.ensureModuleTypes(true);
		} catch (Exception e) {
			// 忽略
		}
		
		// Writes back the values read before verification so the stored course keeps its id and
		// names; skipped if either name was null.
		if(curCourseName != null && curOrganName != null){
			Course.saveCurrentCourse(curCourseId,
					curCourseName, curOrganName);
		}

		return refreshFragmentListener;
	}

	@Override
	protected void onUI(RefreshFragmentListener result) {
		// 回调刷新接口
		if(result != null){
			result.refreshFragment();
		}
	}

	/*
	 * 出错时同样回调刷新接口
	 */
	@Override
	protected void onHandleError(String errorMsg) {
		super.onHandleError(errorMsg);
		
		// Null if onLoad failed before assigning the field, in which case nothing is refreshed.
		if(refreshFragmentListener != null)
			refreshFragmentListener.refreshFragment();
	}
}
