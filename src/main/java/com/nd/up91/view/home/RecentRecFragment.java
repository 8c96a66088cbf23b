/*
 * Shows the home screen's "continue" label and, when tapped, reopens the quiz recorded in
 * RecentRec. The label is a prefix with the root catalog name added on a new line. It is refreshed
 * on resume and whenever the course selector collapses. A tap either prompts a guest to log in, or
 * checks for a valid current course. It then restores the recorded bank type and catalog scope,
 * then starts the quiz for the recorded entry. Paper entries go through AnswerPrepareTask or
 * PaperStatisticsLoadTask, while Spec and Favor start QuizActivity directly. When the quiz
 * returns, onActivityResult opens the list screen matching that entry.
 */
package com.nd.up91.view.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.nd.up91.common.UMengConst;
import com.nd.up91.view.FavorActivity;
import com.nd.up91.view.catalog.NonRootCatalogActivity;
import com.nd.up91.view.paper.AnswerPrepareTask;
import com.nd.up91.view.paper.PaperInfosActivity;
import com.nd.up91.view.paper.PaperStatisticsLoadTask;
import com.nd.up91.view.quiz.AnswerDAO;
import com.nd.up91.view.quiz.AnswerFavorDAO;
import com.nd.up91.view.quiz.AnswerManager;
import com.nd.up91.view.quiz.AnswerSpecDAO;
import com.nd.up91.view.quiz.PaperMemo;
import com.nd.up91.view.quiz.PaperPrime;
import com.nd.up91.view.quiz.QuizActivity;
import com.nd.up91.view.quiz.QuizEntry;
import com.umeng.analytics.MobclickAgent;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.ModuleType;
import com.up91.android.domain.PaperInfos;
import com.up91.android.domain.RecentRec;
import com.up91.android.domain.User;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.helper.ToastHelper;

public class RecentRecFragment extends Fragment implements View.OnClickListener,
        CourseSelectFragment.OnExpandChangedListener {

    /** 首页 最大字符位数 */
    private static final int CATALOG_NAME_MAX_EMS = 7;
    
    /**
     * Assigned in onCreateView, so updateCatalogName can only run once the view exists, as it does
     * from onResume and onShrink.
     */
    private TextView mTVRecentRec;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recent_rec, container, false);
        mTVRecentRec = (TextView) v.findViewById(R.id.tv_dashboard_recentrec);
        mTVRecentRec.setOnClickListener(this);
        return v;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        updateCatalogName();
    }
    
    /**
     * Builds the label as the prefix followed by a newline and the catalog name at 70% size; with
     * no recorded name only the prefix is shown.
     */
    private void updateCatalogName() {
        String prefix = getString(R.string.homePage_continue);
        SpannableString catalogNameSpan;
        String catalogName = RecentRec.getRootCatalogName(); 
        if (null != catalogName) {
            if (catalogName.length() > CATALOG_NAME_MAX_EMS) { // 超出CATALOG_NAME_MAX_EMS字符，显示...
                catalogName = catalogName.substring(0, CATALOG_NAME_MAX_EMS) + "...";
            }
            catalogNameSpan = new SpannableString("\n" + catalogName);
            // The span end adds 1 for the leading newline so the smaller size covers all appended
            // text; a 9-character name becomes 7 characters plus "...", 10 in all, and the span
            // runs from 0 to 11.
            catalogNameSpan.setSpan(new RelativeSizeSpan(0.7f), 0, catalogName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            catalogNameSpan = new SpannableString("");
        }
        CharSequence s = new SpannableStringBuilder(prefix).append(catalogNameSpan);
        mTVRecentRec.setText(s);
    }
    
    @Override
    public void onClick(View v) {
        // For a guest, the login prompt's refresh listener calls resume(), so the continue action
        // goes on after logging in; other users need a valid current course or get a warning
        // toast.
        if (User.isGuest()) {
            PromptLoginDlgFragment.newInstance(getClass().getName(), new PromptLoginDlgFragment.RefreshFragmentListener() {
                @Override
                public void refreshFragment() {
                    RecentRecFragment.this.resume();
                }
            }).show(getFragmentManager(), null);
        } else {
            if (User.getUser().isCurCourseValid()) {
                resume();
            } else {
                ToastHelper.toast(getActivity(), getString(R.string.home_warining));
            }
        }
    }
    
    /**
     * changeENV runs before navi2Quiz so the recorded bank type and catalog scope are set before
     * any quiz screen is started.
     */
    private void resume() {
        MobclickAgent.onEvent(getActivity(), UMengConst.USER_MAIN_CONTINUE);
        if (RecentRec.hasRec()) {
            changeENV();
            navi2Quiz();
        } else {
            ToastHelper.toast(getActivity(), "本课程暂无作答记录");
        }
    }
    
    /**
     * Chooses how to reopen the recorded quiz from its entry type; Paper returns early, and every
     * other entry shares the QuizActivity launch at the end.
     */
    public void navi2Quiz() {
        QuizEntry entry = QuizEntry.valueOf(RecentRec.getQuizEntry());
        AnswerDAO dao = null;
        switch (entry) {
            case Paper:
                int paperId = RecentRec.getPaperId();
                PaperMemo paperMemo = new PaperMemo(paperId);
                PaperPrime paperPrime = new PaperPrime(paperId);
                PaperInfos.UserStatus userStatus = paperMemo.getUserStatus();
                // 状态2：已完成
                if (PaperInfos.USER_STATE_FINISH != userStatus.getStatus()) {
                    AnswerPrepareTask task = new AnswerPrepareTask(userStatus, paperMemo.getLastMode(),
                            paperPrime.getQuizIds(), (ILoading) getActivity(), true);
                    // Replaces the task's default callback, which would finish the host activity,
                    // so the quiz starts from this fragment and its result comes back to
                    // onActivityResult.
                    task.setCallback(new AnswerPrepareTask.Callback() {
                        @Override
                        public void onNavi2Quiz(Intent intent) {
                            intent.putExtra("is_fomr_recent_rec", true);
                            RecentRecFragment.this.startActivityForResult(intent, 0);
                        }
                    });
                    task.execute();
                } else {
                    new PaperStatisticsLoadTask((ILoading) getActivity(), true).execute(paperId);
                }
                // Skips the shared launch below, because the paper path starts its screen from the
                // asynchronous task.
                return;
            case Spec:
                dao = new AnswerSpecDAO();
                break;
            case Favor:
                dao = new AnswerFavorDAO();
                break;
            default:
                break;
        }
        Intent intent = new Intent(getActivity(), QuizActivity.class);
        intent.putExtra("quiz_entry", entry);
        intent.putExtra("catalog_id", RecentRec.getCatalogId());
        intent.putExtra("is_fomr_recent_rec", true);
        // AnswerManager is initialized with the matching DAO before QuizActivity starts; for
        // entries other than Spec and Favor the DAO passed is null.
        AnswerManager.Instance.init(dao);
        startActivityForResult(intent, 0);
    }
    
    /**
     * Ignores the request code, result code and data; whatever the quiz returns, it opens the list
     * screen for the recorded entry. Paper info is opened for Paper, the parent non-root catalog
     * with its level for Spec, and favorites for Favor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QuizEntry entry = QuizEntry.valueOf(RecentRec.getQuizEntry());
        Intent intent = new Intent();
        Class<? extends Activity> cls = null;
        switch (entry) {
            case Paper:
                cls = PaperInfosActivity.class;
                break;
            case Spec:
                cls = NonRootCatalogActivity.class;
                intent.putExtra("catalog", RecentRec.getParentCatalog());
                intent.putExtra("catalog_level", RecentRec.getCatalogLevel());
                break;
            case Favor:
                cls = FavorActivity.class;
                break;
            default:
                break;
        }
        intent.setClass(getActivity(), cls);
        startActivity(intent);
    }
    
    /**
     * Copies the recorded environment into global state; a null recorded scope leaves
     * Catalog.sCurrScope as it was.
     */
    public void changeENV() {
        ModuleType.setCurBankType(RecentRec.getBankType());
        Catalog.CatalogScope catalogScope = RecentRec.getCatalogScope();
        if (null != catalogScope) {
            Catalog.sCurrScope = catalogScope;
        }
    }

    @Override
    public void onExpand() {
    }

    /**
     * Refreshes the label when the course selector collapses, so it shows the root catalog now
     * recorded.
     */
    @Override
    public void onShrink() {
        updateCatalogName();
    }

}
