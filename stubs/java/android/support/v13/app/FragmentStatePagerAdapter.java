// Stand-in for android.support.v13.app.FragmentStatePagerAdapter (support-v13 is not served): pages are
// android.app.Fragments added to the pager; a page that leaves is removed with its state saved, and gets
// that state back when it returns. saveState/restoreState carry the states and live pages across restarts.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private final ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    private static <T> void grow(ArrayList<T> list, int position) {
        while (list.size() <= position)
            list.add(null);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        grow(fragments, position);
        if (fragments.get(position) != null)
            return fragments.get(position);
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        // The support library calls setMenuVisibility(false) and setUserVisibleHint(false) on each
        // new page, and switches them on for the current page in setPrimaryItem. This stub does
        // neither and has no setPrimaryItem.
        Fragment fragment = getItem(position);
        grow(savedStates, position);
        if (savedStates.get(position) != null && !fragment.isAdded())
            fragment.setInitialSavedState(savedStates.get(position));
        fragments.set(position, fragment);
        transaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        grow(savedStates, position);
        grow(fragments, position);
        savedStates.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        fragments.set(position, null);
        transaction.remove(fragment);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // The support library returns null when it holds no states and no pages. This stub always
        // returns a Bundle, even an empty one.
        Bundle state = new Bundle();
        state.putParcelableArray("states", savedStates.toArray(new Fragment.SavedState[0]));
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) != null && fragments.get(i).isAdded())
                fragmentManager.putFragment(state, "f" + i, fragments.get(i));
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null)
            return;
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        savedStates.clear();
        fragments.clear();
        Parcelable[] states = bundle.getParcelableArray("states");
        if (states != null) {
            for (Parcelable s : states)
                savedStates.add((Fragment.SavedState) s);
        }
        for (String key : bundle.keySet()) {
            if (key.startsWith("f")) {
                int position = Integer.parseInt(key.substring(1));
                grow(fragments, position);
                fragments.set(position, fragmentManager.getFragment(bundle, key));
            }
        }
    }
}
