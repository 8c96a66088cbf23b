/*
 * Shows the other users' notes for one quiz. loadNotes starts a loader keyed by the quiz id.
 * onCreateLoader builds a NotesLoader with that id and the list view as its loading view, and the
 * loader calls Note.listOthersNotes in the background. onLoadFinished hands the result to the
 * adapter and refreshes the list. NoteAdapter recycles row views through a holder and renders
 * content, nickname and creation date.
 */
package com.nd.up91.view.quiz;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.up91.android.domain.Note;
import com.up91.common.android.content.SimpleLoader;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 笔记列表
 */
public class QuizNoteListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Note>> {

    private ListView mLVNotes;
    private NoteAdapter mNotesAdapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.quiz_note_list, container, false);
        mLVNotes = (ListView) v.findViewById(R.id.lv_quiz_notes);
        // The adapter starts with null data and receives its list only in onLoadFinished.
        mNotesAdapter = new NoteAdapter(getActivity(), null);
        mLVNotes.setAdapter(mNotesAdapter);
        return v;
    }
    
    private static final String QUIZ_ID = "QUIZ_ID";
    /**
     * The loader id is the quiz id itself. If a loader with that id already exists in this
     * fragment, LoaderManager reuses it and onCreateLoader is not called again.
     */
    void loadNotes(int quizId){
        Bundle args = new Bundle();
        args.putInt(QUIZ_ID, quizId);
        getLoaderManager().initLoader(quizId, args, this);
    }

    @Override
    public Loader<List<Note>> onCreateLoader(int id, Bundle args) {
        // mLVNotes is set in onCreateView, so loading must not start before the view exists.
        NotesLoader loader = new NotesLoader(getActivity(), mLVNotes);
        loader.setQuizId(args.getInt(QUIZ_ID));
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<Note>> loader, List<Note> data) {
        // Replaces the adapter's whole list with the loaded one; the list then has to be told to
        // redraw.
        mNotesAdapter.setData(data);
        mNotesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<Note>> loader) {
    }
    
    /**
     * Carries the quiz id from the loader args into the background load; setQuizId must be called
     * before the load starts.
     */
    private static class NotesLoader extends SimpleLoader<List<Note>>{

        private int quizId;
        
        public NotesLoader(Context context, View loadingView) {
            super(context, loadingView);
        }
        
        public void setQuizId(int quizId) {
            this.quizId = quizId;
        }

        @Override
        protected List<Note> loadData() throws Exception {
            return Note.listOthersNotes(quizId, -1);
        }
        
    }
    
    
    private static class NoteAdapter extends SimpleListAdapter<Note>{

        /**
         * Renders only year, month and day; the time of day is dropped.
         */
        private SimpleDateFormat formattor = new SimpleDateFormat("yyyy-MM-dd");
        public NoteAdapter(Context context, List<Note> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder holder;
            // A row is inflated and its three text views are looked up only once. The holder is
            // stored in the view's tag so that recycled rows skip the findViewById calls.
            if(convertView == null){
                convertView = getInflater().inflate(R.layout.quiz_note_list_item, null);
                holder = new ViewHoder();
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_quiz_note_content);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_quiz_note_name);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tv_quiz_note_date);
                convertView.setTag(holder);
            }else{
                holder = (ViewHoder) convertView.getTag();
            }
            // The position indexes directly into the adapter's current data list.
            Note note = getData().get(position);
            holder.tvContent.setText(note.getContent());
            holder.tvName.setText(note.getNickName());
            holder.tvDate.setText(formattor.format(note.getCreateTime()));
            return convertView;
        }
        
        private class ViewHoder {
            TextView tvContent;
            TextView tvName;
            TextView tvDate;
        }
    }
    
    

}
