/*
 * Shows a pad-group list with a balance, currency-labelled column headers and status-filter tabs,
 * and acts as the view for a presenter created in each onCreateView from the saved session id.
 * Taps on the tabs and buttons go to the presenter, which calls back setState, setBalance,
 * setStatusFilters, setCurrencySymbol and notifyItemsChanged to update the widgets. The row
 * adapter reads rows from the presenter on demand and reports zero once onDestroyView detaches it.
 * Opening a pad group hides this fragment and adds a detail fragment with shared elements. The
 * navigating flag blocks further opens until the fragment is shown again.
 */
package com.my.target.publisher.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.my.target.publisher.R;
import com.my.target.publisher.SessionId;
import com.my.target.publisher.contract.PadGroupListPresenter;
import com.my.target.publisher.contract.PadGroupListView;
import com.my.target.publisher.contract.PadGroupPresenter;
import com.my.target.publisher.contract.PadGroupView;
import com.my.target.publisher.holder.FullItemHolder;
import com.my.target.publisher.period.ListPresenter;
import com.my.target.publisher.status.StatusFilter;

/**
 * View for a PadGroupListPresenter. View fields are cleared in onDestroyView(), so every later use checks them
 * for null first.
 */
public final class MainFragment extends Fragment implements PadGroupListView,
		AppBarLayout.OnOffsetChangedListener, View.OnClickListener, TabLayout.OnTabSelectedListener {

	private TabLayout tabLayout;
	private RecyclerView dataList;
	private View headerLayout, tableLayout, emptyLayout, loadingLayout;
	private TextView balanceText, incomeHeader, ecpmHeader;
	private View settingsButton, signOutButton, updateButton, errorButton;
	private ProgressBar progressBar;

	/**
	 * Built once in the constructor, so it outlives view recreation; each rebuilt view attaches
	 * this same adapter.
	 */
	private final RowAdapter adapter;

	private PadGroupListPresenter presenter;
	/**
	 * Status ids in tab order; a tab's position indexes into this array.
	 */
	private int[] tabIds;

	private boolean navigating = false;
	/**
	 * Rebuilt from saved state in each onCreateView; its uuid selects the presenter, and
	 * onSaveInstanceState writes it back.
	 */
	private SessionId sessionId;

	public MainFragment() {
		adapter = new RowAdapter();
        // Buttons and tabs are excluded from the slide, so only the remaining content moves: it
        // enters from the right over 300 ms and returns to the left over 150 ms, while reenter and
        // exit fade.
        Transition enterTransition = new Slide(Gravity.RIGHT);
        enterTransition.excludeTarget(R.id.imageButton_signOut, true);
		enterTransition.excludeTarget(R.id.imageButton_back, true);
		enterTransition.excludeTarget(R.id.imageButton_settings, true);
		enterTransition.excludeTarget(R.id.imageButton_update, true);
		enterTransition.excludeTarget(R.id.imageButton_error, true);
        enterTransition.excludeTarget(R.id.tabLayout_tabs, true);
        enterTransition.setDuration(300L);
		setEnterTransition(enterTransition);
        TransitionSet returnTransition = new TransitionSet();
        returnTransition.addTransition(new Slide(Gravity.LEFT));
        returnTransition.excludeTarget(R.id.imageButton_signOut, true);
		returnTransition.excludeTarget(R.id.imageButton_back, true);
		returnTransition.excludeTarget(R.id.imageButton_settings, true);
		returnTransition.excludeTarget(R.id.imageButton_update, true);
		returnTransition.excludeTarget(R.id.imageButton_error, true);
        returnTransition.excludeTarget(R.id.tabLayout_tabs, true);
        returnTransition.setDuration(150L);
        setReturnTransition(returnTransition);
        TransitionSet reenterTransition = new TransitionSet();
        reenterTransition.addTransition(new Fade());
        reenterTransition.setDuration(300L);
        setReenterTransition(reenterTransition);
        TransitionSet exitTransition = new TransitionSet();
        exitTransition.addTransition(new Fade());
        exitTransition.setDuration(150L);
        setExitTransition(exitTransition);
        // With overlap disallowed, the enter and return transitions wait until the outgoing
        // transition has finished.
        setAllowEnterTransitionOverlap(false);
		setAllowReturnTransitionOverlap(false);
	}

    public static MainFragment newInstance() {
		return new MainFragment();
	}

	@Override
    public void onDestroyView() {
        // The presenter is detached before being dropped, so it stops calling into this view; a
        // null presenter then makes onClick, onTabSelected and the adapter do nothing.
        super.onDestroyView();
		tabLayout = null;
		dataList = null;
		headerLayout = null;
		balanceText = null;
		settingsButton = null;
		signOutButton = null;
		updateButton = null;
		errorButton = null;
		progressBar = null;
		if (presenter != null) {
			presenter.setView(null);
			presenter = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sessionId = new SessionId(savedInstanceState);
		final View root = inflater.inflate(R.layout.fragment_main, container, false);
		tabLayout = root.findViewById(R.id.tabLayout_tabs);
		dataList = root.findViewById(R.id.recyclerView_dataList);
		headerLayout = root.findViewById(R.id.layout_header);
		balanceText = root.findViewById(R.id.textView_balanceValue);
		settingsButton = root.findViewById(R.id.imageButton_settings);
		signOutButton = root.findViewById(R.id.imageButton_signOut);
		updateButton = root.findViewById(R.id.imageButton_update);
		errorButton = root.findViewById(R.id.imageButton_error);
		progressBar = root.findViewById(R.id.progressBar_loading);
		emptyLayout = root.findViewById(R.id.elementEmpty_layout);
		tableLayout = root.findViewById(R.id.elementTable_layout);
		loadingLayout = root.findViewById(R.id.elementLoading_layout);
		incomeHeader = root.findViewById(R.id.textView_incomeHeader);
		ecpmHeader = root.findViewById(R.id.textView_ecpmHeader);

		final AppBarLayout appBarLayout = root.findViewById(R.id.appBarLayout_main);
		// Every looked-up view is null-checked, so a layout without one of these ids still
		// inflates and runs.
		if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(this);
		}
		if (dataList != null) {
			final Context context = getContext();
			if(context != null) {
				// The drawable is applied only when it resolves; otherwise the decoration keeps
				// its default divider.
				final DividerItemDecoration decoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
				final Drawable divider = context.getDrawable(R.drawable.divider);
				if (divider != null) {
					decoration.setDrawable(divider);
				}
				dataList.setLayoutManager(new LinearLayoutManager(context));
                dataList.addItemDecoration(decoration);
			}
			// The adapter is attached even without a context, though no layout manager is set in
			// that case.
			dataList.setAdapter(adapter);
		}
		if (tabLayout != null) {
			tabLayout.addOnTabSelectedListener(this);
		}
		if (settingsButton != null) {
			settingsButton.setOnClickListener(this);
		}
		if (signOutButton != null) {
			signOutButton.setOnClickListener(this);
		}
		if (updateButton != null) {
			updateButton.setOnClickListener(this);
		}
		if (errorButton != null) {
			errorButton.setOnClickListener(this);
		}
		// A new presenter is created per view and bound to this fragment, and the list is then
		// refreshed from it.
		presenter = ListPresenter.create(sessionId.uuid);
		presenter.setView(this);
		adapter.notifyDataSetChanged();
		return root;
	}

	@Override
	public void notifyItemsChanged() {
		adapter.notifyDataSetChanged();
	}

	// States 1 and 2 are loading, 3 is an error, 0 is idle
	@Override
	public void setState(final int state) {
		// Values other than 0 to 3 leave the progress bar and update button as they are.
		switch (state){
			case 1:
			case 2:
				if (progressBar != null) {
					final Context context = getContext();
					if (context != null) {
						// The spinner drawable is set only while loading and removed on idle or
						// error; the update button fades out as the progress bar fades in over 200
						// ms.
						progressBar.setProgressDrawable(context.getDrawable(R.drawable.circle_progress));
					}
					progressBar.animate().alpha(1f).setDuration(200L);
				}
				if (updateButton != null) {
					updateButton.animate().alpha(0f).setDuration(200L);
				}
				break;
			case 0:
			case 3:
				if (progressBar != null) {
					progressBar.setProgressDrawable(null);
					progressBar.animate().alpha(0f).setDuration(200L);
				}
				if (updateButton != null) {
					updateButton.animate().alpha(1f).setDuration(200L);
				}
				break;
		}
		if (errorButton != null) {
			if (state == 3) {
				errorButton.animate().alpha(1f).setDuration(200L);
				// Entering the error state also shows the loading-error toast through the error
				// button's click path.
				onClick(errorButton);
			} else {
				errorButton.animate().alpha(0f).setDuration(200L);
			}
		}
		// With no rows, the list and table are hidden and one placeholder is shown, for example
		// state 3 with zero rows shows the empty layout, while state 1 shows the loading layout.
		if (adapter.getItemCount() == 0) {
			if (dataList != null) dataList.setVisibility(View.GONE);
			if (tableLayout != null) tableLayout.setVisibility(View.GONE);
			if ((state == 1) || (state == 2)) {
				if (loadingLayout != null) loadingLayout.setVisibility(View.VISIBLE);
				if (emptyLayout != null) emptyLayout.setVisibility(View.GONE);
			} else {
				if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
				if (emptyLayout != null) emptyLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (dataList != null) dataList.setVisibility(View.VISIBLE);
			if (tableLayout != null) tableLayout.setVisibility(View.VISIBLE);
			if (emptyLayout != null) emptyLayout.setVisibility(View.GONE);
			if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void openSettings() {
		final FragmentManager menu = getFragmentManager();
		// Nothing opens while the fragment has no manager or before onCreateView has created the
		// session id.
		if (menu == null || sessionId == null) return;
		SettingsFragment.newInstance().show(menu, "");
	}

	@Override
	public void openPadGroup(final long padGroupId, final long platformId, final PadGroupView view) {
		final FragmentManager manager = getFragmentManager();
		// Blocks a second transaction while one is pending. The flag is cleared only when
		// onHiddenChanged is called with false.
		if (manager == null || navigating) return;
		navigating = true;
		// Only the title and platform views that carry a transition name are added as shared
		// elements.
		final PadGroupFragment padGroupFragment = PadGroupFragment.newInstance(padGroupId, platformId);
        final FragmentTransaction transaction = manager.beginTransaction();
		if (view != null) {
			final View titleView = view.getTitleView();
			final String titleTransitionName = titleView.getTransitionName();
            if (!TextUtils.isEmpty(titleTransitionName)) {
                transaction.addSharedElement(titleView, titleTransitionName);
            }
			final View platformView = view.getPlatformView();
			final String platformTransitionName = platformView.getTransitionName();
            if (!TextUtils.isEmpty(platformTransitionName)) {
                transaction.addSharedElement(platformView, platformTransitionName);
            }
		}
        // Hiding instead of replacing keeps this view alive and triggers onHiddenChanged(true);
        // popping the back stack shows it again, which calls onHiddenChanged(false).
        transaction.hide(this);
        transaction.add(R.id.fragment_container, padGroupFragment);
        transaction.addToBackStack(null);
        // Reordering lets the manager optimise the hide, add and back-stack operations together
        // for the shared-element transition.
        transaction.setReorderingAllowed(true);
        transaction.commit();
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, final int verticalOffset) {
		if (headerLayout == null) return;
		// verticalOffset runs from 0 when expanded to minus the scroll range when collapsed, so
		// the ratio goes from 0 to 1 and alpha is (1 - ratio) cubed; with range 200 and offset
		// -100 the ratio is 0.5 and alpha is 0.125.
		headerLayout.setAlpha((float) Math.pow(1 - (double) verticalOffset / -appBarLayout.getTotalScrollRange(), 3));
	}

	@Override
	public void setCurrencySymbol(CharSequence symbol) {
		if (incomeHeader != null) {
			incomeHeader.setText(getString(R.string.income, symbol));
		}
		if (ecpmHeader != null) {
			// The symbol must not be null, because toString() is called on it here.
			ecpmHeader.setText(getString(R.string.ecpm, symbol.toString()));
		}
	}

	@Override
	public void onHiddenChanged(final boolean hidden) {
		// Being shown again clears the flag, which lets openPadGroup run again; the presenter is
		// told of each visibility change.
		navigating = hidden;
        super.onHiddenChanged(hidden);
		if (presenter != null) {
			presenter.setHidden(hidden);
		}
	}

	@Override
	public void setStatusFilters(final int[] statusIds) {
		// Ids are stored before the tabs are added, so onTabSelected can map a position even if
		// adding the first tab selects it.
		tabIds = statusIds;
		if (tabLayout != null) {
			// Tab positions follow the order of statusIds; selectStatusFilter and onTabSelected map a position
			// back to an id by that index.
			for (final int statusId : statusIds) {
				final TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(StatusFilter.getStatusTitle(statusId));
                tabLayout.addTab(tab);
			}
		}
	}

	@Override
	public void selectStatusFilter(final int statusId) {
		if (tabIds == null || tabLayout == null) return;
		// Selects the first tab whose id matches; an unknown id changes nothing.
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == statusId) {
				final TabLayout.Tab tab = tabLayout.getTabAt(i);
				if (tab != null) {
					tab.select();
				}
				break;
			}
		}
	}

	@Override
	public void setBalance(CharSequence amount) {
		if (balanceText == null) return;
		balanceText.setText(amount);
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) { /* nothing */ }

	@Override
	public void onTabUnselected(TabLayout.Tab tab) { /* nothing */ }

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// Selections are ignored before setStatusFilters runs or after the presenter is detached.
		if (tabIds == null || presenter == null) return;
		final int position = tab.getPosition();
		presenter.setStatusFilter(tabIds[position]);
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
		// The session id is written before super.onSaveInstanceState so it is in the bundle that gets saved.
		if (sessionId != null) sessionId.saveTo(outState);
        super.onSaveInstanceState(outState);
    }

	@Override
	public PadGroupListPresenter getPresenter() {
		// Null before onCreateView and after onDestroyView.
		return presenter;
	}

	@Override
	public void finish() {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click, including the toast path used by setState, is ignored once the presenter is
		// gone.
		if (presenter == null) return;
		if (v == settingsButton) {
			presenter.openSettings();
		} else if (v == signOutButton) {
			presenter.signOut();
        } else if (v == updateButton) {
            presenter.refresh();
        } else if (v == errorButton) {
            Toast.makeText(getContext(), R.string.error_loading, Toast.LENGTH_SHORT).show();
		}
	}

	private final class RowAdapter extends RecyclerView.Adapter<FullItemHolder> {

		@Override
		public int getItemCount() {
			// Zero rows once the presenter is detached; setState uses this count to choose
			// between the empty and loading layouts.
			if (presenter == null) return 0;
			return presenter.getItemCount();
		}

        @Override
        public void onBindViewHolder(FullItemHolder holder, int position) {
	        if (presenter == null) return;
            final PadGroupPresenter model = presenter.getItem(position);
            // A null model leaves the holder showing whatever it held before.
            if (model == null) return;
			holder.setItem(model);
        }

        @Override
        public FullItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each holder gets this fragment and the parent view to build its row.
			return new FullItemHolder(MainFragment.this, parent);
        }
    }
}
