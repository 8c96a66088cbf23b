/*
 * Lists per-catalog results of a paper, taken from the PaperStatistics stored under
 * "paper_statistics_info" in the host activity's intent. Each row shows one CatalogStat's title
 * and a line comparing the user's correct rate with the average. The data is read in
 * onActivityCreated, after the list view exists. The inner adapter sets the fragment's mRes and
 * mCatalogDetailPattern in its constructor. getView then fills each recycled row with that
 * pattern.
 */
package com.nd.up91.view.paper;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.up91.android.domain.PaperStatistics;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

public class CapabilityAnalysisFragment extends ListFragment {

    /**
     * Set by the adapter's constructor rather than by the fragment itself.
     */
    private Resources mRes;
    
    private Bundle mBundle;
    private PaperStatistics mGradeResultInfo;

    private CapabilityAnalysisAdapter mAdapter;
    
    /**
     * Format string filled with the user's and the average correct rates, both already multiplied
     * by 100.
     */
    private String mCatalogDetailPattern;
    
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.paper_capability_analysis_list, null);
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity's intent must carry a PaperStatistics under this key for the list to
        // be built.
        mBundle = getActivity().getIntent().getExtras();
        mGradeResultInfo = (PaperStatistics) mBundle.get("paper_statistics_info");
        List<PaperStatistics.CatalogStat> catalogStats = mGradeResultInfo.getCatalogStats();
        mAdapter = new CapabilityAnalysisAdapter(getActivity(), catalogStats);
        
        getListView().setAdapter(mAdapter);
    }
    
    private class CapabilityAnalysisAdapter extends SimpleListAdapter<PaperStatistics.CatalogStat> {
        public CapabilityAnalysisAdapter(Context context, List<PaperStatistics.CatalogStat> data) {
            super(context, data);
            mRes = context.getResources();
            mCatalogDetailPattern = mRes.getString(R.string.paper_capability_analysis_catalog_detail);
        }

        private class ViewHolder {
            TextView tvCatalogTitle;
            TextView tvDetail;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and their text views cached in a ViewHolder tag; recycled
            // rows reuse them.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.paper_capability_analysis_list_item, null);
                holder = new ViewHolder();
                holder.tvCatalogTitle = (TextView) convertView.findViewById(R.id.tv_capability_analysis_catalog_title);
                holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_capability_analysis_catalog_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PaperStatistics.CatalogStat catalogStats = (PaperStatistics.CatalogStat) getItem(position);
            if (null != catalogStats) {
                holder.tvCatalogTitle.setText(catalogStats.getCatalogTitle());
                // Rates are stored as fractions and scaled for display; a user rate of 0.8 and an
                // average of 0.65 are passed as 80 and 65.
                holder.tvDetail.setText(String.format(mCatalogDetailPattern, catalogStats.getUserCorrectRate() * 100,
                        catalogStats.getAverageCorrectRate() * 100));
            }
            return convertView;
        }
        
    }
}
