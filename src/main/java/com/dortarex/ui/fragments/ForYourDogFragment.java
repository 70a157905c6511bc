/*
 * Runs a services screen with three states held in currentScreen: a grid of category buttons, a
 * list of services and a map of services. Category data loads once into categoriesManager, and
 * every click handler waits until it is set and initialised before acting. A category tap or the
 * search button fetches services, hides the buttons, and the end of the first button's hide
 * animation slides the list in. The action bar button switches between list and map, and the back
 * key goes back to the buttons. Search results go to the list or the map depending on which one is
 * showing when the reply arrives.
 */
package com.dortarex.ui.fragments;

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

public class ForYourDogFragment extends BaseWoofFragment {
    /**
     * Values for currentScreen; onBackPressed, switchToButtons, onResume and the search reply
     * handler branch on them.
     */
    private static final int MAIN_BUTTONS = 0;
    private static final int LIST = 1;
    private static final int MAP = 2;
    /**
     * Upper bound on service markers placed by loadListToMap; the marker for the user's own
     * position is not counted.
     */
    private static final int MAX_MAP_ICONS = 30;

    /**
     * Stays null until initCategories gets its reply, so every handler that reads it checks for
     * null and isInit() first.
     */
    CategoriesManager categoriesManager;

    /**
     * Services shown on the map; switchToMap fills it from the list adapter, and the list button
     * uses it to rebuild the list.
     */
    private List<Service> currentMapList;
    private int currentScreen = 0;
    private Icon youIcon;
    /**
     * Created on first use in loadListToMap from the current map view and reused after that, like
     * youIcon.
     */
    private FlavourBaseWoofMapBox.MapIconGenerator mapIconGenerator;
    /**
     * Paging token from the last list or search reply; it is handed back to ServiceAdapter when
     * the list is rebuilt from the map.
     */
    private String listNext = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_for_your_dog, container, false);
        return view;
    }

    public ForYourDogFragment init(int option1) {
        return this;
    }

    @Override
    public void onLoaded() {
        // The argument true also attaches the category click listeners, which happens only here;
        // later calls pass false and the listeners set now stay in place.
        showMainButtons(true);
        initCategories();
        initSearchButton();
    }


    /**
     * Wires the search button to an unfiltered search in the current category and the search field
     * to a new query on every edit.
     */
    private void initSearchButton() {
        getView().findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoriesManager != null && categoriesManager.isInit()) {
                    final WoofDialogPB pb = WoofDialogPB.show(getView().getContext());
                    // A Handler created inside onClick is bound to the UI thread's looper, so
                    // posting through it runs the dismiss and the screen change on that thread,
                    // whatever thread the reply callback runs on.
                    final Handler handler = new Handler();
                    // An empty query string asks for the category's services near the last known
                    // location with no text filter.
                    new ServiceGetPagableInCategory(getView().getContext()).getSearchInCategory(categoriesManager.getCurrentCategory(), LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), "", new TAction2Params<List<Service>, String>() {
                        @Override
                        public void execute(final List<Service> services, final String next) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (pb != null) {
                                        pb.dismiss();
                                    }
                                    // Hides the buttons; when the first button's hide animation
                                    // ends, switchToList shows these services.
                                    hideAllButtons(services, next);
                                }
                            });
                        }
                    }, new TAction<String>() {
                        @Override
                        public void execute(String val) {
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
        ((EditText) getView().findViewById(R.id.search_edit_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends a new request; replies are not matched to the text that produced
                // them, so a late reply for older text can replace a newer one.
                final Handler handler = new Handler();
                final String textToSearch = s.toString();
                new ServiceGetPagableInCategory(getView().getContext()).getSearchInCategory(categoriesManager.getCurrentCategory(), LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), textToSearch, new TAction2Params<List<Service>, String>() {
                    @Override
                    public void execute(final List<Service> services, final String next) {
                        // The fragment may have been detached while the request ran; no view or
                        // activity means there is nothing to update.
                        if (getView() == null || getActivity() == null) {
                            return;
                        } else if (currentScreen == LIST) {
                            final ListView listView = (ListView) getView().findViewById(R.id.list_view);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A new adapter carries the query text and the next token, so
                                    // further pages stay tied to this search.
                                    listView.setAdapter(new ServiceAdapter(getActivity(), getView().getContext(), services, categoriesManager, LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), next, textToSearch));
                                }
                            });
                        } else if (currentScreen == MAP) {
                            // In map mode the token and the list are stored first, so that
                            // returning to the list with the list button rebuilds it from these
                            // results.
                            listNext = next;
                            currentMapList = services;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadListToMap(currentMapList);
                                }
                            });
                        }
                    }
                }, new TAction<String>() {
                    @Override
                    public void execute(String val) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                });
            }
        });
        // setOnClickListener keeps one listener per view, so this registration is the one in
        // effect on the search button after this method returns; its body matches the one above.
        getView().findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoriesManager != null && categoriesManager.isInit()) {
                    final WoofDialogPB pb = WoofDialogPB.show(getView().getContext());
                    final Handler handler = new Handler();
                    new ServiceGetPagableInCategory(getView().getContext()).getSearchInCategory(categoriesManager.getCurrentCategory(), LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), "", new TAction2Params<List<Service>, String>() {
                                @Override
                                public void execute(final List<Service> services, final String next) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (pb != null) {
                                                pb.dismiss();
                                            }
                                            hideAllButtons(services, next);
                                        }
                                    });
                                }
                            }
                            , new TAction<String>() {
                                @Override
                                public void execute(String val) {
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

    /**
     * Loads all service categories once; until the reply arrives categoriesManager is null and the
     * button, search and add handlers do nothing. The failure callback is empty, so on error it
     * stays null.
     */
    private void initCategories() {
        new ServiceCategoriesGetAll(getView().getContext()).get(new TAction<List<ServiceCategory>>() {
                                                                    @Override
                                                                    public void execute(List<ServiceCategory> val) {
                                                                        categoriesManager = new CategoriesManager(val);
                                                                    }
                                                                }

                , new TAction<String>() {
                    @Override
                    public void execute(String val) {
                    }
                });
    }


    /**
     * Shows the category buttons with a staggered entrance and turns the action bar button into an
     * add button that opens AddServiceActivity once categories are loaded.
     */
    private void showMainButtons(boolean withInit) {
        ImageButton btn = (ImageButton) getActivity().findViewById(R.id.action_bar_action_image_button);
        if (btn != null) {
            btn.setImageResource(R.drawable.btn_add_popup);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (categoriesManager != null && categoriesManager.isInit()) {
                        if (getActivity() != null) {
                            AddServiceActivity.start(getActivity(), categoriesManager);

                        }
                    }
                }
            });
        }

        // Start offsets rise in steps of 50 ms: pharmacies at 0, vets at 50, then 100 and so on up
        // to taxi at 50 + 500 = 550 ms; with 200 ms each, the last button settles at 750 ms.
        int baseOffset = 50;
        // The tag string is the key later passed to categoriesManager.getCategory when the button
        // is tapped.
        showAnimateSingleButton(getView().findViewById(R.id.btn_pharmecy), 0, "Pharmacies", withInit);
        showAnimateSingleButton(getView().findViewById(R.id.btn_vet), baseOffset, "Vets", withInit);
        showAnimateSingleButton(getView().findViewById(R.id.btn_shop), baseOffset + 50, "Shops", withInit);
        showAnimateSingleButton(getView().findViewById(R.id.btn_clubs), baseOffset + 100, "Clubs", withInit);
        showAnimateSingleButton(getView().findViewById(R.id.btn_fashion), baseOffset + 150, "Fashion", withInit);
        showAnimateSingleButton(getView().findViewById(R.id.btn_beauty), baseOffset + 200, "Beauty", withInit);
        showAnimateSingleButton(getView().findViewById(R.id.btn_training), baseOffset + 250, "Training", withInit);
        showAnimateSingleButton(getView().findViewById(R.id.btn_dogwalking), baseOffset + 300, "Dog Walking", withInit);
        showAnimateSingleButton(getView().findViewById(R.id.btn_hotel), baseOffset + 350, "Hotels", withInit);
        showAnimateSingleButton(getView().findViewById(R.id.btn_cemetary), baseOffset + 400, "Cemetery", withInit);
        showAnimateSingleButton(getView().findViewById(R.id.btn_dogshelter), baseOffset + 450, "Adoption Center", withInit);
        showAnimateSingleButton(getView().findViewById(R.id.btn_taxi), baseOffset + 500, "Taxi", withInit);


    }

    /**
     * Convenience overload with no action to run when the animation ends.
     */
    private void showAnimateSingleButton(View view, int offset, String tag, boolean withInit) {
        showAnimateSingleButton(view, offset, tag, withInit, null);
    }

    /**
     * Makes the view visible and plays a 200 ms scale-up from 70%, a rotation from -20 degrees to
     * 0 about its centre and a fade-in, delayed by offset ms. When withInit is true it also sets a
     * click listener that selects the category named by tag and loads its nearest services.
     */
    private void showAnimateSingleButton(final View view, int offset, final String tag, boolean withInit, final Action endAction) {
        final AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation ra = new RotateAnimation(-20, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation a = new AlphaAnimation(0.0f, 1.0f);
        animationSet.addAnimation(sa);
        animationSet.addAnimation(ra);
        animationSet.addAnimation(a);
        animationSet.setDuration(200);
        animationSet.setStartOffset(offset);
        // Visibility is set before the animation starts because hideAnimateSingleButton left the
        // view INVISIBLE.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animationSet);
        if (withInit) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (categoriesManager != null && categoriesManager.isInit()) {
                        final WoofDialogPB pb = WoofDialogPB.show(getView().getContext());
                        final Handler handler = new Handler();

                        // The category must be current before the request, because
                        // getFirstByDistance and the header update below both read
                        // getCurrentCategory().
                        categoriesManager.setCurrentCategory(categoriesManager.getCategory(tag));
                        new ServiceGetPagableInCategory(getView().getContext()).getFirstByDistance(categoriesManager.getCurrentCategory(), LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), new TAction2Params<List<Service>, String>() {
                            @Override
                            public void execute(final List<Service> services, final String next) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (categoriesManager.getCurrentCategory() != null) {
                                            // The header shows the selected category's display
                                            // string while its list or map is open.
                                            setTopHeaderText(categoriesManager.getString(categoriesManager.getCurrentCategory()));
                                        }
                                        if (pb != null) {
                                            pb.dismiss();
                                        }
                                        // Same path as the search button: hide the buttons, and
                                        // the first hide animation's end opens the list with these
                                        // services.
                                        hideAllButtons(services, next);
                                    }
                                });
                            }
                        }, new TAction<String>() {
                            @Override
                            public void execute(String val) {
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
        // At the end the view is set VISIBLE again and the animation cleared, so the view keeps
        // its final state instead of relying on the finished animation; endAction, if any, runs
        // last.
        animationSet.setAnimationListener(new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    if (view.getAnimation() != null) {
                        view.clearAnimation();
                    }
                    if (endAction != null) {
                        endAction.execute();
                    }
                }
            }
        }));
    }


    /**
     * Plays the hide animation on all twelve buttons at once; only the pharmacy button carries an
     * end action, which moves to the list with the fetched services and token.
     */
    private void hideAllButtons(final List<Service> initServices, final String next) {
        // The pharmacy button's animation end drives the switch to the list, so without it the
        // method stops before anything is hidden.
        if (getView().findViewById(R.id.btn_pharmecy) == null) {
            return;
        }
        hideAnimateSingleButton(getView().findViewById(R.id.btn_pharmecy), new Action() {
            @Override
            public void execute() {
                switchToList(true, initServices, next);
            }
        });
        hideAnimateSingleButton(getView().findViewById(R.id.btn_vet));
        hideAnimateSingleButton(getView().findViewById(R.id.btn_shop));
        hideAnimateSingleButton(getView().findViewById(R.id.btn_clubs));
        hideAnimateSingleButton(getView().findViewById(R.id.btn_fashion));
        hideAnimateSingleButton(getView().findViewById(R.id.btn_beauty));
        hideAnimateSingleButton(getView().findViewById(R.id.btn_training));
        hideAnimateSingleButton(getView().findViewById(R.id.btn_dogwalking));
        hideAnimateSingleButton(getView().findViewById(R.id.btn_hotel));
        hideAnimateSingleButton(getView().findViewById(R.id.btn_cemetary));
        hideAnimateSingleButton(getView().findViewById(R.id.btn_dogshelter));
        hideAnimateSingleButton(getView().findViewById(R.id.btn_taxi));
    }

    /**
     * Convenience overload with no end action.
     */
    private void hideAnimateSingleButton(View view) {
        hideAnimateSingleButton(view, null);
    }

    /**
     * Shrinks the view to nothing about its centre with an accelerating scale and fades it out
     * over 200 ms, then leaves it INVISIBLE so the layout keeps its space for the next show
     * animation.
     */
    private void hideAnimateSingleButton(final View view, final Action endAction) {
        final AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setInterpolator(new AccelerateInterpolator());
        Animation a = new AlphaAnimation(1.0f, 0.0f);
        animationSet.addAnimation(sa);
        animationSet.addAnimation(a);
        animationSet.setDuration(200);
        view.startAnimation(animationSet);
        // The listener is attached after startAnimation; it is set on the same set object before
        // any frame is drawn, so the end event still reaches it.
        animationSet.setAnimationListener(new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                    if (view.getAnimation() != null) {
                        view.clearAnimation();
                    }
                    if (endAction != null) {
                        endAction.execute();
                    }
                }
            }
        }));
    }

    @Override
    public boolean onBackPressed() {
        // On the list or map, back returns to the buttons and the event is consumed; on the
        // buttons it returns false and is left to the caller.
        if (currentScreen != MAIN_BUTTONS) {
            switchToButtons();
            return true;
        }

        return false;
    }

    /**
     * Returns to the button grid from either list or map: clears the selected category and the
     * search text, hides the search field and shows the search button again. The list slides away
     * first; the map is simply hidden.
     */
    private void switchToButtons() {
        if (currentScreen == LIST) {
            currentScreen = MAIN_BUTTONS;
            // A null current category is what makes switchToList open the keyboard the next time
            // the list is reached through the search button.
            categoriesManager.setCurrentCategory(null);
            ((EditText) getView().findViewById(R.id.search_edit_text)).setText("");
            getView().findViewById(R.id.search_edit_text).setVisibility(View.INVISIBLE);

            getView().findViewById(R.id.search_button).setVisibility(View.VISIBLE);


            final ListView listView = ((ListView) getView().findViewById(R.id.list_view));
            listView.setVisibility(View.VISIBLE);

            Point p = WindowUtils.getScreenSize(getView().getContext());

            // Animates the list's y from the bottom of the search field down to the screen height,
            // the reverse of the slide in switchToList.
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(listView, "y", new float[]{getView().findViewById(R.id.search_edit_text).getBottom(), p.y});

            oa1.setDuration(400);
            oa1.setInterpolator(new DecelerateInterpolator());
            oa1.start();
            oa1.addListener(new AnimationEndPerformer(new Action() {
                @Override
                public void execute() {
                    if (listView != null) {
                        listView.setVisibility(View.GONE);

                        if (listView.getAnimation() != null) {
                            listView.clearAnimation();
                        }
                    }
                    // The buttons come back only after the list has left the screen; false keeps
                    // the click listeners set at first load.
                    showMainButtons(false);
                }
            }));
        } else if (currentScreen == MAP) {
            // The map needs no exit animation; its frame is hidden and the buttons are shown at
            // once.
            currentScreen = MAIN_BUTTONS;
            categoriesManager.setCurrentCategory(null);
            ((EditText) getView().findViewById(R.id.search_edit_text)).setText("");
            getView().findViewById(R.id.search_edit_text).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.search_button).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.map_frame).setVisibility(View.GONE);
            showMainButtons(false);

        }

        // Resets the title to a fixed text once the category no longer applies.
        setTopHeaderText("услуги");
    }

    /**
     * Shows the list screen: the search field replaces the search button, the list slides up from
     * the bottom of the screen, and the action bar button becomes the map toggle. With withInit
     * the list gets a new adapter with initServices and next and no query text; otherwise the
     * adapter already set is kept.
     */
    public void switchToList(boolean withInit, final List<Service> initServices, final String next) {
        // Called from animation-end callbacks, which can run after the fragment has been detached.
        if (getView() == null || getActivity() == null) {
            return;
        }
        getView().findViewById(R.id.search_edit_text).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.search_button).setVisibility(View.GONE);
        currentScreen = LIST;

        final ListView listView = ((ListView) getView().findViewById(R.id.list_view));
        listView.setVisibility(View.VISIBLE);
        if (withInit) {

            ((ListView) getView().findViewById(R.id.list_view)).setAdapter(new ServiceAdapter(getActivity(), getView().getContext(), initServices, categoriesManager, LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), next, null));
        }
        Point p = WindowUtils.getScreenSize(getView().getContext());

        // The y animation runs from the screen height to the bottom edge of the search field, so
        // the list ends directly under it; for example, on a 1920 px tall screen with the field
        // ending at 200 px, y goes from 1920 to 200 over 400 ms.
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(listView, "y", new float[]{p.y, getView().findViewById(R.id.search_edit_text).getBottom()});

        oa1.setDuration(400);
        oa1.setInterpolator(new DecelerateInterpolator());
        oa1.start();
        oa1.addListener(new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);

                    if (listView.getAnimation() != null) {
                        listView.clearAnimation();
                    }

                    // With no category chosen the list came from the search button, so the
                    // keyboard is opened for typing a query.
                    if (categoriesManager.getCurrentCategory() == null) {
                        openKeyboard();
                    }
                }
            }
        }));
        ImageButton btn = (ImageButton) getActivity().findViewById(R.id.action_bar_action_image_button);
        if (btn != null) {
            btn.setImageResource(R.drawable.btn_map);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchToMap();
                }
            });
        }
    }

    /**
     * Shows the map frame, hides the list, and plots the services held by the list's adapter,
     * keeping its paging token in listNext. The action bar button becomes a list toggle that
     * rebuilds the list from currentMapList and listNext.
     */
    private void switchToMap() {
        currentScreen = MAP;
        ImageButton btn = (ImageButton) getActivity().findViewById(R.id.action_bar_action_image_button);
        if (btn != null) {
            btn.setImageResource(R.drawable.btn_list);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().findViewById(R.id.map_frame).setVisibility(View.GONE);
                    switchToList(true, currentMapList, listNext);
                }
            });
        }
        getActivity().findViewById(R.id.map_frame).setVisibility(View.VISIBLE);
        ListView listView = (ListView) getActivity().findViewById(R.id.list_view);
        if (listView != null) {
            listView.setVisibility(View.GONE);

            // Cleared here so that the map and the list button use only what loadListToMap stores
            // from the adapter below.
            currentMapList = null;
            if (listView.getAdapter() != null && listView.getAdapter() instanceof ServiceAdapter) {
                listNext = ((ServiceAdapter) listView.getAdapter()).getNextString();
                loadListToMap(((ServiceAdapter) listView.getAdapter()).getServices());
            }
        }

    }

    /**
     * Forces the soft keyboard up for the search field's window and moves focus to the field; it
     * does nothing when the fragment has no view.
     */
    private void openKeyboard() {
        if (getView() != null && getView().getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(getView().findViewById(R.id.search_edit_text).getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            ((EditText) getView().findViewById(R.id.search_edit_text).findViewById(R.id.search_edit_text)).requestFocus();
        }
    }

    /**
     * On return to the list, the adapter is told to refresh its rows so they show current data;
     * other screens are left as they are.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentScreen == LIST && getView() != null) {
            ListView listView = ((ListView) getView().findViewById(R.id.list_view));
            if (listView.getAdapter() != null && listView.getAdapter() instanceof ServiceAdapter) {
                ((ServiceAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Redraws the map from the given services: removes all markers, centres on the user's
     * location, adds a marker for the user and then at most MAX_MAP_ICONS service markers. A null
     * list leaves the map empty and centred.
     */
    private void loadListToMap(List<Service> servicesForMap) {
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
                mapView.addMarker(youMarker, UserManager.getInstance().getCurrentUser());
                // i counts only services that have a location, so services without one take no
                // slot; for example, with 50 services of which 40 have a location, 30 markers are
                // placed plus the user's own, 31 in total.
                int i = 0;
                for (final Service service : currentMapList) {

                    if (service.hasLocation()) {

                        Marker serviceMarker = new Marker(mapView, service.getLatLng(), true);
                        // The offset for the marker's name is -35 when MapView.getDensity()
                        // returns exactly 320 and -45 for every other value.
                        serviceMarker.setTextYOffset(MapView.getDensity() == 320 ? -35 : -45);
                        // An anchor y of 2 places the marker image above its map point by twice
                        // its height, not centred on it.
                        serviceMarker.setAnchor(new PointF(0.5f, 2f));
                        serviceMarker.setIcon(mapIconGenerator.getBusiness(service));
                        serviceMarker.setTextToDraw(service.getName());
                        serviceMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                            @Override
                            public void onClicked(Marker marker) {

                                RLog.d("MARKERLCICK", marker.getOriginalLatLng().getLatitude() + "," + marker.getOriginalLatLng().getLongitude());
                                // The service activity is opened from inside popMarkerAndExecute,
                                // and only if the fragment still has an activity when the runnable
                                // runs.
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
                        mapView.addMarker(serviceMarker, service);
                        i++;
                        if (i >= MAX_MAP_ICONS) {
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * Sets the activity title only when the host is a NavigationBarActivity; in any other host, or
     * with no activity, the call does nothing.
     */
    public void setTopHeaderText(String text) {
        if (getActivity() != null && getActivity() instanceof NavigationBarActivity) {
            ((NavigationBarActivity) getActivity()).setTitle(text);
        }
    }
}
