/*
 * Shows the mock-paper list and lets the user narrow it by area, year and bank. A click on the
 * header's right button or on the refilter area first fetches the paper module type in the
 * background. It is fetched only once and then kept. The filter dialog is built from that module
 * type, with each spinner set to the value saved under the "filter" preferences. OK saves the
 * three chosen values and hands them to the list fragment as a new search.
 */
package com.nd.up91.view.paper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.nd.up91.c1774.R;
import com.nd.up91.common.BaseActivity;
import com.nd.up91.view.widget.CustomHeaderFragment;
import com.up91.android.domain.ModuleType;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.helper.SPrefHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The mock paper list with its filter by area, year and bank; the filter is kept for the next
 * visit.
 */
public class PaperInfosActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Receives the chosen filter when the dialog's OK button is pressed.
     */
    private PaperListFragment mFgPaperList;
    /**
     * Holds the module type after the first load that returns non-null. A null result leaves this
     * null, so the next click loads it again.
     */
    private ModuleType mModuleType;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.paper_infos);
    }

    @Override
    protected void initViews() {
        // The right text must be set before setDefaultRightListener, because that method attaches
        // the listener only when the right text view already exists.
        CustomHeaderFragment header = (CustomHeaderFragment) getFgMan().findFragmentById(R.id.header);
        header.setCenterText(R.string.paper_title);
        header.setRightText(getString(R.string.paper_filter));
        header.setDefaultRightListener(this);
        mFgPaperList = (PaperListFragment) getFgMan().findFragmentById(R.id.fg_paper_list);
        // The header's right button and this refilter area share the same onClick flow.
        findViewById(R.id.ll_refilter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mModuleType != null) {
            showFilter();
            return;
        }
        // The true argument asks for the loading indicator. The dialog opens only when the loaded
        // module type is non-null.
        new SimpleAsyncTask<Void, Void, ModuleType>(this, true) {
            @Override
            protected ModuleType onLoad(Void... params) throws Exception {
                return ModuleType.loadPaperExamModuleType();
            }

            @Override
            protected void onUI(ModuleType result) {
                mModuleType = result;
                if (result != null) {
                    showFilter();
                }
            }
        }.execute();
    }

    private void showFilter() {
        final View v = getLayoutInflater().inflate(R.layout.paper_filter, null);
        // Each id list runs in parallel with its name list, so spinner position i stands for the
        // value at index i of the matching id list.
        final List<Integer> areaIds = new ArrayList<Integer>();
        final List<Integer> years = new ArrayList<Integer>();
        final List<Integer> bankIds = new ArrayList<Integer>();
        List<String> areaNames = new ArrayList<String>();
        List<String> yearNames = new ArrayList<String>();
        List<String> bankNames = new ArrayList<String>();
        String all = getString(R.string.paper_tv_all);
        // Position 0 of each list is the "all" entry with value 0.
        areaIds.add(0);
        areaNames.add(all);
        years.add(0);
        yearNames.add(all);
        bankIds.add(0);
        bankNames.add(all);
        if (mModuleType.getFilterAreasTypes() != null) {
            for (ModuleType.AreaType area : mModuleType.getFilterAreasTypes()) {
                areaIds.add(area.getAreaId());
                areaNames.add(area.getAreaName());
            }
        }
        if (mModuleType.getFilterYears() != null) {
            for (Integer year : mModuleType.getFilterYears()) {
                years.add(year);
                yearNames.add(String.valueOf(year));
            }
        }
        if (mModuleType.getBankTypes() != null) {
            for (ModuleType.BankType bank : mModuleType.getBankTypes()) {
                bankIds.add(bank.getCode());
                bankNames.add(bank.getTitle());
            }
        }
        final SPrefHelper pref = new SPrefHelper(this, "filter");
        // indexOf gives -1 when the saved value is no longer offered, and fill then falls back to
        // position 0. For example, a saved year missing from years gives -1, so the spinner shows
        // "all".
        final Spinner spArea = fill(v, R.id.sp_filter_area, areaNames, areaIds.indexOf(pref.getInt(ModuleType.generateKey("areaId"))));
        final Spinner spYear = fill(v, R.id.sp_filter_year, yearNames, years.indexOf(pref.getInt(ModuleType.generateKey("year"))));
        final Spinner spBank = fill(v, R.id.sp_filter_bank, bankNames, bankIds.indexOf(pref.getInt(ModuleType.generateKey("bankType"))));
        new AlertDialog.Builder(this).setTitle(R.string.paper_filter).setView(v)
                .setPositiveButton(R.string.dlg_btn_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Spinner positions are turned back into values through the same parallel
                        // lists that filled the spinners.
                        int areaId = areaIds.get(spArea.getSelectedItemPosition());
                        int year = years.get(spYear.getSelectedItemPosition());
                        int bankId = bankIds.get(spBank.getSelectedItemPosition());
                        // The values are saved before the search, so the next time the dialog
                        // opens they are preselected.
                        pref.put(ModuleType.generateKey("areaId"), areaId);
                        pref.put(ModuleType.generateKey("year"), year);
                        pref.put(ModuleType.generateKey("bankType"), bankId);
                        // The Filter status marks this load as a new filter, not an Init or a
                        // Scroll load.
                        mFgPaperList.doFilterSearch(PaperFilterStatus.Filter, areaId, year, bankId, 0, 10);
                    }
                })
                .setNegativeButton(R.string.dlg_btn_cancel, null).show();
    }

    /**
     * Binds the names to the spinner with the platform's simple layouts and selects the given
     * position. A negative position is clamped to 0.
     */
    private Spinner fill(View root, int id, List<String> names, int selected) {
        Spinner sp = (Spinner) root.findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        sp.setSelection(Math.max(selected, 0));
        return sp;
    }
}
