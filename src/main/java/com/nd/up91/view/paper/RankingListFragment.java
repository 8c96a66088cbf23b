/*
 * Displays a paper's ranking as a list whose rows show place, nickname, time taken and score.
 * onActivityCreated attaches an empty adapter, reads the paper id and starts loader 0.
 * onCreateLoader builds a RankingListLoader for that id, whose loadData fetches rows through
 * RankingItemInfo.load, and onLoadFinished swaps them into the adapter. The adapter formats each
 * row's time with the pattern that onCreateView caches.
 */
package com.nd.up91.view.paper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.up91.android.domain.RankingItemInfo;
import com.up91.common.android.content.SimpleLoader;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

/**
 * Ranking list for one paper, loaded by id from the activity's "paper_id" extra.
 */
public class RankingListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<RankingItemInfo>>{

	private String mUserCostSecondsPattern;
	private ListView mListView;
	private RankingListAdapter mAdapter;
	private int mPaperId;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.paper_ranking_list, container, false);
		// Cached here so getView does not resolve the string for every row; the pattern takes
		// minutes and then seconds as its two arguments.
		mUserCostSecondsPattern = getString(R.string.paper_grade_result_user_cost_seconds);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter starts with no data; rows appear only after onLoadFinished supplies the
		// loaded list.
		mAdapter = new RankingListAdapter(getActivity(),null);
		getListView().setAdapter(mAdapter);
		// This is read before initLoader because onCreateLoader takes mPaperId from this field; a
		// missing extra gives 0.
		mPaperId = getActivity().getIntent().getIntExtra("paper_id", 0);
		getLoaderManager().initLoader(0, null, this);
	}

	private class RankingListAdapter extends SimpleListAdapter<RankingItemInfo>{

		public RankingListAdapter(Context context, List<RankingItemInfo> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Holder pattern: a new row is inflated and its four text views are cached in the tag
			// once, and recycled rows reuse that holder.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.paper_ranking_list_item, null);
				holder = new ViewHolder();
				holder.tvOrder = (TextView) convertView.findViewById(R.id.tv_ranking_list_order);
				holder.tvNickName = (TextView) convertView.findViewById(R.id.tv_ranking_list_user_name);
				holder.tvCostSeconds = (TextView) convertView.findViewById(R.id.tv_ranking_list_cost_time);
				holder.tvScore = (TextView) convertView.findViewById(R.id.tv_ranking_list_last_score);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			RankingItemInfo rankingList = (RankingItemInfo) getItem(position);
			if(rankingList != null){
				System.out.println("position = "+position);
				// Place is the 1-based position, so the first row shows 1.
				holder.tvOrder.setText(""+(position+1));
				holder.tvNickName.setText(rankingList.getNickName());
				// Splits the cost into minutes and remaining seconds, so 125 seconds gives 2 and
				// 5.
				holder.tvCostSeconds.setText(String.format(mUserCostSecondsPattern,
						rankingList.getCostSeconds() / 60,rankingList.getCostSeconds() % 60));
				holder.tvScore.setText(""+rankingList.getScore());
				// Rows 0 to 2 get the highlighted background. The else branch is needed because a
				// recycled row may still carry the highlight from a top-three position.
				if(position < 3){
					System.out.println("position<3 enterposition="+position);
					holder.tvOrder.setBackgroundResource(R.drawable.bg_paper_ranking_light);
				}else{
					holder.tvOrder.setBackgroundResource(R.drawable.bg_paper_ranking_grey);
				}
			}
			return convertView;
		}
		
		private class ViewHolder{
			TextView tvOrder;
			TextView tvNickName;
			TextView tvCostSeconds;
			TextView tvScore;
		}
		
	}

	@Override
	public Loader<List<RankingItemInfo>> onCreateLoader(int id, Bundle args) {
		return new RankingListLoader(getActivity(), this.getListView(),mPaperId);
	}

	@Override
	public void onLoadFinished(Loader<List<RankingItemInfo>> loader,
			List<RankingItemInfo> data) {
		// Replaces the adapter's list with the loaded one and redraws the rows.
		mAdapter.setData(data);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<List<RankingItemInfo>> loader) {
		
	}
	
	/**
	 * Declared static, so the loader holds no implicit reference to the fragment.
	 */
	private static class RankingListLoader extends SimpleLoader<List<RankingItemInfo>>{

		private int paperId;
		
		/**
		 * This constructor leaves paperId at 0; onCreateLoader uses the three-argument form.
		 */
		public RankingListLoader(Context context, View view) {
			super(context, view);
		}
		
		public RankingListLoader(Context context, View view, int paperId) {
			super(context, view);
			this.paperId = paperId;
		}

		@Override
		protected List<RankingItemInfo> loadData()
				throws Exception {
			return RankingItemInfo.load(paperId);
		}
		
	}

}
