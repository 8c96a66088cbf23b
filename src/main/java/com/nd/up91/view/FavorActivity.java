/*
 * Shows how many favourite questions each catalog holds and opens the quiz on a catalog's
 * favourites. initViews wires the header, the list and its adapter; every onResume restarts loader
 * 0, whose SimpleLoader calls FavorStatistics.load, and onLoadFinished hands the result to the
 * adapter. A tap caches the catalog title as the root catalog name, switches AnswerManager to the
 * favourites DAO, and starts QuizActivity with QuizEntry.Favor and the catalog id.
 */
package com.nd.up91.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.nd.up91.common.BaseActivity;
import com.nd.up91.view.quiz.AnswerFavorDAO;
import com.nd.up91.view.quiz.AnswerManager;
import com.nd.up91.view.quiz.QuizActivity;
import com.nd.up91.view.quiz.QuizEntry;
import com.nd.up91.view.widget.CustomHeaderFragment;
import com.up91.android.domain.FavorStatistics;
import com.up91.android.domain.RecentRec;
import com.up91.common.android.content.SimpleLoader;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

/**
 * The favourites, counted per catalog; a catalog opens its favourite questions.
 */
public class FavorActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<List<FavorStatistics>> {

    private ListView mLvFavor;
    private FavorAdapter mAdapter;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.favor);
    }

    @Override
    protected void initViews() {
        ((CustomHeaderFragment) getFgMan().findFragmentById(R.id.header)).setCenterText(R.string.favor_title);
        mLvFavor = (ListView) findViewById(R.id.lv_favor);
        mAdapter = new FavorAdapter(this);
        mLvFavor.setAdapter(mAdapter);
        mLvFavor.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting rather than initialising the loader reloads the counts each time the screen
        // comes back, for example after favourites were changed in the quiz.
        getLoaderMan().restartLoader(0, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FavorStatistics stat = (FavorStatistics) mAdapter.getItem(position);
        // Both the cached title and the AnswerManager setup must happen before startActivity,
        // because QuizActivity is started with only the entry type and the catalog id.
        RecentRec.cacheRootCatalogName(stat.getTitle());
        AnswerManager.Instance.init(new AnswerFavorDAO());
        Intent intent = new Intent(this, QuizActivity.class);
        intent.putExtra("quiz_entry", QuizEntry.Favor);
        intent.putExtra("catalog_id", stat.getId());
        startActivity(intent);
    }

    @Override
    public Loader<List<FavorStatistics>> onCreateLoader(int id, Bundle args) {
        // The list is passed as the loader's data container.
        return new SimpleLoader<List<FavorStatistics>>(this, mLvFavor) {
            @Override
            protected List<FavorStatistics> loadData() throws Exception {
                return FavorStatistics.load();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<FavorStatistics>> loader, List<FavorStatistics> data) {
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<FavorStatistics>> loader) {
    }

    private static class FavorAdapter extends SimpleListAdapter<FavorStatistics> {

        FavorAdapter(Context context) {
            // Starts with no data; getView reads getData(), so rows only appear after
            // onLoadFinished supplies a list.
            super(context, null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The item layout's root must be a TextView, since both a recycled row and a newly
            // inflated one are cast to it.
            TextView tv = (TextView) (convertView != null ? convertView
                    : mInflater.inflate(R.layout.root_catalog_list_item, parent, false));
            FavorStatistics stat = getData().get(position);
            // Each row fills the favor_item format string with the catalog title and its favourite
            // count.
            tv.setText(getContext().getString(R.string.favor_item, stat.getTitle(), stat.getCount()));
            return tv;
        }
    }
}
