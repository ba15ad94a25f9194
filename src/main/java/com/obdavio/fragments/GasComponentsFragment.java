/*
 * Shows the Components list in a RecyclerView whose rows can be dragged into a new order, and
 * keeps that order by saving the components' ids as JSON in a private preference file. The
 * fragment implements both listener types and passes itself to the adapter for each. onStartDrag
 * hands a drag to the ItemTouchHelper, and onComponentsListChanged saves the new order.
 * getSampleData rebuilds the list from SampleData sorted by the saved ids. onCreateView, onStart
 * and onResume each load OPT flags and then rebuild the list.
 */
package com.obdavio.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdavio.tabcomapp.Components;
import com.obdavio.tabcomapp.ComponentsListAdapter;
import com.obdavio.tabcomapp.R;
import com.obdavio.utilities.OnComponentsListChangedListener;
import com.obdavio.utilities.OnStartDragListener;
import com.obdavio.utilities.SampleData;
import com.obdavio.utilities.SimpleItemTouchHelperCallback;
import com.obdavio.variable.variables;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class GasComponentsFragment extends Fragment implements OnComponentsListChangedListener, OnStartDragListener {

    /**
     * Private file that holds only the saved order; the OPT flags are read from the default
     * preferences instead.
     */
    public static final String PREFERENCE_FILE = "preference_file";
    /**
     * Key whose value is a JSON array of Long ids listing the components from top to bottom, such
     * as "[3,1,2]".
     */
    public static final String LIST_OF_SORTED_DATA_ID = "json_list_sorted_data_id";

    /**
     * Public static flags overwritten by checkPreferences; each one reads false when its key is
     * absent.
     */
    public static Boolean v1, v2, v3, v4, v5, v6, v7, v8, v9, v10;
    public static Boolean v11, v12, v13, v14, v15, v16, v17, v18, v19, v20;
    public static Boolean v21, v22, v23, v24, v25, v26, v27, v28, v29, v30;
    public static Boolean v31, v32, v33, v34, v35, v36, v37, v38, v39, v40;
    public static Boolean v41, v42, v43, v44, v45, v46, v47, v48;

    private List<Components> mComponents;
    private RecyclerView mRecyclerView;
    /**
     * Replaced by a new adapter on every setupRecyclerView call, so a reference read before a
     * rebuild still points to the previous adapter.
     */
    public static ComponentsListAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ItemTouchHelper mItemTouchHelper;
    private RecyclerView.ItemDecoration mDivider;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences preferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.components_listview, container, false);

        // The editor is kept for the lifetime of the view and is used by onComponentsListChanged.
        mSharedPreferences = getActivity().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mRecyclerView = (RecyclerView) view.findViewById(R.id.note_recycler_view);
        checkPreferences();
        setupRecyclerView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPreferences();
        setupRecyclerView();
    }

    @Override
    public void onStart() {
        super.onStart();
        checkPreferences();
        setupRecyclerView();
    }

    private void setupRecyclerView() {

        // Declares that adapter changes don't alter the RecyclerView's own size, which lets it
        // skip a full relayout when items change.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The list is rebuilt from the saved id order, so a drag persisted through
        // onComponentsListChanged survives the rebuild.
        mComponents = getSampleData();
        // The fragment is passed twice, once for each listener interface it implements.
        mAdapter = new ComponentsListAdapter(mComponents, getActivity(), this, this);

        // Builds a new helper around this adapter so that drags move its items; onStartDrag needs
        // mItemTouchHelper to be set here first.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // The divider of the previous build is taken off first, so one divider shows.
        mRecyclerView.removeItemDecoration(mDivider);
        mDivider = new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.ColorPrimaryDark)
                .size(2).build();
        mRecyclerView.addItemDecoration(mDivider);

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Uses the helper from the latest setupRecyclerView call; before the first call the field
        // is null.
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Save changed list of data (in the new order) into SharedPreferences after changing order in RecyclerView
     *
     * @param cmp list of Components in new order
     */
    @Override
    public void onComponentsListChanged(List<Components> cmp) {

        // Only ids are saved; getSampleData matches them against a fresh SampleData list on load.
        List<Long> listOfSortedComponentsId = new ArrayList<>();
        for (Components components : cmp) {
            listOfSortedComponentsId.add(components.getId());
        }

        Gson gson = new Gson();
        String jsonListOfSortedComponentsId = gson.toJson(listOfSortedComponentsId);
        // For components with ids 3, 1 and 2, this stores "[3,1,2]"; commit writes synchronously
        // and returns whether the write succeeded.
        mEditor.putString(LIST_OF_SORTED_DATA_ID, jsonListOfSortedComponentsId).commit();

        mEditor.commit();
    }

    /**
     * Check if there are sorted list items saved as JSON-representation in SharedPreferences.
     * If is not empty then sort sample data list according to it.
     *
     * @return sorted sample data list.
     */
    private List<Components> getSampleData() {
        List<Components> componentsList = SampleData.addSampleComponents();
        List<Components> sortedComponents = new ArrayList<>();
        // With nothing saved under the key, the else branch returns the sample list in its own
        // order.
        String jsonListOfSortedComponentsId = mSharedPreferences.getString(LIST_OF_SORTED_DATA_ID, "");
        if (!jsonListOfSortedComponentsId.isEmpty()) {
            Gson gson = new Gson();
            List<Long> listOfSortedComponentsId = gson.fromJson(jsonListOfSortedComponentsId,
                    new TypeToken<List<Long>>() {
                    }.getType());
            // A saved "[]" parses to an empty list, so the loop is skipped and every sample
            // component is appended below in its original order.
            if (listOfSortedComponentsId != null && listOfSortedComponentsId.size() > 0) {
                // Example: saved "[3,1,9]" against sample ids 1, 2 and 3 yields 3 then 1; id 9
                // matches nothing and is skipped, and the leftover 2 is appended, giving 3, 1, 2.
                for (Long id : listOfSortedComponentsId) {
                    for (Components components : componentsList) {
                        if (components.getId().equals(id)) {
                            sortedComponents.add(components);
                            // Removing from the list being iterated works only because break
                            // leaves the inner loop at once; the removal also stops a repeated id
                            // from adding the same component twice.
                            componentsList.remove(components);
                            break;
                        }
                    }
                }
            }
            // Components whose ids are not in the saved order go at the end, in their sample
            // order.
            if (componentsList.size() > 0) {
                sortedComponents.addAll(componentsList);
            }
        } else {
            sortedComponents = componentsList;
        }
        return sortedComponents;
    }

    /**
     * Reads OPT keys, defaulting to false, into the static flags; every caller runs it before
     * setupRecyclerView.
     */
    private void checkPreferences() {
        v1 = preferences.getBoolean(variables.OPT1, false);
        v2 = preferences.getBoolean(variables.OPT2, false);
        v3 = preferences.getBoolean(variables.OPT3, false);
        v4 = preferences.getBoolean(variables.OPT4, false);

        v5 = preferences.getBoolean(variables.OPT5, false);
        v6 = preferences.getBoolean(variables.OPT6, false);
        v7 = preferences.getBoolean(variables.OPT7, false);
        v8 = preferences.getBoolean(variables.OPT8, false);

        v9 = preferences.getBoolean(variables.OPT9, false);
        v10 = preferences.getBoolean(variables.OPT10, false);
        v11 = preferences.getBoolean(variables.OPT11, false);
        v12 = preferences.getBoolean(variables.OPT12, false);

        v13 = preferences.getBoolean(variables.OPT13, false);
        v14 = preferences.getBoolean(variables.OPT14, false);
        v15 = preferences.getBoolean(variables.OPT15, false);
        v16 = preferences.getBoolean(variables.OPT16, false);

        v17 = preferences.getBoolean(variables.OPT17, false);
        v18 = preferences.getBoolean(variables.OPT18, false);
        v19 = preferences.getBoolean(variables.OPT19, false);
        v20 = preferences.getBoolean(variables.OPT20, false);

        v21 = preferences.getBoolean(variables.OPT21, false);
        v22 = preferences.getBoolean(variables.OPT22, false);
        v23 = preferences.getBoolean(variables.OPT23, false);
        v24 = preferences.getBoolean(variables.OPT24, false);

        v25 = preferences.getBoolean(variables.OPT25, false);
        v26 = preferences.getBoolean(variables.OPT26, false);
        v27 = preferences.getBoolean(variables.OPT27, false);
        v28 = preferences.getBoolean(variables.OPT28, false);

        v29 = preferences.getBoolean(variables.OPT29, false);
        v30 = preferences.getBoolean(variables.OPT30, false);
        v31 = preferences.getBoolean(variables.OPT31, false);
        v32 = preferences.getBoolean(variables.OPT32, false);

        v33 = preferences.getBoolean(variables.OPT33, false);
        v34 = preferences.getBoolean(variables.OPT34, false);
        v35 = preferences.getBoolean(variables.OPT35, false);
        v36 = preferences.getBoolean(variables.OPT36, false);

        v37 = preferences.getBoolean(variables.OPT37, false);
        v38 = preferences.getBoolean(variables.OPT38, false);
        v39 = preferences.getBoolean(variables.OPT39, false);
        v40 = preferences.getBoolean(variables.OPT40, false);

        v41 = preferences.getBoolean(variables.OPT41, false);
        v42 = preferences.getBoolean(variables.OPT42, false);
        v43 = preferences.getBoolean(variables.OPT43, false);
        v44 = preferences.getBoolean(variables.OPT44, false);

        v45 = preferences.getBoolean(variables.OPT45, false);
        v47 = preferences.getBoolean(variables.OPT47, false);
        v48 = preferences.getBoolean(variables.OPT48, false);

    }

}
