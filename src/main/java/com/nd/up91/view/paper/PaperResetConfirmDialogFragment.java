/*
 * Asks the user to confirm restarting a paper. newInstance stores the paper id in the arguments,
 * onCreateView wires the first two buttons of a three-button dialog layout and hides the third,
 * and onActivityCreated sets the texts. Confirming runs PaperLoadTask with the stored id, which
 * opens the paper's preparation screen.
 */
package com.nd.up91.view.paper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.nd.up91.view.widget.CustomDialogFragment;
import com.up91.common.android.async.ILoading;

public class PaperResetConfirmDialogFragment extends CustomDialogFragment
		implements View.OnClickListener {

	private final static String PAPER_ID = "PaperId";

	private TextView mTVDetail;
	private Button mBtn1;
	private Button mBtn2;

	public static PaperResetConfirmDialogFragment newInstance(int id) {
		PaperResetConfirmDialogFragment f = new PaperResetConfirmDialogFragment();

		Bundle args = new Bundle();
		// Kept in the arguments Bundle so the id survives re-creation of the fragment.
		args.putInt(PAPER_ID, id);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dlg_with_btns, container, false);

		mTVDetail = (TextView) view.findViewById(R.id.tv_dlg_content);
		mBtn1 = (Button) view.findViewById(R.id.btn_dlg_1);
		mBtn2 = (Button) view.findViewById(R.id.btn_dlg_2);
		view.findViewById(R.id.btn_dlg_3).setVisibility(View.GONE);

		mBtn1.setOnClickListener(this);
		mBtn2.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mTVDetail.setText(R.string.paper_reset_confirm);
		mBtn1.setText(R.string.dlg_btn_OK);
		mBtn2.setText(R.string.dlg_btn_cancel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_dlg_1:
				// The host activity must implement ILoading.
				new PaperLoadTask((ILoading) getActivity(), true).execute(getArguments().getInt(PAPER_ID));
				break;
			case R.id.btn_dlg_2:
				break;
			default:
		}
		// Any click, on either button, closes the dialog.
		this.dismiss();
	}
}
