/*
 * Remembers a user's progress on one paper in shared preferences: last page index, accumulated
 * time, last mode and a status. The file name combines the user id and the paper id, so each
 * account keeps its own progress for each paper.
 */
package com.nd.up91.view.quiz;

import com.nd.up91.common.UPApp;
import com.up91.android.domain.PaperInfos;
import com.up91.android.domain.User;
import com.up91.common.android.helper.L;
import com.up91.common.android.helper.SPrefHelper;

public class PaperMemo {

    private static final String TAG = "PaperMemo";
    
    private static final String ACC_TIME = "ACC_TIME";
    private static final String PAGE_INDEX = "PAGE_INDEX";
    private static final String MODE = "MODE";
    
    /*UserStatus - start*/
    private static final String STATUS = "STATUS";
    /**
     * For example, user 7 and paper 42 give papermemo_7_42.
     */
    private static final String PATTERN = "papermemo_%d_%d";
    private int paperId;
    /*UserStatus - end*/
    
    private SPrefHelper pref;

    public PaperMemo(int paperId) {
        this.paperId = paperId;
        // User.getUser() must return the current user here, because its id is part of the file
        // name.
        pref = new SPrefHelper(UPApp.getApplication(), String.format(PATTERN, User.getUser().getUserId(), paperId));
    }
    
    /**
     * Resets only the index and the time; mode and status keep their stored values.
     */
    public void clear() {
        setLastAccTime(0L);
        setLastIndex(0);
    }

    public int getLastIndex() {
        return pref.getInt(PAGE_INDEX);
    }

    public void setLastIndex(int index) {
        pref.put(PAGE_INDEX, index);
    }

    public long getLastAccTime() {
        return pref.getLong(ACC_TIME);
    }

    public void setLastAccTime(long accTime) {
        L.i(TAG, accTime);
        pref.put(ACC_TIME, accTime);
    }
    
    public void setLastMode(QuizMode mode) {
        pref.put(MODE, mode.name());
    }
    
    /**
     * Falls back to TEST when no mode is stored or the stored name matches no QuizMode constant.
     */
    public QuizMode getLastMode(){
        QuizMode mode = null;
        try {
            mode = QuizMode.valueOf(pref.getString(MODE));
        } catch (Exception e) {
        }
        
        if(mode == null)
            mode = QuizMode.TEST;
        return mode;
    }
    
    public PaperInfos.UserStatus getUserStatus() {
        int status = pref.getInt(STATUS);
        // The stored int is paired with this memo's paper id.
        return new PaperInfos.UserStatus(paperId, status);
    }
    
    public void setUserStatus(int status) {
        pref.put(STATUS, status);
    }
}
