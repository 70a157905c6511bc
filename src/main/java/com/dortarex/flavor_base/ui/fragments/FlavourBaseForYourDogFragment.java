/*
 * Shows a services screen that moves between three modes: animated category buttons, a searchable
 * list of services, and a map of the same services. The current mode is held in currentScreen, and
 * the back key, the search field and the action-bar button all read it. onLoaded asks the server
 * for the categories and builds categoriesManager from them. Every action that needs a category
 * does nothing until that manager exists and reports isInit. Server results arrive through
 * callbacks that post their view work to a Handler made on the calling thread. Result lists go to
 * hideAllButtonsAndLoadList, an empty hook here, or into the list adapter or map markers, with a
 * next-page string carried alongside.
 */
package com.dortarex.flavor_base.ui.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.mapbox.mapboxsdk.overlay.Icon;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.interfaces.wrappers.TAction2Params;
import com.dortarex.common.utils.RLog;
import com.dortarex.common.utils.WindowUtils;
import com.dortarex.flavor_base.ui.views.FlavourBaseWoofMapBox;
import com.dortarex.fw.managers.CategoriesManager;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Service;
import com.dortarex.fw.models.ServiceCategory;
import com.dortarex.fw.serverapi.service.ServiceCategoriesGetAll;
import com.dortarex.fw.serverapi.service.ServiceGetPagableInCategory;
import com.dortarex.ui.activities.AddServiceActivity;
import com.dortarex.ui.activities.ServiceActivity;
import com.dortarex.ui.activities.abs.NavigationBarActivity;
import com.dortarex.ui.adapters.ServiceAdapter;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;
import com.dortarex.ui.views.WoofDialogPB;
import com.dortarex.ui.views.WoofMapBox;

import java.util.List;

/**
 * Each subclass overrides hideAllButtonsAndLoadList to decide how a fetched first page is shown,
 * since the hook is empty here.
 */
public class FlavourBaseForYourDogFragment extends BaseWoofFragment {

    /**
     * The three screen states stored in currentScreen; the search watcher, back handling and
     * onResume all branch on them.
     */
    private static final int MAIN_BUTTONS = 0;
    private static final int LIST = 1;
    private static final int MAP = 2;
    /**
     * Starts on the button screen, so the first back press is not consumed.
     */
    private int currentScreen = MAIN_BUTTONS;
    /**
     * Upper bound on service markers placed by loadListToMap; the user's own marker is not
     * counted.
     */
    private static final int MAX_MAP_ICONS = 30;

    /**
     * Stays null until the categories request succeeds; every click path checks it for null and
     * isInit before use.
     */
    CategoriesManager categoriesManager;

    // ====================================================================
    // ************************* LIFECYCLE "Constructor Initializer" *****************************
    // ====================================================================
    public FlavourBaseForYourDogFragment init (int i) {
        // Ignores its argument and returns the same instance so creation calls can be chained.
        return this;
    }

    // ====================================================================
    // ************************* ON CREATE VIEW *****************************
    // ====================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_for_your_dog, container, false);

        return view;
    }

    // ====================================================================
    // ************************* ON LOADED *****************************
    // ====================================================================
    @Override
    public void onLoaded() {
        // Called back when fragment is ready to perform actions - it's the onViewCreated desired with arguments ready

        showMainButtons(true);

        // Starts the asynchronous category load; buttons and search taps before it completes are
        // silently ignored by their guards.
        initCategories();

        // Wires the search field and button; neither needs categories until used, so it can run
        // before the load finishes.
        initSearchButton();

    }

    private void initSearchButton() {
        // Tapping search fetches the current category with an empty search text near the last
        // known location, behind a progress dialog.
        getView().findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoriesManager != null && categoriesManager.isInit()) {
                    final WoofDialogPB pb = WoofDialogPB.show(getView().getContext());

                    // The Handler binds to the thread running onClick, so both callbacks touch the
                    // dialog and views on that thread whatever thread delivers the result.
                    final Handler handler = new Handler();
                    new ServiceGetPagableInCategory(getView().getContext()).getSearchInCategory(categoriesManager.getCurrentCategory(),
                            LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), "",
                            new TAction2Params<List<Service>, String>() {
                                @Override
                                public void execute(final List<Service> s1, final String s2) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (pb != null) {
                                                pb.dismiss();
                                            }
                                            hideAllButtonsAndLoadList(s1, s2);
                                        }
                                    });
                                }
                            }, new TAction<String>() {
                                @Override
                                public void execute(String s) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On failure the dialog is only dismissed and the
                                            // screen stays as it was.
                                            if (pb != null) {
                                                pb.dismiss();
                                            }
                                        }
                                    });
                                }
                            }
                    );
                }

            }
        });

        // Every edit to the search text fires a new request whose result is applied according to
        // the screen showing when it returns.
        EditText et = (EditText)getView().findViewById(R.id.search_edit_text);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final Handler handler = new Handler();
                // The text is captured now because the Editable keeps changing while the request
                // is in flight.
                final String textToSearch = s.toString();
                new ServiceGetPagableInCategory(getView().getContext()).getSearchInCategory(categoriesManager.getCurrentCategory(),
                        LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), textToSearch,
                        new TAction2Params<List<Service>, String>() {
                            @Override
                            public void execute(final List<Service> s1, final String s2) {
                                // A reply can arrive after the fragment is detached, so nothing is
                                // applied without a view and an activity.
                                if (getView() != null && getActivity() != null) {
                                    // On the button screen the reply is dropped; switchToButtons
                                    // relies on this when it clears the text.
                                    if (currentScreen == LIST) {
                                        final ListView listView = (ListView) getView().findViewById(R.id.list_view);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A fresh adapter replaces the old one and receives
                                                // the search text, so later pages use the same
                                                // filter.
                                                listView.setAdapter(new ServiceAdapter(getActivity(), getView().getContext(), s1, categoriesManager,
                                                        LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), s2, textToSearch));
                                            }
                                        });
                                    } else if (currentScreen == MAP) {
                                        // The map keeps the list and next-page string in fields so
                                        // that toggling back to the list rebuilds the adapter from
                                        // them.
                                        listNext = s2;
                                        currentMapList = s1;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Reads the field at run time, so a later reply that
                                                // has already replaced currentMapList is the one
                                                // drawn.
                                                loadListToMap(currentMapList);
                                            }
                                        });

                                    }

                                }
                            }
                        }, new TAction<String>() {
                            @Override
                            public void execute(String s) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        }
                );

            }
        });

        // A view holds a single click listener, so this registration replaces the one set at the
        // top of the method.
        getView().findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoriesManager != null && categoriesManager.isInit()) {
                    final WoofDialogPB pb = WoofDialogPB.show(getView().getContext());

                    final Handler handler = new Handler();
                    new ServiceGetPagableInCategory(getView().getContext()).getSearchInCategory(categoriesManager.getCurrentCategory(),
                            LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), "",
                            new TAction2Params<List<Service>, String>() {
                                @Override
                                public void execute(final List<Service> s1, final String s2) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (pb != null) {
                                                pb.dismiss();
                                            }
                                            hideAllButtonsAndLoadList(s1, s2);
                                        }
                                    });
                                }
                            }, new TAction<String>() {
                                @Override
                                public void execute(String s) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (pb != null) {
                                                pb.dismiss();
                                            }
                                        }
                                    });
                                }
                            }
                    );
                }

            }
        });
    }

    /**
     * Builds categoriesManager once the server returns the categories; on error it stays null, and
     * category-dependent actions keep doing nothing.
     */
    private void initCategories() {
        new ServiceCategoriesGetAll(getView().getContext()).get(new TAction<List<ServiceCategory>>() {
            @Override
            public void execute(List<ServiceCategory> categories) {
                // Assigned from the callback thread; readers only check it for null and isInit
                // before use.
                categoriesManager = new CategoriesManager(categories);
            }
        }, new TAction<String>() {
            @Override
            public void execute(String s) {

            }
        });
    }

    // ====================================================================
    // ************************* INITIALIZATION BASELINE *****************************
    // ====================================================================

    private static boolean isInsideCategory = false;

    /**
     * Turns the action-bar button into the add-service shortcut and returns a fixed value of 50.
     */
    protected int showMainButtons(boolean isWithInit) {
        ImageButton ib = (ImageButton)getActivity().findViewById(R.id.action_bar_action_image_button);
        if (ib != null) {
            ib.setImageResource(R.drawable.btn_add_popup);
            ib.setVisibility(View.VISIBLE);
            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the add-service screen needs loaded categories and an attached
                    // activity; otherwise the tap is ignored.
                    if (categoriesManager != null && categoriesManager.isInit() && getActivity() != null) {
                        AddServiceActivity.start(getActivity(), categoriesManager);
                    }
                }
            });
        }

        int offset = 50;

        return offset;
    }

    /**
     * Same as showAnimateSingleButtonAndInitBtnClick without a callback at the end.
     */
    protected void showAnimateSingleButton(final View v, int offset, final String catName, boolean isWithInit) {
        showAnimateSingleButtonAndInitBtnClick(v, offset, catName, isWithInit, null);
    }

    /**
     * Pops a button in by scaling it from 0.7 to full size, turning it from -20 degrees to upright
     * around its center, and fading it in, all over 200 ms. The start is delayed by offset
     * milliseconds, so with offset 100 the button finishes at about 300 ms. When isWithInit is
     * set, a tap selects catName and loads that category's nearest services.
     */
    protected void showAnimateSingleButtonAndInitBtnClick(final View v, int offset, final String catName, boolean isWithInit, final Action postInitAction) {
        // true makes the three animations share one interpolator.
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation myAnim = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation ra = new RotateAnimation(-20.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        set.addAnimation(myAnim);
        set.addAnimation(ra);
        set.addAnimation(fadeIn);
        set.setDuration(200);
        set.setStartOffset(offset);
        // Made visible before starting, otherwise the animation would run on a hidden view.
        v.setVisibility(View.VISIBLE);

        v.startAnimation(set);
        if (isWithInit) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (categoriesManager != null && categoriesManager.isInit()) {

                        final WoofDialogPB pb = WoofDialogPB.show(getView().getContext());

                        final Handler handler = new Handler();
                        // The category is set before the request because the request, the header
                        // and later searches all read getCurrentCategory.
                        categoriesManager.setCurrentCategory(categoriesManager.getCategory(catName));
                        new ServiceGetPagableInCategory(getView().getContext()).
                                getFirstByDistance(categoriesManager.getCurrentCategory(),
                                        LocManager.getInstance().getLastLat(),
                                        LocManager.getInstance().getLastLon(),
                                        new TAction2Params<List<Service>, String>() {
                                            @Override
                                            public void execute(final List<Service> s1, final String s2) {

                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The header shows the category's display string,
                                                        // and only when the name matched a category.
                                                        if (categoriesManager.getCurrentCategory() != null) {
                                                            setTopHeaderText(categoriesManager.getString(categoriesManager.getCurrentCategory()));
                                                        }
                                                        if (pb != null) {
                                                            pb.dismiss();
                                                        }
                                                        hideAllButtonsAndLoadList(s1, s2);
                                                        // Set once a category's first page has been handed
                                                        // on.
                                                        isInsideCategory = true;
                                                    }
                                                });

                                            }
                                        }, new TAction<String>() {
                                            @Override
                                            public void execute(String s) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (pb != null) {
                                                            pb.dismiss();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                    }
                }
            });
        }



        // At the end the view stays visible and its finished animation is cleared, and only then
        // does postInitAction run.
        set.setAnimationListener(new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
                if (v != null) {
                    v.setVisibility(View.VISIBLE);
                    if (v.getAnimation() != null) {
                        v.clearAnimation();
                    }

                    if (postInitAction != null) {
                        postInitAction.execute();
                    }
                }
            }
        }));
    }

    /**
     * Receives the first page and its next-page string from every search and category fetch; it is
     * empty here.
     */
    protected void hideAllButtonsAndLoadList(List<Service> initServices, String s2) {
        // do nothing, override by sub classes
    }

    private void hideAnimateSingleButton(View v) {
        hideAnimateSingleButton(v, null);
    }

    /**
     * Shrinks the view to nothing around its center with an accelerating curve while fading it out
     * over 200 ms. At the end it becomes INVISIBLE, keeping its layout space, and then the
     * optional action runs.
     */
    private void hideAnimateSingleButton(final View v, final Action action) {
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation myAnim = new ScaleAnimation(1f, 0.0f, 1f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        myAnim.setInterpolator(new AccelerateInterpolator());
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        set.addAnimation(myAnim);
        set.addAnimation(fadeOut);
        set.setDuration(200);
        v.startAnimation(set);
        set.setAnimationListener(new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
                if (v != null) {
                    v.setVisibility(View.INVISIBLE);
                    if (v.getAnimation() != null) {
                        v.clearAnimation();
                    }
                    if (action != null) {
                        action.execute();
                    }
                }
            }
        }));
    }

    /**
     * Returns true when it consumed the back key by leaving the list or map; on the button screen
     * it returns false so the host handles it.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (currentScreen != MAIN_BUTTONS) {
            switchToButtons();
            handled = true;
        }
        return handled;
    }

    /**
     * Returns from the list or map to the category buttons, clearing the selected category and the
     * search text. The list slides down out of view, while the map is hidden at once.
     */
    protected void switchToButtons() {
        if (currentScreen == LIST) {
            // currentScreen changes before the text is cleared, so the search request that
            // clearing triggers is ignored on reply.
            currentScreen = MAIN_BUTTONS;
            categoriesManager.setCurrentCategory(null);
            ((EditText)getView().findViewById(R.id.search_edit_text)).setText("");
            getView().findViewById(R.id.search_edit_text).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.search_button).setVisibility(View.VISIBLE);
            final ListView listView = (ListView) getView().findViewById(R.id.list_view);
            listView.setVisibility(View.VISIBLE);

            // The list slides from just under the search field down to the screen height over 400
            // ms, decelerating.
            Point p = WindowUtils.getScreenSize(getView().getContext());

            ObjectAnimator anim = ObjectAnimator.ofFloat(listView, "y",
                    getView().findViewById(R.id.search_edit_text).getBottom(), p.y);
            anim.setDuration(400);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();

            anim.addListener(new AnimationEndPerformer(new Action() {
                @Override
                public void execute() {
                    if (listView != null) {
                        // GONE once off-screen, so the list stops taking layout space and touches
                        // before the buttons return.
                        listView.setVisibility(View.GONE);
                        if (listView.getAnimation() != null) {
                            listView.clearAnimation();
                        }
                    }
                    // The buttons are restored only after the slide ends.
                    showMainButtons(false);
                }
            }));
        } else if (currentScreen == MAP) {
            currentScreen = MAIN_BUTTONS;
            categoriesManager.setCurrentCategory(null);
            ((EditText)getView().findViewById(R.id.search_edit_text)).setText("");
            // The map has no exit animation, so the buttons come back immediately.
            getView().findViewById(R.id.map_frame).setVisibility(View.GONE);
            showMainButtons(false);
        }
        // Runs in both branches and also when already on the buttons screen.
        setTopHeaderText(getString(R.string.services));
    }

    /**
     * Shows the search field in place of the search button and slides the list up from the bottom
     * of the screen to just under the field. With isInitAdaper false, the existing adapter and its
     * results are kept. The action-bar button becomes the map toggle.
     */
    public void switchToList(boolean isInitAdaper, final List<Service> initServices, final String next) {
        // A late server reply may call this after detachment, so without a view and activity
        // nothing changes.
        if (getView() != null && getActivity() != null) {
            getView().findViewById(R.id.search_edit_text).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.search_button).setVisibility(View.GONE);
            currentScreen = LIST;
            final ListView listView = (ListView) getView().findViewById(R.id.list_view);
            listView.setVisibility(View.VISIBLE);
            if (isInitAdaper) {
                ((ListView) getView().findViewById(R.id.list_view)).setAdapter(new ServiceAdapter(getActivity(), getView().getContext(), initServices, categoriesManager,
                        LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), next, null));
            }

            Point p = WindowUtils.getScreenSize(getView().getContext());

            ObjectAnimator anim = ObjectAnimator.ofFloat(listView, "y",
                    p.y, getView().findViewById(R.id.search_edit_text).getBottom());
            anim.setDuration(400);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();

            anim.addListener(new AnimationEndPerformer(new Action() {
                @Override
                public void execute() {
                    if (listView != null) {
                        listView.setVisibility(View.VISIBLE);
                        if (listView.getAnimation() != null) {
                            listView.clearAnimation();
                        }
                        // The keyboard opens only when no category is selected, which means the
                        // list came from the plain search rather than from a category button.
                        if (categoriesManager.getCurrentCategory() == null) {
                            openKeyboard();
                        }
                    }
                }
            }));

            ImageButton ib = (ImageButton)getActivity().findViewById(R.id.action_bar_action_image_button);
            if (ib != null) {
                ib.setImageResource(R.drawable.btn_map);
                ib.setVisibility(View.VISIBLE);
                ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchToMap();
                    }
                });
            }
        }
    }

    /**
     * Shows the map instead of the list and draws the list adapter's services as markers. The
     * action-bar button is switched to return to the list.
     */
    private void switchToMap() {
        currentScreen = MAP;

        ImageButton ib = (ImageButton)getActivity().findViewById(R.id.action_bar_action_image_button);
        if (ib != null) {
            ib.setImageResource(R.drawable.btn_list);
            ib.setVisibility(View.VISIBLE);
            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back rebuilds the list adapter from whatever the map last showed,
                    // including results from searches typed while on the map.
                    getActivity().findViewById(R.id.map_frame).setVisibility(View.GONE);
                    switchToList(true, currentMapList, listNext);
                }
            });
        }

        getActivity().findViewById(R.id.map_frame).setVisibility(View.VISIBLE);

        ListView listView = (ListView) getActivity().findViewById(R.id.list_view);
        if (listView != null) {
            listView.setVisibility(View.GONE);

            // Cleared first so that, without a ServiceAdapter, a later return to the list gets a
            // null list rather than stale services.
            currentMapList = null;
            if (listView.getAdapter() != null && listView.getAdapter() instanceof ServiceAdapter) {
                // The next-page string is copied so the rebuilt list can keep paging from where it
                // stopped.
                listNext = ((ServiceAdapter) listView.getAdapter()).getNextString();
                loadListToMap(((ServiceAdapter) listView.getAdapter()).getServices());
            }
        }
    }

    /**
     * Forces the soft keyboard up for the search field's window and then focuses the field, and
     * does nothing once the view is gone.
     */
    private void openKeyboard() {
        if (getView() != null && getView().getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(getView().findViewById(R.id.search_edit_text).getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            getView().findViewById(R.id.search_edit_text).findViewById(R.id.search_edit_text).requestFocus();
        }
    }

    /**
     * On return to the list screen the adapter is told to redraw, so rows reflect any change to
     * shared data made while away.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentScreen == LIST && getView() != null) {
            ListView lv = (ListView) getView().findViewById(R.id.list_view);
            if (lv.getAdapter() != null && lv.getAdapter() instanceof ServiceAdapter) {
                ((ServiceAdapter)lv.getAdapter()).notifyDataSetChanged();
            }

        }

    }

    /**
     * Created on first map load and reused on later loads.
     */
    private Icon youIcon;

    /**
     * Made from the map view's inner generator class on first use, so it is tied to the map view
     * present at that moment.
     */
    private FlavourBaseWoofMapBox.MapIconGenerator mapIconGenerator;
    private List<Service> currentMapList;
    /**
     * Starts as an empty string until a list or search reply supplies the next-page value.
     */
    private String listNext = "";

    /**
     * Clears all markers and centers on the user's location. With a non-null list it adds the
     * user's marker and then one marker per service that has a location, stopping at
     * MAX_MAP_ICONS. For example, from 40 services of which 35 have a location, the first 30
     * located ones are placed. A null list leaves only the centered, empty map.
     */
    private void loadListToMap(List<Service> servicesForMap) {
        // Stored so the list toggle and later search replies see what the map currently shows.
        currentMapList = servicesForMap;
        WoofMapBox mapView = (WoofMapBox) getView().findViewById(R.id.mapview);
        if (mapView != null) {
            mapView.removeAllMarkers();
            mapView.setCenter(LocManager.getInstance().getLatLng());
            if (currentMapList != null) {
                if (mapIconGenerator == null) {
                    mapIconGenerator = mapView.new MapIconGenerator();
                }

                if (youIcon == null) {
                    youIcon = new Icon(getResources().getDrawable(R.drawable.icon_you));
                }

                Marker youMarker = new Marker(mapView, LocManager.getInstance().getLatLng(), true);
                youMarker.setIcon(youIcon);
                // The user's marker is registered with the current user object, while service
                // markers below are registered with their service.
                mapView.addMarker(youMarker, UserManager.getInstance().getCurrentUser());

                int i = 0;
                for (final Service service :currentMapList) {
                    // Services without a location are skipped and do not count toward the limit.
                    if (service.hasLocation()) {
                        Marker m = new Marker(mapView, service.getLatLng(), true);
                        // The label offset is -35 when the map density equals 320 and -45
                        // otherwise.
                        m.setTextYOffset( MapView.getDensity() == 320 ? - 35 : -45);
                        // Centered horizontally, with the vertical anchor factor set to 2.0.
                        m.setAnchor(new PointF(0.5f, 2.0f));
                        m.setIcon(mapIconGenerator.getBusiness(service));
                        m.setTextToDraw(service.getName());
                        // A marker tap logs its coordinates, plays the marker's pop effect and
                        // then opens that service, and only if the fragment is still attached.
                        m.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                            @Override
                            public void onClicked(Marker marker) {
                                RLog.d("MARKERLCICK", marker.getOriginalLatLng().getLatitude() + "," + marker.getOriginalLatLng().getLongitude());
                                marker.popMarkerAndExecute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null) {
                                            ServiceActivity.start(getActivity(), service);
                                        }
                                    }
                                });
                            }
                        });

                        // Registered with its service so the map can relate the marker back to it.
                        mapView.addMarker(m, service);
                        // Stop once the map holds the maximum number of service markers
                        if (++i >= MAX_MAP_ICONS) {
                            return;
                        }
                    }
                }

            }
        }
    }

    /**
     * Sets the host's title only when the host is a NavigationBarActivity; otherwise the call does
     * nothing.
     */
    public void setTopHeaderText(String s) {
        if (getActivity() != null && getActivity() instanceof NavigationBarActivity) {
            ((NavigationBarActivity)getActivity()).setTitle(s);
        }
    }
}
