/*
 * Keeps the course selector at the top of home: a row with the current course name and a course
 * list that can be expanded and shrunk. Tapping the row toggles the list and tells the expand
 * listeners; choosing a course shrinks it and runs CourseTask for that course id. CourseTask loads
 * the courses in the background, stores the chosen or first course as current and verifies it for
 * a logged-in user; then the list is refilled and the course change announced. After success or
 * failure alike, a HomeActivity host is asked to query its bank types.
 */
package com.nd.up91.view.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.nd.up91.common.UMengConst;
import com.umeng.analytics.MobclickAgent;
import com.up91.android.domain.Course;
import com.up91.android.domain.Package;
import com.up91.android.domain.User;
import com.up91.android.domain.config.Config;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The course selector at the top of home: shows the current course; tapping it expands the course
 * list over the home content, choosing a course shrinks it again.
 */
public class CourseSelectFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public interface OnExpandChangedListener {
        void onExpand();

        void onShrink();
    }

    private final List<OnExpandChangedListener> mListeners = new ArrayList<OnExpandChangedListener>();
    /**
     * Kept in the same order as the adapter's titles, so a clicked position indexes the matching
     * course.
     */
    private final List<Course> mCourses = new ArrayList<Course>();

    private View mAreaCurrent;
    private TextView mTvCurrent;
    private ListView mLvCourses;
    private ArrayAdapter<String> mAdapter;

    /**
     * Handed to the course-fail dialog so that the dialog can open the course list.
     */
    private final OauthCourseFailDlgFragment.OnPackageDrawOpenListener mOnOpenListener =
            new OauthCourseFailDlgFragment.OnPackageDrawOpenListener() {
                @Override
                public void packgeOpenDraw() {
                    expand();
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.course_select, container, false);
        mAreaCurrent = v.findViewById(R.id.area_course_current);
        mTvCurrent = (TextView) v.findViewById(R.id.tv_course_current);
        mLvCourses = (ListView) v.findViewById(R.id.lv_course_list);
        mAdapter = new ArrayAdapter<String>(inflater.getContext(), R.layout.bank_type_list_item, new ArrayList<String>());
        mLvCourses.setAdapter(mAdapter);
        mLvCourses.setOnItemClickListener(this);
        mAreaCurrent.setOnClickListener(this);
        return v;
    }

    public void registerOnExpandChangedListener(OnExpandChangedListener l) {
        mListeners.add(l);
    }

    /** Height of the collapsed selector, in pixels. */
    public int returnHeight() {
        // This is 0 until the row has been laid out.
        return mAreaCurrent.getHeight();
    }

    public OauthCourseFailDlgFragment.OnPackageDrawOpenListener getOnOpenListener() {
        return mOnOpenListener;
    }

    public void showOauthCourseFailDlg(OauthCourseFailDlgFragment.OnPackageDrawOpenListener l) {
        OauthCourseFailDlgFragment.newInstance(l).show(getFragmentManager(), "OauthCourseFailDlgFragment");
    }

    /** Loads the courses, keeps and verifies the current one, then lets home load its modules. */
    public void initCourse() {
        // The current course id is reused, so this reloads and verifies without changing the
        // choice.
        new CourseTask((ILoading) getActivity(), Course.getCurrID()).execute();
    }

    @Override
    public void onClick(View v) {
        // The list's visibility is the only expand state; a tap on the row flips it.
        if (mLvCourses.getVisibility() == View.VISIBLE) {
            shrink();
        } else {
            expand();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(getActivity(), UMengConst.USER_SELECT_SWITCH);
        // The list shrinks before the load starts, so the user sees the current name update once
        // the task finishes.
        shrink();
        new CourseTask((ILoading) getActivity(), mCourses.get(position).getId()).execute();
    }

    private void expand() {
        mLvCourses.setVisibility(View.VISIBLE);
        for (OnExpandChangedListener l : mListeners) {
            l.onExpand();
        }
    }

    private void shrink() {
        mLvCourses.setVisibility(View.GONE);
        for (OnExpandChangedListener l : mListeners) {
            l.onShrink();
        }
    }

    private void showCourses(List<Course> courses) {
        mCourses.clear();
        mAdapter.clear();
        for (Course c : courses) {
            mCourses.add(c);
            mAdapter.add(c.getTitle());
        }
        mAdapter.notifyDataSetChanged();
        mTvCurrent.setText(Course.getCurrName());
    }

    private class CourseTask extends SimpleAsyncTask<Void, Void, List<Course>> {

        private final int mCourseId;

        CourseTask(ILoading loading, int courseId) {
            super(loading, true);
            mCourseId = courseId;
        }

        @Override
        protected List<Course> onLoad(Void... params) throws Exception {
            // A package build takes its courses from the package; otherwise the user's course list
            // is used.
            List<Course> courses = Config.isPacket() ? Package.load().getCourses() : Course.getCourses();
            if (courses == null) {
                courses = new ArrayList<Course>();
            }
            // The first course is the default, and a course with the requested id replaces it.
            // With courses 10, 20, 30 and id 20, course 20 becomes current; with id 99, course 10
            // does.
            Course current = courses.isEmpty() ? null : courses.get(0);
            for (Course c : courses) {
                if (c.getId() == mCourseId) {
                    current = c;
                }
            }
            if (current != null) {
                Course.saveCurrentCourse(current.getId(), current.getTitle(), current.getOrganName());
                // Guests skip verification; for a logged-in user a failed automatic verify falls
                // back to activating the chosen course.
                if (!User.isGuest()) {
                    try {
                        Course.autoVerify();
                    } catch (Exception e) {
                        Course.activate(current.getId());
                    }
                }
            }
            return courses;
        }

        @Override
        protected void onUI(List<Course> result) {
            // The list is refilled before the course change is announced.
            showCourses(result);
            Course.notifyCourseChanged();
            done();
        }

        @Override
        protected void onHandleError(String errorMsg) {
            super.onHandleError(errorMsg);
            // After an error the list keeps its old entries, but the name row is refreshed from
            // the stored current course.
            mTvCurrent.setText(Course.getCurrName());
            done();
        }

        /**
         * Called after both success and error, so a HomeActivity host always goes on to query bank
         * types; other hosts get no call.
         */
        private void done() {
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).doQueryBankType();
            }
        }
    }
}
