/*
 * Loads the practice bank types once and offers them in a popup list so the user can switch the
 * current one. onAttach starts the load a single time and requires the host activity to implement
 * ILoading; when the load finishes, loaded-listeners get the list and the saved type, or else the
 * first one, becomes current through changeBankType. Choosing a row sets the global current type
 * in ModuleType, notifies changed-listeners and dismisses the popup. The popup's gravity and
 * position come from the GRAVITY and COORDINATE arguments.
 */
package com.nd.up91.view.catalog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nd.up91.c1774.R;
import com.up91.android.domain.ModuleType;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the practice bank types once, keeps the current one and shows them in a popup to switch.
 * The host adds it, dismisses it at once and shows it later, so listeners are kept in fields and
 * the load does not touch the fragment's views.
 */
public class BankTypeFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    public interface OnBankTypeLoadedListener {
        void onBankTypeLoaded(List<ModuleType.BankType> bankTypes);
    }

    public interface OnBankTypeChangedListener {
        void onBankTypeChanged(ModuleType.BankType newBankType);
    }

    /**
     * Listeners are only called when an event happens; a loaded-listener registered after the load
     * has finished never gets the list.
     */
    private final List<OnBankTypeLoadedListener> mLoadedListeners = new ArrayList<OnBankTypeLoadedListener>();
    private final List<OnBankTypeChangedListener> mChangedListeners = new ArrayList<OnBankTypeChangedListener>();
    private List<ModuleType.BankType> mBankTypes;
    /**
     * Keeps a second attach, for example after the popup is shown again, from loading the bank
     * types once more.
     */
    private boolean mLoadStarted;

    public void registerOnBankTypeLoadedListener(OnBankTypeLoadedListener l) {
        mLoadedListeners.add(l);
    }

    public void registerOnBankTypeChangedListener(OnBankTypeChangedListener l) {
        mChangedListeners.add(l);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!mLoadStarted) {
            mLoadStarted = true;
            // The host activity must implement ILoading, otherwise this cast throws.
            new LoadBankTypeTask((ILoading) activity).execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.custom_dlg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.bank_type_list, container, false);
        List<String> titles = new ArrayList<String>();
        // Until the load finishes the popup shows an empty list.
        if (mBankTypes != null) {
            for (ModuleType.BankType bt : mBankTypes) {
                titles.add(bt.getTitle());
            }
        }
        list.setAdapter(new ArrayAdapter<String>(inflater.getContext(), R.layout.bank_type_list_item, titles));
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // When arguments are set, COORDINATE must hold at least two values, x then y, or the reads
        // below fail.
        if (args != null && getDialog() != null) {
            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            lp.gravity = args.getInt("GRAVITY");
            int[] coordinate = args.getIntArray("COORDINATE");
            lp.x = coordinate[0];
            lp.y = coordinate[1];
            getDialog().getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are built from mBankTypes in the same order, so a row's position indexes the same
        // bank type.
        changeBankType(mBankTypes.get(position));
        dismiss();
    }

    private void changeBankType(ModuleType.BankType bankType) {
        ModuleType.setCurBankType(bankType);
        for (OnBankTypeChangedListener l : mChangedListeners) {
            l.onBankTypeChanged(bankType);
        }
    }

    private class LoadBankTypeTask extends SimpleAsyncTask<Void, Void, List<ModuleType.BankType>> {

        LoadBankTypeTask(ILoading loading) {
            super(loading, true);
        }

        @Override
        protected List<ModuleType.BankType> onLoad(Void... params) throws Exception {
            List<ModuleType.BankType> types = ModuleType.loadPracitice();
            // A null result becomes an empty list so that onUI can test isEmpty without a null
            // check.
            return types == null ? new ArrayList<ModuleType.BankType>() : types;
        }

        @Override
        protected void onUI(List<ModuleType.BankType> result) {
            mBankTypes = result;
            for (OnBankTypeLoadedListener l : mLoadedListeners) {
                l.onBankTypeLoaded(result);
            }
            // With no bank types, loaded-listeners are still told, but no current type is chosen
            // and changed-listeners are not called.
            if (result.isEmpty()) {
                return;
            }
            // The first type is the default, and any type whose code matches the saved one
            // replaces it. With codes 3, 5, 7 and a saved code 5, type 5 becomes current; with
            // nothing saved, type 3 does; if several match, the last match wins.
            ModuleType.BankType current = result.get(0);
            ModuleType.BankType saved = ModuleType.getCurBankType();
            for (ModuleType.BankType bt : result) {
                if (saved != null && bt.getCode() == saved.getCode()) {
                    current = bt;
                }
            }
            changeBankType(current);
        }
    }
}
