/*
 * Shows an answer sheet as a frameless dialog: a grid of numbered cells, one per quiz id, where
 * each cell's icon shows whether that quiz was answered and, in practice or reading mode, whether
 * the latest answer was judged right. The caller passes gravity, a window offset, the current
 * index and the id list as arguments. onActivityCreated reads them, fills the adapter, sizes the
 * grid and scrolls to the current quiz. Tapping a cell reports its position through Callback and
 * closes the dialog. The icon callback must be set before showing, because opening with arguments
 * and every dismissal call it without a null check.
 */
package com.nd.up91.view.quiz;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.nd.up91.c1774.R;
import com.nd.up91.view.widget.CustomAnswerSheetItem;
import com.up91.common.android.exception.NullDataException;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

public class AnswerSheetFragment extends DialogFragment implements AdapterView.OnItemClickListener{
    
    /**
     * Argument keys: GRAVITY holds the window gravity int, and COORDINATE holds an int array whose
     * first two entries become the window's x and y offsets. locate also reads the literal keys
     * "index" and "total".
     */
    public static final String GRAVITY = "GRAVITY";
    public static final String COORDINATE = "COORDINATE";
    private View mContent;
    private GridView mGridView;
    private AnswerSheetAdapter mSheetAdapter;
    private NaviIconCallback mIconCallback;
    private Callback mItemCallback;
    private List<Integer> mQuizIds;
    /**
     * Static so the static nested adapter can read the current index; each new instance overwrites
     * the value seen by all instances.
     */
    private static int mQuizIndex;
    /**
     * Captured in onCreateView and static for the same reason; it decides which icon an answered
     * quiz gets.
     */
    private static QuizMode mQuizMode;
    
    /**
     * Layout constants in dip: cell height, gap between rows, and cells per row used to count
     * rows.
     */
    private final int mItemHeight = 32;
    private final int mVerticalGap = 10;
    private final int mColumnMaxItems = 6;
    public void setItemCallback(Callback callback) {
        mItemCallback = callback;
    }
    
    public void setIconCallback(NaviIconCallback callback) {
        this.mIconCallback = callback;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, so only the inflated sheet is drawn.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContent = inflater.inflate(R.layout.answer_sheet, container);
        mGridView = (GridView)mContent.findViewById(R.id.gv_answer_sheet);
        // Starts with no data; setLocation fills it from the arguments.
        mSheetAdapter = new AnswerSheetAdapter(getActivity(), null);
        mQuizMode = QuizModeHolder.getCurrQuizMode();
        mGridView.setAdapter(mSheetAdapter);
        mGridView.setOnItemClickListener(this);
        return mContent;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Touching outside closes the sheet, which also runs onDismiss and restores the icon.
        getDialog().setCanceledOnTouchOutside(true);
        // Without arguments nothing is located, the grid stays empty and the icon callback is not
        // told the sheet opened.
        if(null != this.getArguments()) {
            locate();
        }
    }
    
    private void setLocation(int gravity, int[] coordinate) {
        mSheetAdapter.setData(mQuizIds);
        mSheetAdapter.notifyDataSetChanged(); // 刷新GridView
        int windowWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int windowsHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // Rows are the ceiling of items over six: 14 ids give 14 / 6 = 2 plus 1 for the remainder,
        // so 3 rows, and the height is 3 * 32 + 2 * 10 = 116 dip.
        int line = mSheetAdapter.getData().size() / mColumnMaxItems + (mSheetAdapter.getData().size() % mColumnMaxItems == 0 ? 0 : 1);
        int height = line * mItemHeight + (line - 1) * mVerticalGap;
        int heightPixels = AnswerSheetFragment.dip2px(getActivity(), height);
        // The host must be a QuizActivity; its divider height is added in pixels, after the dip
        // conversion.
        heightPixels += ((QuizActivity)getActivity()).getDividerHeight();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.gravity = gravity;
        layoutParams.x = coordinate[0]; // 新位置X坐标
        // If the sheet would take more than half the screen, the grid is fixed at half the screen
        // height and scrolls; otherwise it wraps its content. For example 232 px on an 800 px
        // screen is under 400, so it wraps. Both cases use the full window width.
        if(heightPixels > windowsHeight / 2) {
            mGridView.setLayoutParams(new LinearLayout.LayoutParams(
                    windowWidth, windowsHeight / 2)); // 固定GridView高度为屏幕的一半
        } else {
            mGridView.setLayoutParams(new LinearLayout.LayoutParams(
                    windowWidth, LinearLayout.LayoutParams.WRAP_CONTENT)); // 以GridView内容作为GridView的高度
        }
        layoutParams.y = coordinate[1]; // 新位置Y坐标
        // Posted so the selection is applied after the grid has laid out with its new data and
        // size.
        mGridView.post(new Runnable() {

            @Override
            public void run() {
                mGridView.setSelection(mQuizIndex);
            }
        });
        // false tells the host the sheet is open; onDismiss sends true.
        mIconCallback.changeIcon(false);
    }
    
    private void locate() {
        try {
            // Any failure here, such as a missing coordinate array or a host that is not a
            // QuizActivity, is rethrown as NullDataException.
            int gravity = getArguments().getInt(GRAVITY);
            int[] coordinate = getArguments().getIntArray(COORDINATE);
            mQuizIndex = getArguments().getInt("index");
            mQuizIds = getArguments().getIntegerArrayList("total");
            setLocation(gravity, coordinate);
            mGridView.setOnItemClickListener(this);
        } catch (Exception e) {
            throw new NullDataException(e);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without an item callback a tap does nothing and the sheet stays open. The callback gets
        // the zero-based position, not the quiz id.
        if(mItemCallback != null) {
            mItemCallback.locate(position);
            dismiss();
        }
        
    }
    
    /**
     * Binds each quiz id to a CustomAnswerSheetItem and reuses recycled views through a ViewHolder
     * stored as the view's tag.
     */
    private static class AnswerSheetAdapter extends SimpleListAdapter<Integer>{

        public AnswerSheetAdapter(Context context, List<Integer> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView == null) {
                viewHolder = new ViewHolder();
                CustomAnswerSheetItem sheetItem = (CustomAnswerSheetItem)mInflater.inflate(
                        R.layout.answer_sheet_item, null);
                viewHolder.button = sheetItem;
                sheetItem.setTag(viewHolder);
                convertView = sheetItem;
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // A recycled view may still be disabled from having been the current cell, so the
            // state is reset first.
            viewHolder.button.setEnabled(true);
            // Labels are one-based: position 0 shows 1.
            viewHolder.button.setText(position + 1 + "");
            int quizId = getData().get(position);
            if(AnswerManager.Instance.hasAnswered(quizId)) {
                // TEST only marks a quiz as done, while PRACTICE and READING show right or wrong
                // from the latest judgement; other modes leave the image as it was.
                if(mQuizMode == QuizMode.TEST) {
                    viewHolder.button.setImageResource(R.drawable.answer_sheet_done);
                } else if(mQuizMode == QuizMode.PRACTICE || mQuizMode == QuizMode.READING) {
                    if(AnswerManager.Instance.getAnswer(quizId).getLastestJudge()){
                        viewHolder.button.setImageResource(R.drawable.answer_sheet_right);
                    } else {
                        viewHolder.button.setImageResource(R.drawable.answer_sheet_wrong);
                    }
                }
            } else {
                // Resource 0 clears any icon left on a recycled view.
                viewHolder.button.setImageResource(0);
            }
            // The current quiz's cell is shown disabled.
            if(position == mQuizIndex) {
                viewHolder.button.setEnabled(false);
            }
            return viewHolder.button;
        }
    
        private class ViewHolder {
            CustomAnswerSheetItem button;
        }
        
    }
    
    /**
     * Converts dip to pixels, rounding to nearest: 33 dip at density 1.5 is 49.5 + 0.5 = 50.
     */
    public static int dip2px(Context context, float dipValue) {   
        final float scale = context.getResources().getDisplayMetrics().density;   
        return (int) (dipValue * scale + 0.5f);   
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Restores the icon before the default dismissal; the icon callback must already be set.
        mIconCallback.changeIcon(true);
        super.onDismiss(dialog);
    }
    
    public interface Callback{
        void locate(int which);
    }
    
    public interface NaviIconCallback{
        void changeIcon(boolean iconStatus);
    }
}
