/*
 * Shows a paged, filterable list of exam papers and sends a tap to the screen that matches the
 * user's state on that paper. FilterInfosTask loads one page in the background for one of three
 * triggers. Init runs on resume with the filters saved in the "filter" preferences, Filter comes
 * from doFilterSearch, and Scroll fires when the user reaches the end of the list. Its onUI either
 * shows the empty-result panel or passes the page to changePaperListContent. Loaded pages pile up
 * in the static PaperInfos.paperInfos list, which onScroll, dealWithFootview and the adapter all
 * read, and mIsLoading stops a second scroll load while one is running.
 */
package com.nd.up91.view.paper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.nd.up91.view.home.PromptLoginDlgFragment;
import com.nd.up91.view.quiz.PaperMemo;
import com.nd.up91.view.quiz.PaperPrime;
import com.nd.up91.view.quiz.QuizMode;
import com.up91.android.domain.ModuleType;
import com.up91.android.domain.Paper;
import com.up91.android.domain.PaperInfos;
import com.up91.android.domain.RecentRec;
import com.up91.android.domain.User;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.exception.NetworkException;
import com.up91.common.android.helper.SPrefHelper;
import com.up91.common.android.helper.ToastHelper;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

public class PaperListFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Toasted by FilterInfosTask.onHandleError on every failed load, including network errors
	 * rethrown for Init and Filter.
	 */
	private final static String DATA_FILTER_EMPTY_MSG = "查询内容不存在";

	private ListView mLvView;
	private PaperInfosAdapter mPinfosAdapter;

	/**
	 * Set before each load and cleared in onUI or onHandleError, so onScroll cannot start
	 * overlapping page loads.
	 */
	private boolean mIsLoading;
	/**
	 * True once the adapter holds as many papers as the server total; onScroll then counts
	 * totalItemCount as-is instead of subtracting the footer row.
	 */
	private boolean mIsAll;
	/**
	 * Row paddings used by the adapter; rows with an icon use these directly.
	 */
	private final int mPaddingLeft = 10;
	private final int mPaddingTop = 14;
	private final int mPaddingRight = 10;
	private final int mPaddingBottom = 14;

	/**
	 * Current filter ids, static so they outlive one fragment instance; doFilterSearch compares
	 * against them to skip repeating the same query.
	 */
	private static int mAreaId = 0;
	private static int mYear = 0;
	private static int mBankId = 0;

	// 后台加载的从0开始
	private static int mPageIndex = 0; // 用于标识 第X页
	/**
	 * Page size for every request, also used to map a list position to its page (position / 10)
	 * and its offset (position % 10).
	 */
	private static final int mDefaultPageSize = 10;
	private PaperStatus mPaperStatus;
	/**
	 * Trigger of the result being shown, copied from the finishing task in onUI;
	 * changePaperListContent reads it to choose between replacing and appending.
	 */
	private PaperFilterStatus mPaperFilterStatus;

	private int mLastItemPosition; // 表示最后一条Item的位置

	/**
	 * Footer row shown while more pages remain; dealWithFootview adds and removes it.
	 */
	private View mLoadingView;

	private View mErrorView;
	private TextView mTvInfo;

	/**
	 * Preference store named "filter" that Init loads read the saved area, year and bank from.
	 */
	private static SPrefHelper mSPrefHelper;

	/**
	 * Filled only by Init loads; setEmptyResultText writes nothing while it is null.
	 */
	private ModuleType moduleType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.paperinfo_list, null);

		// 页面复位，某些成员变量要重置
		PaperInfos.resetPaperInfos();
		// Statics left over from an earlier instance would otherwise leak into the first load;
		// mIsLoading stays true until that load's onUI or error handler runs.
		mAreaId = mYear = mBankId = mPageIndex = 0;
		mIsLoading = true;
		mIsAll = false;

		mLoadingView = inflater.inflate(R.layout.list_page_load, null);

		// 获取控件
		mLvView = (ListView) view.findViewById(R.id.lv_paper_infos);

		mLvView.setOnItemClickListener(this);
		mLvView.setOnScrollListener(this);

		mPinfosAdapter = new PaperInfosAdapter(getActivity(), null);

		// 在setAdapter之前，必须先把Footview加入ListView中
		mLvView.addFooterView(mLoadingView);
		// setAdapter wraps the adapter for footer support only if a footer exists at that moment;
		// the wrapper stays after removal, so dealWithFootview can add the footer later.
		mLvView.setAdapter(mPinfosAdapter);
		// **注意顺序，必须移除
		mLvView.removeFooterView(mLoadingView);

		mErrorView = view.findViewById(R.id.ll_refilter);

		mTvInfo = (TextView) view.findViewById(R.id.tv_paperinfos_msg);

		mSPrefHelper = new SPrefHelper(getActivity(), "filter");

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every resume reloads page 0 with the saved filters and replaces whatever the list held;
		// the host activity must implement ILoading.
		mPageIndex = 0;

		new FilterInfosTask((ILoading) getActivity(), true).execute(PaperFilterStatus.Init);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int index, long id) {
		// 游客模式中不需要进入答题界面
		if (User.isGuest()) {
			// Nothing needs refreshing after the login prompt closes, so the callback is empty.
			PromptLoginDlgFragment.RefreshFragmentListener onRefreshFragmentListener = new PromptLoginDlgFragment.RefreshFragmentListener() {
				@Override
				public void refreshFragment() {
				}
			};

			PromptLoginDlgFragment.newInstance(getActivity().getClass().getName(), onRefreshFragmentListener).show(
					getFragmentManager(), null);
		} else {
			if (mPinfosAdapter.getItem(index) != null) {
				Intent intent = new Intent();
				Class<? extends Activity> targetClazz = null;
				Paper item = (Paper) mPinfosAdapter.getItem(index);
				// The status comes from the row's ViewHolder, which getView filled from the
				// page/offset lookup, not from the Paper itself.
				PaperInfos.UserStatus status = ((PaperInfosAdapter.ViewHolder) view.getTag()).userStatus;
				// 处理PaperInfos逻辑之前，先将所属试卷名称缓存起来
				RecentRec.cacheRootCatalogName(item.getTitle());
				PaperPrime prime = new PaperPrime(status.getPaperId());
				prime.setCompletionSeconds(item.getCompletionSeconds());
				prime.setTotalScore(item.getTotalScore());
				prime.setQuizCount(item.getQuizCount());
				prime.setQuizIds(item.getQuizIds());

				AnswerPrepareTask task;
				QuizMode quizMode;
				// The status picks the destination: undone opens PracticePrepareActivity with the
				// paper and status, doing resumes through AnswerPrepareTask in the paper's last
				// quiz mode, and finished loads statistics for the grade screen. Only the undone
				// case sets targetClazz.
				switch (status.getStatus()) {
				case PaperInfos.USER_STATE_UNDONE:
					targetClazz = PracticePrepareActivity.class;
					intent.putExtra("item", item);
					intent.putExtra("status", status);
					break;
				case PaperInfos.USER_STATE_DOING:
					quizMode = new PaperMemo(item.getId()).getLastMode();
					task = new AnswerPrepareTask(status, quizMode, item.getQuizIds(), (ILoading) getActivity(), true);
					task.setCallback(new AnswerPrepareTask.Callback() {
						@Override
						public void onNavi2Quiz(Intent data) {
							startActivity(data);
						}
					});
					task.execute();
					break;
				case PaperInfos.USER_STATE_FINISH:
					new PaperStatisticsLoadTask((ILoading) getActivity(), true).execute(item.getId());
					break;
				default:
					break;
				}

				// Only the undone branch reaches this point with a target; the other branches
				// start their screens from their own tasks.
				if (targetClazz != null) {
					intent.setClass(getActivity(), targetClazz);
					startActivity(intent);
				}
			}
		}
	}

	public static PaperInfos getPaperInfosByConditions(int areaId, int year, int bank, int pageIndex, int pageSize) {
		return PaperInfos.load(areaId, year, bank, pageIndex, pageSize);
	}

	// #################################### For Scroll Listener Interface
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with firstVisibleItem 15 and 6 visible rows, the last visible position is 20.
		mLastItemPosition = (firstVisibleItem + visibleItemCount) - 1;

		// 未全部加载时列表末尾有Footview，故总数量应减1
		if (mLastItemPosition == totalItemCount - 1) {
			// Example: the total is 25, 20 papers are loaded plus the footer, so totalItemCount is
			// 21. Position 20 is the last row, itemCount is 20, which is less than 25, so the next
			// page loads.
			if (!mIsLoading && PaperInfos.paperInfos.size() > 0) {
				int totalSize = PaperInfos.paperInfos.get(0).getTotalCount();
				int itemCount = mIsAll ? totalItemCount : totalItemCount - 1;
				if (totalSize > itemCount) {
					mIsLoading = true;
					// With mLastItemPosition 20, (20 - 1) / 10 = 1 and 1 + 1 = 2, the zero-based
					// index of the third page after pages 0 and 1.
					mPageIndex = ((mLastItemPosition - 1) / mDefaultPageSize);
					mPageIndex = mPageIndex + 1;

					new FilterInfosTask((PaperInfosActivity) getActivity(), false).execute(PaperFilterStatus.Scroll);
				}

			}
		}
	}

	// #################################### For Filter Search
	public void doFilterSearch(PaperFilterStatus status, int areaId, int year, int bankId, int pageIndex, int pageSize) {
		// A search matching the current filters and the current page only shows a toast; scrolling
		// may have moved mPageIndex past the page a search asks for.
		if (areaId == mAreaId && year == mYear && bankId == mBankId && pageIndex == mPageIndex)
			ToastHelper.toast(getActivity(), R.string.paper_filter_info);
		else
			new FilterInfosTask((PaperInfosActivity) getActivity(), true).execute(status, areaId, year, bankId,
					pageIndex, pageSize);
	}

	// #################################### For LoadTask
	// PaperInfos懒加载
	private class FilterInfosTask extends SimpleAsyncTask<Object, Integer, PaperInfos> {

		// This task's own status, handed to mPaperFilterStatus in onUI: another task may start
		// before this one's result is shown.
		private PaperFilterStatus mStatus;

		public FilterInfosTask(ILoading loading, boolean isDialogState) {
			super(loading, isDialogState);
		}

		@Override
		protected PaperInfos onLoad(Object... params) throws Exception {
			// Cleared before every load; dealWithFootview sets it again once the loaded rows reach
			// the total.
			mIsAll = false;
			// Scroll passes only the status and reuses the static filters together with the
			// mPageIndex that onScroll just set.
			mStatus = (PaperFilterStatus) params[0];
			PaperInfos infos = null;
			switch ((PaperFilterStatus) params[0]) {
			case Init:
				// Init reads the module type plus the area, year and bank ids saved under keys
				// built by ModuleType.generateKey.
				moduleType = ModuleType.loadPaperExamModuleType();
				mAreaId = mSPrefHelper.getInt(ModuleType.generateKey("areaId"));
				mYear = mSPrefHelper.getInt(ModuleType.generateKey("year"));
				mBankId = mSPrefHelper.getInt(ModuleType.generateKey("bankType"));
				break;
			case Filter:
				mAreaId = (Integer) params[1];
				mYear = (Integer) params[2];
				mBankId = (Integer) params[3];
				mPageIndex = (Integer) params[4];
				break;
			default:
				break;
			}

			// On a network failure, Init and Filter rethrow so onHandleError shows the empty
			// panel. Scroll swallows the error and returns null, so onUI leaves the list untouched
			// and only clears mIsLoading.
			try {
				infos = getPaperInfosByConditions(mAreaId, mYear, mBankId, mPageIndex, mDefaultPageSize);
			} catch (NetworkException e) {
				if (mStatus.equals(PaperFilterStatus.Init) || mStatus.equals(PaperFilterStatus.Filter)) {
					throw e;
				}
			}

			return infos;
		}

		@Override
		protected void onUI(PaperInfos result) {
			mPaperFilterStatus = mStatus;
			if (result != null) {
				// A page with no rows hides the list and shows the message panel built by
				// setEmptyResultText.
				if (result.getItems().size() == 0) {
					mPaperStatus = PaperStatus.Empty;
					changePaperStates(mPaperStatus);
				} else if (result.getItems().size() > 0) {
					mPaperStatus = PaperStatus.Exist;
					changePaperStates(mPaperStatus);
					changePaperListContent(result);
				}
			}
			mIsLoading = false;
		}

		@Override
		protected void onHandleError(String errorMsg) {
			super.onHandleError(errorMsg);
			ToastHelper.toast(getActivity(), DATA_FILTER_EMPTY_MSG);
			changePaperStates(PaperStatus.Empty);
			mIsLoading = false;
		}

	}

	/**
	 * Init and Filter replace both the shared page list and the adapter data with this page, while
	 * Scroll appends to both. Either way, PaperInfos.paperInfos stays aligned page by page with
	 * the adapter rows that getView indexes.
	 */
	private void changePaperListContent(PaperInfos paperInfos) {

		switch (mPaperFilterStatus) {
		case Init:
			PaperInfos.resetPaperInfos();
			PaperInfos.addInfos(paperInfos);
			mPinfosAdapter.setData(paperInfos.getItems());
			mPinfosAdapter.notifyDataSetChanged();
			dealWithFootview();
			break;

		case Filter:
			PaperInfos.resetPaperInfos();
			PaperInfos.addInfos(paperInfos);
			mPinfosAdapter.setData(paperInfos.getItems());
			mPinfosAdapter.notifyDataSetChanged();
			dealWithFootview();
			break;

		case Scroll:
			PaperInfos.addInfos(paperInfos);
			mPinfosAdapter.appendData(paperInfos.getItems());
			mPinfosAdapter.notifyDataSetChanged();
			dealWithFootview();
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the footer when the server total exceeds the rows held, and removes it and sets mIsAll
	 * once every row is present. The last branch sets mIsAll when no footer was shown. Example: a
	 * total of 25 with 20 rows keeps the footer; after the third page brings 25 rows, the footer
	 * is removed.
	 */
	private void dealWithFootview() {
		if (mLvView.getFooterViewsCount() == 0 && PaperInfos.paperInfos.size() > 0
				&& PaperInfos.paperInfos.get(0).getTotalCount() > mPinfosAdapter.getCount())
			mLvView.addFooterView(mLoadingView);
		else if (mLvView.getFooterViewsCount() > 0 && PaperInfos.paperInfos.size() > 0
				&& PaperInfos.paperInfos.get(0).getTotalCount() <= mPinfosAdapter.getCount()) {
			mLvView.removeFooterView(mLoadingView);
			mIsAll = true;
		} else if (PaperInfos.paperInfos.size() > 0 && PaperInfos.paperInfos.get(0).getTotalCount() <= mPinfosAdapter.getCount()) {
			mIsAll = true;
		}
	}

	private void changePaperStates(PaperStatus paperStatus) {
		switch (paperStatus) {
		case Empty:
			setEmptyResultText();
			mErrorView.setVisibility(View.VISIBLE);
			mLvView.setVisibility(View.GONE);
			break;
		case Exist:
			mLvView.setVisibility(View.VISIBLE);
			mErrorView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the empty-result message from the current year, area and bank; an id with no match in
	 * the module's lists, or year 0, shows the "all" text instead.
	 */
	private void setEmptyResultText() {
		if (moduleType != null) {
			List<ModuleType.BankType> bankTypes = moduleType.getBankTypes();
			List<ModuleType.AreaType> areaTypes = moduleType.getFilterAreasTypes();
			String bankType = null;
			String areaType = null;

			// When several entries share a code, the last match wins.
			for (ModuleType.BankType type : bankTypes) {
				if (mBankId == type.getCode()) {
					bankType = type.getTitle();
				}
			}

			for (ModuleType.AreaType type : areaTypes) {
				if (mAreaId == type.getAreaId()) {
					areaType = type.getAreaName();
				}
			}
			
			if(bankType == null){
				bankType = getString(R.string.paper_tv_all);
			}
			if(areaType == null){
				areaType = getString(R.string.paper_tv_all);
			}

			if (bankType != null && areaType != null) {
				mTvInfo.setText(String.format(getString(R.string.paper_tv_error_msg),
						(mYear == 0 ? getString(R.string.paper_tv_all) : String.valueOf(mYear)), areaType, bankType));
			}
		}
	}

	// 数据项适配器
	private class PaperInfosAdapter extends SimpleListAdapter<Paper> {

		/**
		 * Icons loaded once per adapter and shared by every row.
		 */
		Drawable icon_doing;
		Drawable icon_finish;

		public PaperInfosAdapter(Context context, List<Paper> listData) {
			super(context, listData);
			icon_doing = getResources().getDrawable(R.drawable.paper_infos_doing);
			icon_finish = getResources().getDrawable(R.drawable.paper_infos_finish);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.paperinfo_list_item, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_paper_info);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			Paper item = (Paper) getItem(position);
			// Finds the row's status by page and offset in the shared page list; for example,
			// position 23 reads page 2, entry 3.
			if (PaperInfos.paperInfos.size() > 0) {
				int group = position / mDefaultPageSize;
				int child = position % mDefaultPageSize;
				PaperInfos.UserStatus status = PaperInfos.paperInfos.get(group).getUserStatus().get(child);
				holder.userStatus = status;
				holder.tvTitle.setText(item.getTitle());

				switch (status.getStatus()) {
				case PaperInfos.USER_STATE_UNDONE:
					holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					// Undone rows have no icon, so the left padding is the icon width plus the 10
					// padding plus the 10 icon gap, which lines their titles up with rows that
					// show an icon.
					holder.tvTitle.setPadding(icon_doing.getIntrinsicWidth() + 10 + 10, mPaddingTop, mPaddingRight, mPaddingBottom);
					break;
				case PaperInfos.USER_STATE_DOING:
					holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(icon_doing, null, null, null);
					holder.tvTitle.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
					holder.tvTitle.setCompoundDrawablePadding(10);
					break;
				case PaperInfos.USER_STATE_FINISH:
					holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(icon_finish, null, null, null);
					holder.tvTitle.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
					holder.tvTitle.setCompoundDrawablePadding(10);
					break;
				}
			}

			return holder.tvTitle;
		}

		/**
		 * userStatus is rewritten on each bind and read back by onItemClick through the clicked
		 * view's tag.
		 */
		public class ViewHolder {
			TextView tvTitle;
			PaperInfos.UserStatus userStatus;
		}
	}
}
