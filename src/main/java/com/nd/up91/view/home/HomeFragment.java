/*
 * Shows the home screen's grid of entry panels and opens the matching activity on tap. Taps only
 * produce a toast until mCanHandle is set, which happens when QueryBankTypeTask finishes or fails;
 * on success the module type decides whether the practice panel, the exam panel or both stay in
 * the grid. Practice, exam and favourites need a logged-in user with a valid current course: a
 * guest gets a login prompt whose listener later re-checks authority and opens the target, and a
 * user without a valid course gets a warning toast.
 */
package com.nd.up91.view.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.up91.c1774.R;
import com.nd.up91.view.FavorActivity;
import com.nd.up91.view.MoreActivity;
import com.nd.up91.view.RecommendActivity;
import com.nd.up91.view.catalog.RootCatalogActivity;
import com.nd.up91.view.home.PromptLoginDlgFragment.RefreshFragmentListener;
import com.nd.up91.view.paper.PaperInfosActivity;
import com.up91.android.domain.ModuleType;
import com.up91.android.domain.User;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.helper.ToastHelper;

/**
 * 首页各功能模块
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
		CourseSelectFragment.OnExpandChangedListener {

	private View mContent;

	private GridLayout mAreaHome;

	private View mAreaExam;
	private View mAreaPractice;
	private boolean mCanHandle;

	public HomeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContent = inflater.inflate(R.layout.home_content, null);
		mAreaHome = (GridLayout) mContent.findViewById(R.id.area_home_content);
		mAreaPractice = mContent.findViewById(R.id.area_dashboard_spec);
		mAreaExam = mContent.findViewById(R.id.area_dashboard_exam);
		// Starts at index 1, so the grid's first child gets no click listener.
		for (int i = 1; i < mAreaHome.getChildCount(); i++) {
			mAreaHome.getChildAt(i).setOnClickListener(this);
		}
		return mContent;
	}

	public void doQueryBankType() {
		// The hosting activity must implement ILoading or this cast fails.
		new QueryBankTypeTask((ILoading) getActivity()).execute();
	}

	public class QueryBankTypeTask extends SimpleAsyncTask<Void, Void, Integer> {

		public QueryBankTypeTask(ILoading loading) {
			super(loading, true);
		}

		public QueryBankTypeTask(ILoading context, boolean showLoading) {
			super(context, showLoading);
		}

		@Override
		protected Integer onLoad(Void... params) {
			// The returned code is matched against ModuleType constants in setExamVisbility; a
			// value matching none leaves the grid as inflated.
			return ModuleType.loadModuleTypes();
		}

		@Override
		protected void onUI(Integer result) {
			setExamVisbility(result);
			setTouchable(); // 数据加载完成后重新开放点击事件

		}

		@Override
		protected void onHandleError(String errorMsg) {
			super.onHandleError(errorMsg);

			setTouchable(); // 失败则重新开放点击事件
		}
	}

	@Override
	public void onClick(View v) {
		if (mCanHandle) {
			// Stays null for ids not listed below, so such taps do nothing.
			Class<? extends Activity> target = null;
			Intent intent = new Intent();

			switch (v.getId()) {
			// 点击未登录布局 登录
			case R.id.area_dashboard_spec:
				// checkIsGuest is tried first: for a guest it shows the login prompt and
				// short-circuits, so the authority check only runs for logged-in users.
				if (checkIsGuest(RootCatalogActivity.class) || !isUserHasAuthority())
					return;
				target = RootCatalogActivity.class;
				break;
			case R.id.area_dashboard_exam:
				if (checkIsGuest(PaperInfosActivity.class) || !isUserHasAuthority())
					return;
				target = PaperInfosActivity.class;
				break;
			case R.id.area_dashboard_favor:
				if (checkIsGuest(FavorActivity.class) || !isUserHasAuthority())
					return;
				target = FavorActivity.class;
				break;
			// Recommend and more open without any login or course check.
			case R.id.area_dashboard_recommend:
				target = RecommendActivity.class;
				break;
			case R.id.area_dashboard_more:
				target = MoreActivity.class;
				break;
			}

			if (target != null)
				startActivity(intent.setClass(getActivity(), target));
		} else {
			ToastHelper.toast(getActivity(), R.string.homePage_msg);
		}
	}

	/**
	 * Shows the warning toast as a side effect whenever it returns false.
	 */
	private boolean isUserHasAuthority(){
		boolean hasUserAuthority = true;
		if(!User.getUser().isCurCourseValid()){
			ToastHelper.toastLong(getActivity(), getString(R.string.home_warining));
			hasUserAuthority = false;
		}
		return hasUserAuthority;
	}
	/**
	 * 对未登录用户跳转问题处理 当为未登录用户时 弹出登录提示
	 * 
	 * @param targetClazz
	 * @return 是否处理 true :处理 false：未处理
	 */
	public boolean checkIsGuest(Class<? extends Activity> targetClazz) {

		// Copied into a final local so the anonymous listener can capture it.
		final Class<? extends Activity> targetActivity = targetClazz;
		if (!User.isGuest())
			return false;
		else {
			// PromptLoginDlgFragment stores this listener statically, and CourseVerifyTask runs it
			// after a successful login or when that task reports an error.
			RefreshFragmentListener lst=new RefreshFragmentListener() {
				
				@Override
				public void refreshFragment() {
						//如果当前课程无权限则 显示无权限面板
						if(!isUserHasAuthority()){
							CourseSelectFragment fg = ((HomeActivity)getActivity()).getFgCourseSelector();
							fg.showOauthCourseFailDlg(fg.getOnOpenListener());
						}else{
							// 登录完成，点击按钮对应的界面不是最近练习界面，跳转。是最近练习界面，不跳转。
							if (!RecentRecFragment.class.getName().equals(targetActivity.getName())) {
								Intent intent = new Intent();
								intent.setClass(getActivity(), targetActivity);
								startActivity(intent);
							}
						}
				}
			};
			// The class name also goes into the dialog's arguments, which it forwards to
			// LoginActivity as extras.
			PromptLoginDlgFragment.newInstance(targetActivity.getName(),lst).show(getFragmentManager(), null);
			return true;
		}
	}

	@Override
	public void onExpand() {

	}

	@Override
	public void onShrink() {

	}
	/**
	 * 根据模块类型调整练习和考试面板
	 * @param moduleType
	 */
	private void setExamVisbility(int moduleType) {
		
		switch(moduleType){
		// 移除考试面板，练习面板占满一行
		case ModuleType.IS_SPEC_TRAIN:
			mAreaHome.removeView(mAreaExam);
			GridLayout.LayoutParams lp_spec_exam = (GridLayout.LayoutParams) mAreaPractice.getLayoutParams();
			// spec(0, 2, FILL) starts at column 0 and spans two columns, so the one remaining
			// panel fills the row.
			lp_spec_exam.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL);
			break;
		// 移除练习面板，考试面板占满一行
		case ModuleType.IS_PAPER: {
			mAreaHome.removeView(mAreaPractice);
			GridLayout.LayoutParams lp_paper = (GridLayout.LayoutParams) mAreaExam.getLayoutParams();
			lp_paper.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL);
			break;
		}
		// 练习和考试面板都显示
		case ModuleType.IS_BOTH: {
			// -1: both panels are removed and added back one column wide, side by side: exam goes
			// to index 2 first, then practice before it, so practice is at 2 and exam at 3.
			mAreaHome.removeView(mAreaExam);
			mAreaHome.removeView(mAreaPractice);
			
			GridLayout.LayoutParams lp_exam = (GridLayout.LayoutParams) mAreaExam.getLayoutParams();
			// Weight 1f here and on practice at column 0 splits the row's spare width equally
			// between the two panels.
			lp_exam.columnSpec = GridLayout.spec(1, 1, GridLayout.FILL, 1f);
			mAreaHome.addView(mAreaExam, 2);
			
			GridLayout.LayoutParams lp_practice = (GridLayout.LayoutParams) mAreaPractice.getLayoutParams();
			lp_practice.columnSpec = GridLayout.spec(0, 1, GridLayout.FILL, 1f);
			mAreaHome.addView(mAreaPractice, 2);
			
			break;
		}

		}
	}

	/**
	 * Called on both success and error of QueryBankTypeTask, so a failed query still enables
	 * clicks.
	 */
	public void setTouchable() {
		mCanHandle = true;
	}

	public void setUnTouchable() {
		mCanHandle = false;
	}
}
