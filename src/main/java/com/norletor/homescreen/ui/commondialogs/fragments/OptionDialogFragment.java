/*
 * Shows a dialog body with a list of choices, built from a key-to-label map in the parcelled
 * parameters, as either radio buttons or checkboxes. onViewCreated sets the list's choice mode and
 * start margin from the choice and alignment types, attaches the inner MapAdapter and a click
 * listener, and caps the list height when there are more than five rows. The adapter keeps each
 * row's map key in a view holder stored as the row tag; the click listener reads that key back and
 * passes it, with the row position, to the host callback as a single or multi result.
 */
package com.norletor.homescreen.ui.commondialogs.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norletor.homescreen.ui.R;
import com.norletor.homescreen.ui.commondialogs.parameters.AlertDialogParameters;
import com.norletor.homescreen.ui.commondialogs.parameters.OptionDialogParameters;
import com.norletor.homescreen.ui.commondialogs.types.AlignmentType;
import com.norletor.homescreen.ui.commondialogs.types.ChoiceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows common dialog with list of props.
 */
public class OptionDialogFragment extends BaseDialogFragment {
    public static final String TAG = "OptionDialogFragment";

    /**
     * The maximum number of items in the list.<br>
     * If the list contains more items, a scroll bar appears.
     */
    private final int sMaxNumberOfListItems = 5;
    /**
     * The height multiplier (magnitude) of the list item.
     */
    private final float sListItemHeightMultiplier = 5.65f;

    /**
     * A public no-argument constructor that should not be removed.
     */
    public OptionDialogFragment() {
    }

    /**
     * Called to initialize a new instance of {@link OptionDialogFragment}.
     *
     * @param parameters
     *            Object that should extend a {@link AlertDialogParameters}, holds parameters.
     * @return New instance of {@link OptionDialogFragment}.
     */
    public static OptionDialogFragment newInstance(final AlertDialogParameters parameters) {
        final OptionDialogFragment fragment = new OptionDialogFragment();
        BaseDialogFragment.saveDialogParametersToArguments(parameters, fragment);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homescreen_dialogs_option_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final OptionDialogParameters parameters = getArguments().getParcelable("parameters");
        if (parameters == null) {
            throw new IllegalArgumentException(TAG + ": Parameters are null");
        }

        final ListView listView = view.findViewById(R.id.commondialogs_choice_list);

        final ChoiceType choiceType = parameters.getChoiceType();
        switch (choiceType) {
            case SINGLE: {
                listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                break;
            }
            case MULTI: {
                listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                break;
            }
            // Any other choice type leaves the list's default choice mode.
            default:
                break;
        }

        // Stays 0, meaning no start margin, for any alignment type other than the two handled
        // below.
        int alignment = 0;
        final AlignmentType alignmentType = parameters.getAlignmentType();
        switch (alignmentType) {
            case START_JUSTIFIED: {
                alignment = (int) getResources().getDimension(R.dimen.commondialogs_list_view_margin_start_justified);
                break;
            }
            case START_OFFSET: {
                alignment = (int) getResources().getDimension(R.dimen.commondialogs_list_view_margin_start_offset);
                break;
            }
            default:
                break;
        }

        // The map's iteration order decides the row order.
        final Map<String, CharSequence> choiceMap = parameters.getChoiceMap();
        final MapAdapter adapter = new MapAdapter(choiceMap, choiceType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View itemView, final int position, final long id) {
                // Any row click enables the dialog buttons.
                getCallback(OptionDialogFragment.this, Callback.class).setButtonsEnabled(true);
                // The tag is the ViewHolder set in MapAdapter.getView, whose key was refreshed for
                // this position when the row was last bound.
                final MapAdapter.ViewHolder viewHolder = (MapAdapter.ViewHolder) itemView.getTag();
                switch (choiceType) {
                    case SINGLE: {
                        getCallback(OptionDialogFragment.this, Callback.class).setSingleDialogResult(position, viewHolder.mKey);
                        break;
                    }
                    case MULTI: {
                        getCallback(OptionDialogFragment.this, Callback.class).addMultiDialogResult(position, viewHolder.mKey);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        // Both dimensions default to WRAP_CONTENT, so a short list sizes to its rows.
        int listItemHeightMultiplier = LinearLayout.LayoutParams.WRAP_CONTENT;
        int listViewLayoutHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        final int choiceListCount = adapter.getCount();
        // With more than five rows the first row is measured and the list height fixed at 5.65 row
        // heights, so five full rows and part of a sixth show and the rest scroll; a row measuring
        // 96 px gives 542 px.
        if (choiceListCount > sMaxNumberOfListItems) {
            final View v = adapter.getView(0, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural height
            // without parent constraints.
            v.measure(0, 0);
            listItemHeightMultiplier = (int) (v.getMeasuredHeight() * sListItemHeightMultiplier);
            listViewLayoutHeight = LinearLayout.LayoutParams.MATCH_PARENT;
        }

        // LayoutParams takes width first, so listViewLayoutHeight sets the width (MATCH_PARENT for
        // long lists) and listItemHeightMultiplier sets the height.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(listViewLayoutHeight, listItemHeightMultiplier);
        params.setMarginStart(alignment);
        listView.setLayoutParams(params);
    }

    /**
     * Adapts the choice map to list rows: keys and labels are copied into index-aligned lists,
     * getView inflates a radio or checkbox row by choice type, and each row's holder remembers the
     * key for its position.
     */
    private class MapAdapter extends BaseAdapter {
        private Map<String, CharSequence> mMap;
        private List<String> mKeys;
        private List<CharSequence> mValues;

        private ChoiceType mChoiceType;

        MapAdapter(final Map<String, CharSequence> map, final ChoiceType choiceType) {
            mMap = map;
            // Both lists are copied from the same unchanged map, so index i in mKeys and mValues
            // belongs to the same entry.
            mKeys = new ArrayList<>(mMap.keySet());
            mValues = new ArrayList<>(mMap.values());
            mChoiceType = choiceType;
        }

        private class ViewHolder {
            Button mButton;
            String mKey;
        }

        @Override
        public int getCount() {
            return mMap.size();
        }

        @Override
        public CharSequence getItem(final int position) {
            return mValues.get(position);
        }

        @Override
        public long getItemId(final int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated only when none is recycled; a recycled row already carries its
            // holder in the tag and is only rebound below.
            if (convertView == null) {
                holder = new ViewHolder();

                // The layout follows the choice type fixed in the constructor, so recycled rows
                // always match it.
                switch (mChoiceType) {
                    case SINGLE: {
                        convertView = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.homescreen_dialogs_option_dialog_single_list_item, parent, false);
                        holder.mButton = convertView.findViewById(R.id.commondialogs_list_radio_button);
                        break;
                    }
                    case MULTI: {
                        convertView = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.homescreen_dialogs_option_dialog_multi_list_item, parent, false);
                        holder.mButton = convertView.findViewById(R.id.commondialogs_list_checkbox_button);
                        break;
                    }
                    default:
                        break;
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Label and key are set on every call, so a recycled row takes over the new position's
            // key.
            holder.mButton.setText(getItem(position));
            holder.mKey = mKeys.get(position);
            return convertView;
        }
    }
}
