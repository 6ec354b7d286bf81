/*
 * Shows statistics for one pad group on one platform and hands all data and decisions to a
 * presenter. onCreateView reads the two ids from the saved state or the arguments and binds the
 * layout's views. Only then does it create a GroupPresenter and give it this fragment as its view.
 * The presenter pushes titles, totals, tabs, load state and row changes back through the
 * PadListView methods. Clicks, tab selection, the back key and back presses go the other way, to
 * the presenter. The enter transition is postponed until the first notifyItemsChanged, and the end
 * of the slide-in clears the entering flag that blocks back presses.
 */
package com.my.target.publisher.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.my.target.publisher.App;
import com.my.target.publisher.R;
import com.my.target.publisher.SessionId;
import com.my.target.publisher.contract.PadListPresenter;
import com.my.target.publisher.contract.PadListView;
import com.my.target.publisher.status.StatusFilter;
import com.my.target.publisher.holder.CompactItemHolder;
import com.my.target.publisher.model.Stats;
import com.my.target.publisher.period.GroupPresenter;

/**
 * Screen for one pad group on one platform. Every view field may be null, and each use checks for
 * that. statPresenter stays null until the end of onCreateView, and until then the adapter, click, tab
 * and key handlers do nothing.
 */
public final class PadGroupFragment
		extends Fragment
		implements PadListView, Refreshable,
		AppBarLayout.OnOffsetChangedListener, TabLayout.OnTabSelectedListener,
		View.OnClickListener, View.OnKeyListener,
		Transition.TransitionListener {

	/**
	 * Created in the instance initializer, so it exists before any view does. It keeps no rows of
	 * its own and asks statPresenter for the count and for each item.
	 */
	private final StatAdapter adapter;

	/**
	 * Rebuilt from the bundle on every onCreateView and written out in onSaveInstanceState.
	 * openSettings does nothing while it is null.
	 */
	private SessionId sessionId;
	private PadListPresenter statPresenter;
	/**
	 * Status filter ids in the same order as the tabs. It is null until setStatusFilters first
	 * runs, and while it is null selectStatusFilter and onTabSelected do nothing.
	 */
	private int[] tabIds;
	private RecyclerView dataList;
	private ProgressBar progressBar;
	private View headerLayout;
	private View settingsButton;
	private View backButton;
	private View updateButton;
	private View errorButton;
	private TabLayout tabs;
	private TextView titleView;
	private TextView platformView;
	private TextView totalIncomeView;
	private TextView totalEcpmView;
	private TextView totalRequestsView;
	private TextView totalResponsesView;
	private TextView totalFillRateView;
	private TextView totalShowsView;
	private TextView totalClicksView;
	private TextView totalCtrView;
	private TextView totalIncomeHeaderView;
	private TextView totalEcpmHeaderView;
	private TextView ecpmHeaderView;
	private TextView incomeHeaderView;
	private View loadingLayout;
	private View emptyLayout;
	private View tableLayout;

	/**
	 * True from construction until onTransitionEnd runs.
	 */
	private boolean entering = true;

	/**
	 * Puts the ids under the keys "padGroupId" and "platformId", which onCreateView reads back
	 * with -1 as the missing value.
	 */
	public static PadGroupFragment newInstance(long id, long platformId) {

		PadGroupFragment fragment = new PadGroupFragment();

		Bundle args = new Bundle();
		args.putLong("padGroupId", id);
		args.putLong("platformId", platformId);

		// Both ids must be present. onCreateView returns no view when either reads back as -1, so a real
		// id of -1 is refused as well.
		fragment.setArguments(args);
		return fragment;
	}

	{
		// An instance initializer runs for every constructor, including the no-argument one used
		// when the framework re-creates the fragment, so the transitions are always set before the
		// fragment is first shown.
		adapter = new StatAdapter();

		final TransitionSet slideInSet = new TransitionSet();
		slideInSet.addTransition(new Slide(Gravity.RIGHT));
		// TransitionSet.addListener returns the same set. Only the enter transition has this
		// fragment as a listener, so onTransitionEnd fires for the slide-in alone.
		final TransitionSet slideIn = slideInSet.addListener(this);
		// The excluded buttons and the tab bar stay in place while the rest of the screen slides
		// in from the right.
		slideIn.excludeTarget(R.id.imageButton_signOut, true);
		slideIn.excludeTarget(R.id.imageButton_back, true);
		slideIn.excludeTarget(R.id.imageButton_settings, true);
		slideIn.excludeTarget(R.id.imageButton_update, true);
		slideIn.excludeTarget(R.id.imageButton_error, true);
		slideIn.excludeTarget(R.id.tabLayout_tabs, true);
		slideIn.setDuration(300L);
		setEnterTransition(slideIn);

		final TransitionSet slideOut = new TransitionSet();
		// On return the content slides out to the left in 150 ms, half the 300 ms of the slide-in.
		slideOut.addTransition(new Slide(Gravity.LEFT));
		slideOut.excludeTarget(R.id.imageButton_signOut, true);
		slideOut.excludeTarget(R.id.imageButton_back, true);
		slideOut.excludeTarget(R.id.imageButton_settings, true);
		slideOut.excludeTarget(R.id.imageButton_update, true);
		slideOut.excludeTarget(R.id.imageButton_error, true);
		slideOut.excludeTarget(R.id.tabLayout_tabs, true);
		slideOut.setDuration(150L);
		setReturnTransition(slideOut);

		// When another screen is pushed over this one or popped off it, this screen fades instead
		// of sliding.
		final TransitionSet fadeIn = new TransitionSet();
		fadeIn.addTransition(new Fade());
		fadeIn.setDuration(300L);
		setReenterTransition(fadeIn);

		final TransitionSet fadeOut = new TransitionSet();
		fadeOut.addTransition(new Fade());
		fadeOut.setDuration(150L);
		setExitTransition(fadeOut);

		// With overlap disabled, the incoming transition waits for the outgoing one to finish.
		setAllowEnterTransitionOverlap(false);
		setAllowReturnTransitionOverlap(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A saved bundle is used in preference to getArguments(). onSaveInstanceState copies them into the saved state, so
		// either source carries both ids.
		Bundle args = savedInstanceState != null? savedInstanceState: getArguments();
		if (args == null) {
			return null;
		}

		final long id = args.getLong("padGroupId", -1);
		if (id == -1) {
			return null;
		}

		final long platformId = args.getLong("platformId", -1);
		if (platformId == -1) {
			return null;
		}

		// The early returns above skip this call, so nothing is postponed when no view is created.
		// Otherwise notifyItemsChanged starts the transition once rows are available.
		postponeEnterTransition();
		// Built from the same bundle and written back in onSaveInstanceState. Its uuid is needed when
		// statPresenter is created below.
		sessionId = new SessionId(args);

		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		View view = inflater.inflate(R.layout.fragment_padgroup, container, false);

		// findViewById returns null for an id that is missing from the layout, which is why every
		// later use of these fields checks for null.
		platformView = view.findViewById(R.id.textView_platform);
		titleView = view.findViewById(R.id.textView_title);

		totalRequestsView = view.findViewById(R.id.textView_totalRequests);
		totalResponsesView = view.findViewById(R.id.textView_totalResponses);
		totalShowsView = view.findViewById(R.id.textView_totalShows);
		totalClicksView = view.findViewById(R.id.textView_totalClicks);
		totalIncomeView = view.findViewById(R.id.textView_totalIncome);
		totalCtrView = view.findViewById(R.id.textView_totalCtr);
		totalEcpmView = view.findViewById(R.id.textView_totalEcpm);
		totalFillRateView = view.findViewById(R.id.textView_totalFillRate);

		dataList = view.findViewById(R.id.recyclerView_dataList);

		settingsButton = view.findViewById(R.id.imageButton_settings);
		backButton = view.findViewById(R.id.imageButton_back);

		tabs = view.findViewById(R.id.tabLayout_tabs);
		headerLayout = view.findViewById(R.id.layout_header);

		updateButton = view.findViewById(R.id.imageButton_update);
		errorButton = view.findViewById(R.id.imageButton_error);
		progressBar = view.findViewById(R.id.progressBar_loading);

		emptyLayout = view.findViewById(R.id.elementEmpty_layout);
		tableLayout = view.findViewById(R.id.elementTable_layout);
		loadingLayout = view.findViewById(R.id.elementLoading_layout);

		totalIncomeHeaderView = view.findViewById(R.id.textView_totalIncomeHeader);
		totalEcpmHeaderView = view.findViewById(R.id.textView_totalEcpmHeader);
		incomeHeaderView = view.findViewById(R.id.textView_incomeHeader);
		ecpmHeaderView = view.findViewById(R.id.textView_ecpmHeader);

		// Scrolling the app bar calls onOffsetChanged, which fades the header.
		AppBarLayout appBarLayout = view.findViewById(R.id.appBarLayout_main);
		if (appBarLayout != null) {
			appBarLayout.addOnOffsetChangedListener(this);
		}

		if (dataList != null) {
			Context context = getContext();

			if (context != null) {
				// The divider and the layout manager are added only when a context is present, but
				// the adapter is always attached.
				DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
				Drawable drawable = context.getDrawable(R.drawable.divider);
				if (drawable != null) {
					dividerItemDecoration.setDrawable(drawable);
				}
				dataList.setLayoutManager(new LinearLayoutManager(context));
				dataList.addItemDecoration(dividerItemDecoration);
			}

			dataList.setAdapter(adapter);
			dataList.setHasFixedSize(true);
		}

		// Both transition names are formatted with the pad group id, so a shared-element
		// transition can pair these views with views given the same names.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (titleView != null) {
				titleView.setTransitionName(App.instance.getString(R.string.title_prefix, id));
			}
			if (platformView != null) {
				platformView.setTransitionName(App.instance.getString(R.string.platform_prefix, id));
			}
		}

		if (tabs != null) {
			tabs.addOnTabSelectedListener(this);
		}

		if (settingsButton != null) {
			settingsButton.setOnClickListener(this);
		}
		if (backButton != null) {
			backButton.setOnClickListener(this);
		}
		if (updateButton != null) {
			updateButton.setOnClickListener(this);
		}
		if (errorButton != null) {
			errorButton.setOnClickListener(this);
		}

		view.setOnKeyListener(this);

		// Created only after every view field is assigned, so any callbacks that setView makes
		// find their views. From here on the handlers guarded by statPresenter become active.
		statPresenter = GroupPresenter.create(sessionId.uuid, id, platformId);
		statPresenter.setView(this);

		return view;
	}

	@Override
	public void onTransitionEnd(Transition transition) {
		// Nothing sets entering back to true. Once this runs, onBackPressed() goes on to
		// close() for the rest of the fragment's life.
		entering = false;
	}

	@Override
	public void onTransitionPause(Transition transition) {
		// do nothing
	}

	@Override
	public void onTransitionCancel(Transition transition) {
		// do nothing
	}

	@Override
	public void onTransitionStart(Transition transition) {
		// do nothing
	}

	@Override
	public void onTransitionResume(Transition transition) {
		// do nothing
	}

	@Override
	public void onBackPressed() {
		// While entering is still true, back does nothing.
		if (entering) {
			return;
		}

		if (statPresenter != null) {
			statPresenter.close();
		}
	}

	@Override
	public void notifyItemsChanged() {
		// Redraws every row, then releases the enter transition postponed in onCreateView.
		adapter.notifyDataSetChanged();
		startPostponedEnterTransition();
	}

	@Override
	public void openSettings() {
		// The settings sheet is shown on the manager that holds this fragment, under an empty tag.
		// Nothing happens when the fragment is detached or sessionId is unset.
		FragmentManager parentFragmentManager = getFragmentManager();
		if (parentFragmentManager == null) {
			return;
		}
		if (sessionId != null) {
			SettingsFragment.newInstance().show(parentFragmentManager, "");
		}
	}

	@Override
	public void setDescription(String description) {
		if (platformView != null) {
			platformView.setText(description);
		}
	}

	@Override
	public void setCurrencySymbol(CharSequence symbol) {
		// The income and eCPM titles are each formatted once with the currency symbol and shared
		// by the row header and the totals header.
		String incomeTitle = getString(R.string.income, symbol);
		String ecpmTitle = getString(R.string.ecpm, symbol);
		if (incomeHeaderView != null) {
			incomeHeaderView.setText(incomeTitle);
		}
		if (totalIncomeHeaderView != null) {
			totalIncomeHeaderView.setText(incomeTitle);
		}
		if (ecpmHeaderView != null) {
			ecpmHeaderView.setText(ecpmTitle);
		}
		if (totalEcpmHeaderView != null) {
			totalEcpmHeaderView.setText(ecpmTitle);
		}
	}

	@Override
	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	@Override
	public void setState(int mode) {
		// modes 1 and 2 are loading, mode 3 is an error
		switch (mode) {
			// Idle (0) and error (3) hide the progress bar and show the refresh button, each as a
			// 200 ms alpha fade.
			case 0:
			case 3: {
				if (progressBar != null) {
					progressBar.setProgressDrawable(null);

					progressBar
							.animate()
							.alpha(0f)
							.setDuration(200L);
				}

				if (updateButton != null) {
					updateButton
							.animate()
							.alpha(1f)
							.setDuration(200L);
				}
				break;
			}

			case 2:
			case 1: {

				if (progressBar != null) {
					Context context = getContext();

					if (context != null) {
						// The circular drawable is set again each time loading starts, because the
						// idle branch clears it.
						progressBar.setProgressDrawable(context.getDrawable(R.drawable.circle_progress));
					}

					progressBar
							.animate()
							.alpha(1f)
							.setDuration(200L);
				}

				if (updateButton != null) {
					updateButton
							.animate()
							.alpha(0f)
							.setDuration(200L);
				}
				break;
			}
		}

		// setState(3) also calls onClick(errorButton) to show the loading-error toast. onClick
		// returns early while statPresenter is null, so no toast appears before onCreateView has
		// finished.
		if (errorButton != null) {
			if (mode == 3) {
				errorButton
						.animate()
						.alpha(1f)
						.setDuration(200L);

				onClick(errorButton);
			} else {
				errorButton
						.animate()
						.alpha(0f)
						.setDuration(200L);
			}
		}

		// Row count wins over mode. With 0 rows and mode 1 or 2 the loading layout shows; with 0
		// rows and mode 0 or 3 the empty layout shows. With any rows the list and table show in
		// every mode. The count is also 0 while statPresenter is null.
		if (adapter.getItemCount() == 0) {
			if (dataList != null) {
				dataList.setVisibility(View.GONE);
			}
			if (tableLayout != null) {
				tableLayout.setVisibility(View.GONE);
			}

			if (mode == 1 || mode == 2) {
				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
				if (emptyLayout != null) {
					emptyLayout.setVisibility(View.GONE);
				}
			} else {
				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.GONE);
				}
				if (emptyLayout != null) {
					emptyLayout.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (dataList != null) {
				dataList.setVisibility(View.VISIBLE);
			}
			if (tableLayout != null) {
				tableLayout.setVisibility(View.VISIBLE);
			}
			if (emptyLayout != null) {
				emptyLayout.setVisibility(View.GONE);
			}
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void setItem(Stats hero) {
		// Passing null clears all eight totals instead of leaving old values on screen.
		if (hero == null) {
			if (totalRequestsView != null) {
				totalRequestsView.setText(null);
			}
			if (totalResponsesView != null) {
				totalResponsesView.setText(null);
			}
			if (totalShowsView != null) {
				totalShowsView.setText(null);
			}
			if (totalClicksView != null) {
				totalClicksView.setText(null);
			}
			if (totalIncomeView != null) {
				totalIncomeView.setText(null);
			}
			if (totalCtrView != null) {
				totalCtrView.setText(null);
			}
			if (totalEcpmView != null) {
				totalEcpmView.setText(null);
			}
			if (totalFillRateView != null) {
				totalFillRateView.setText(null);
			}
		} else {

			// The income view takes spent, eCPM takes cpm, CTR takes clickRate and fill rate takes
			// responseRate. The other four fields keep the same names as their views.
			if (totalRequestsView != null) {
				totalRequestsView.setText(hero.requests);
			}
			if (totalResponsesView != null) {
				totalResponsesView.setText(hero.responses);
			}
			if (totalShowsView != null) {
				totalShowsView.setText(hero.shows);
			}
			if (totalClicksView != null) {
				totalClicksView.setText(hero.clicks);
			}
			if (totalIncomeView != null) {
				totalIncomeView.setText(hero.spent);
			}
			if (totalCtrView != null) {
				totalCtrView.setText(hero.clickRate);
			}
			if (totalEcpmView != null) {
				totalEcpmView.setText(hero.cpm);
			}
			if (totalFillRateView != null) {
				totalFillRateView.setText(hero.responseRate);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// sessionId is written first, so on a duplicate key the value copied from the arguments
		// replaces it.
		if (sessionId != null) {
			sessionId.saveTo(outState);
		}
		// Keeps the two ids in outState so onCreateView can restore from savedInstanceState alone.
		outState.putAll(getArguments());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setStatusFilters(int[] tabIds) {
		// Assigned before the tabs are rebuilt, because adding the first tab to an empty TabLayout
		// selects it, and onTabSelected then reads tabIds[0].
		this.tabIds = tabIds;

		if (tabs != null) {
			// Tabs are cleared and re-added in array order. Tab position i therefore always maps
			// to tabIds[i], and selectStatusFilter and onTabSelected depend on that.
			tabs.removeAllTabs();

			for (int type : tabIds) {
				TabLayout.Tab tab = tabs.newTab();
				tab.setText(StatusFilter.getStatusTitle(type));
				tabs.addTab(tab);
			}
		}
	}

	@Override
	public void selectStatusFilter(int status) {
		// A linear search in which the first matching id wins. An unknown status leaves the
		// current tab selected. Selecting a different tab fires onTabSelected, which passes the
		// same status back to the presenter.
		if (tabIds != null && tabs != null) {
			for (int i = 0; i < tabIds.length; i++) {
				// if status is selected
				if (tabIds[i] == status) {
					TabLayout.Tab tab = tabs.getTabAt(i);
					if (tab != null) {
						tab.select();
					}
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Read once into a local. Until onCreateView finishes, every click is ignored, including
		// the one setState makes for the error button.
		final PadListPresenter presenter = this.statPresenter;
		if (presenter == null) {
			return;
		}

		// Views are matched by identity against the bound fields. The back button goes through
		// onBackPressed, so it is ignored while entering is true.
		if (view == settingsButton) {
			presenter.openSettings();
		} else if (view == backButton) {
			onBackPressed();
		} else if (view == updateButton) {
			presenter.refresh();
		} else if (view == errorButton) {
			Toast.makeText(getContext(), R.string.error_loading, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void finish() {
		// Pops the top back-stack entry of the manager holding this fragment, and does nothing
		// once the fragment is detached.
		FragmentManager parentFragmentManager = getFragmentManager();
		if (parentFragmentManager == null) {
			return;
		}

		parentFragmentManager.popBackStack();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Unlike onBackPressed, the back key does not check entering. It is consumed whenever a
		// presenter exists and passed on otherwise.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PadListPresenter presenter = statPresenter;
			if (presenter != null) {
				presenter.close();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
		if (headerLayout == null) {
			return;
		}

		// offset runs from 0 (expanded) to -totalScrollRange (collapsed), so percentage runs from
		// 0 to 1. Cubing 1 - percentage makes the header fade fast: half collapsed gives 0.5³ =
		// 0.125 alpha.
		double percentage = (double) -offset / appBarLayout.getTotalScrollRange();
		headerLayout.setAlpha((float) Math.pow(1.0 - percentage, 3.0));
	}

	@Override
	public void onTabReselected(final TabLayout.Tab tab) {
		// do nothing
	}

	@Override
	public void onTabUnselected(final TabLayout.Tab tab) {
		// do nothing
	}

	@Override
	public void onTabSelected(final TabLayout.Tab tab) {

		if (tabIds == null) {
			return;
		}

		PadListPresenter presenter = statPresenter;
		if (presenter == null) {
			return;
		}

		// Tab positions match indexes into tabIds, because setStatusFilters adds the tabs in array
		// order.
		int position = tab.getPosition();

		// Relies on the tab order built in setStatusFilters. Any tab added elsewhere would misalign
		// position and tabIds.
		presenter.setStatusFilter(tabIds[position]);
	}

	/**
	 * Holds no rows of its own: every count and every bind reads the current presenter, so
	 * notifyDataSetChanged shows whatever the presenter holds at that moment.
	 */
	private final class StatAdapter extends RecyclerView.Adapter<CompactItemHolder> {

		@Override
		public int getItemCount() {
			final PadListPresenter presenter = statPresenter;
			if (presenter == null) {
				return 0;
			}
			return presenter.getItemCount();
		}

		@Override
		public void onBindViewHolder(CompactItemHolder holder, int position) {
			final PadListPresenter presenter = statPresenter;
			if (presenter == null) {
				return;
			}

			// Each row gets the presenter's item at the same position.
			holder.setItem(presenter.getItem(position));
		}

		@Override
		public CompactItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// View type is ignored, so every row uses the same holder kind.
			return new CompactItemHolder(parent);
		}
	}
}
