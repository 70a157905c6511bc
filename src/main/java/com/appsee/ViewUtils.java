package com.appsee;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jcodec.Rational;
import org.jcodec.ScalingMatrix;

class ViewUtils {
	private static List<Class<?>> clickableClasses;
	private static List<Class<?>> scrollableClasses;
	private static List<Class<?>> tappableClasses;
	private static HashMap<ViewClassGroup, List<Class<?>>> classesByGroup;
	private static int defaultWindowType = 10000;

	static {
		try {
			clickableClasses = new ArrayList<Class<?>>();
			scrollableClasses = new ArrayList<Class<?>>();
			tappableClasses = new ArrayList<Class<?>>();
			classesByGroup = new HashMap<ViewClassGroup, List<Class<?>>>();
			
			scrollableClasses.add(AbsListView.class);
			scrollableClasses.add(ScrollView.class);

			clickableClasses.add(AbsListView.class);
			clickableClasses.add(SeekBar.class);
			clickableClasses.add(Button.class);
			clickableClasses.add(ImageButton.class);
			clickableClasses.add(EditText.class);
			clickableClasses.add(TabWidget.class);
			
			buildClassGroups();
			
			clickableClasses.addAll(classesByGroup.get(ViewClassGroup.BUTTON_TAPPABLE));
			clickableClasses.addAll(classesByGroup.get(ViewClassGroup.BUTTON));
			clickableClasses.addAll(classesByGroup.get(ViewClassGroup.CLICKABLE_CONTAINER));
			clickableClasses.addAll(classesByGroup.get(ViewClassGroup.TAPPABLE_PRIMARY));
			clickableClasses.addAll(classesByGroup.get(ViewClassGroup.TAPPABLE_SINGLE));
			clickableClasses.addAll(classesByGroup.get(ViewClassGroup.TAPPABLE_SECONDARY));
			clickableClasses.addAll(classesByGroup.get(ViewClassGroup.TAPPABLE_SINGLE_SECONDARY));

			tappableClasses.add(Button.class);
			tappableClasses.add(ImageButton.class);
			tappableClasses.addAll(classesByGroup.get(ViewClassGroup.BUTTON_TAPPABLE));
			tappableClasses.addAll(classesByGroup.get(ViewClassGroup.TAPPABLE_SINGLE));
			tappableClasses.addAll(classesByGroup.get(ViewClassGroup.TAPPABLE_SECONDARY));
			tappableClasses.addAll(classesByGroup.get(ViewClassGroup.TAPPABLE_PRIMARY));
			tappableClasses.addAll(classesByGroup.get(ViewClassGroup.TAPPABLE_SINGLE_SECONDARY));
		} 
		catch (Exception e) {
			Logger.logError(e, ScalingMatrix.I(""));
		}
	}

	private static void buildClassGroups() {
		HashMap<ViewClassGroup, String[]> groupings = new HashMap<ViewClassGroup, String[]>();
			
		groupings.put(ViewClassGroup.TAPPABLE_PRIMARY, new String[] {
			Rational.I(""),
			ScalingMatrix.I("")
		});
		groupings.put(ViewClassGroup.TAPPABLE_SECONDARY, new String[] {
			Rational.I(""),
			ScalingMatrix.I("")
		});
		groupings.put(ViewClassGroup.TAPPABLE_SINGLE, new String[] {
			Rational.I("")
		});
		groupings.put(ViewClassGroup.CLICKABLE_CONTAINER, new String[] {
			ScalingMatrix.I("")
		});
		groupings.put(ViewClassGroup.BUTTON_TAPPABLE, new String[] {
			Rational.I(""),
			ScalingMatrix.I("")
		});
		groupings.put(ViewClassGroup.BUTTON, new String[] {
			Rational.I(""),
			ScalingMatrix.I("")
		});
		groupings.put(ViewClassGroup.CONTAINER, new String[] {
			Rational.I(""),
			ScalingMatrix.I("")
		});
		groupings.put(ViewClassGroup.TAPPABLE_SINGLE_SECONDARY, new String[] {
			Rational.I("")
		});
		
		for (ViewClassGroup group : groupings.keySet()) {
			if (classesByGroup.containsKey(group)){
				continue;
			}
			
			List<Class<?>> classes = new ArrayList<Class<?>>();
			
			String [] toLoad = groupings.get(group);
			
			for (String className : toLoad){
				Class<?> clazz = loadClassOrFallback(className);

				if(clazz == null || clazz == InvalidClass.class)
					continue;

				classes.add(clazz);
			}
			
			classesByGroup.put(group, classes);
		}
	}

	/**
	 * Returns the current scroll offset of this list view, or -1 if it could not be read.
	 *
	 * @param absListView The collection view to get the scroll offset of.
	 * @param yPosition The Y coordinate we are interested in the offset at.
	 */
	public static int getListScrollOffset(AbsListView absListView, int yPosition) {
		int verticalScrollOffset = -1;

		try {
			Rect windowBounds = ViewUtils.getWindowBounds(absListView);
			int yPositionWindow = yPosition - windowBounds.top;

			verticalScrollOffset = (Integer) ReflectionUtils.invokeWithArgs(absListView, Rational.I(""), 1,
					new Object[] { yPositionWindow });
		}
		catch (Exception e) {
			verticalScrollOffset = -1;
			Logger.logError(e, new StringBuilder().insert(0,
					ScalingMatrix.I("")).append(absListView.getClass().getName()).toString());
		}

		return verticalScrollOffset;
	}

	private static Class<?> loadClassOrFallback(String name) {
		Class<?> clazz;
		try {
			clazz = Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			clazz = InvalidClass.class;
		}
		return clazz;
	}

	public static boolean isInGroup(ViewClassGroup group, View view) {
		for(Class<?> clazz : classesByGroup.get(group)) {
			if (clazz.isInstance(view))
				return true;
		}
		
		return false;
	}

	public static boolean isButtonLike(View element) {
		return element != null &&
				(isInGroup(ViewClassGroup.BUTTON_TAPPABLE, element)
				|| isInGroup(ViewClassGroup.BUTTON, element));
	}

	public static MenuItem getMenuItem(View menuView) throws Exception {
		if (menuView != null) {
			return (MenuItem) ReflectionUtils.invokeMethod(menuView, ScalingMatrix.I(""), null, new Object[0]);
		}

		return null;
	}

	public static View findScrollableAncestor(View from) {
		return findAncestorOfTypes(from, scrollableClasses, null);
	}

	public static View findClickableAncestor(View from) {
		if (from == null)
			return null;

		return findNearestAncestor(from, clickableClasses);
	}

	/**
	 * Finds the view at a specific position on the screen
	 * 
	 * @param root
	 *            The parent view, most likely the window
	 */
	private static View findViewAt(View root, int x, int y) {
		View view = null;
		
		// Outside the background, first find the innermost enabled and clickable view that was hit,
		// then the innermost view of any kind inside it
		if (!RemoteSettings.getInstance().getInBackground()) {
			view = ViewUtils.findViewAtPoint(root, x, y, false);
			if (view != null) {
				view = ViewUtils.findViewAtPoint(view, x, y, true);
			}
			else {
				view = ViewUtils.findViewAtPoint(root, x, y, true);
			}
		}
		else {
			view = ViewUtils.findViewAtPoint(root, x, y, true);
		}
		
		return view;
	}

	/**
	 * Finds the view in a view tree that was hit by an event
	 * 
	 * @param event The event to check
	 * @param root The parent view, most likely the content view of the window. This is used as a hint for where to look
	 */
	public static View findViewAtEvent(MotionEvent event, View root) {
		// Coordinates are kept as 16-bit values
		short eventX = (short) (int) event.getX(event.getActionIndex());
		short eventY = (short) (int) event.getY(event.getActionIndex());
		
		Rect rootWindowBounds = ViewUtils.getScreenBounds(root);
		
		eventX += rootWindowBounds.left;
		eventY += rootWindowBounds.top;
		
		return findViewAt(root, eventX, eventY);
	}
	
	private static boolean isDescendantOf(View descendant, View possibleAncestor) {
		boolean traverse = descendant != null;
		View v = descendant;
		boolean isDescendant = false;

		do {
			if (traverse) {
				if (v.equals(possibleAncestor)) {
					isDescendant = true;
					break;
				}

				traverse = false;
				ViewParent parent = v.getParent();
				if (parent != null && parent instanceof View) {
					v = (View) parent;
					traverse = true;
				}
			}
		} while (traverse);

		return isDescendant;
	}

	private static View findAncestorOfTypes(View from, List<Class<?>> types, View current) {
		View v = from;
		if (v == null)
			return current;

		// See if this view is of the type we're looking for
		for (Class<?> clazz : types) {
			if (clazz.isAssignableFrom(from.getClass())) {
				current = from;
			}
		}
		
		// Check the parent in turn
		ViewParent parent = v.getParent();
		if (parent != null && parent instanceof View && v != null) {
			current = findAncestorOfTypes((View) parent, types, current);
		}

		return current;
	}

	/**
	 * Traverses all the children of a view to see if a hit occurred
	 * 
	 * @param includeUnclickable Whether a hit view may be disabled or not clickable
	 */
	private static View findViewAtPoint(View fromView, int x, int y, boolean includeUnclickable) {
		// NOTE: We ignore views that are hidden (shown == false)
		Rect r = ViewUtils.getScreenBounds(fromView);
		if (fromView == null || !fromView.isShown() || !containsPoint(r, x, y))
			return null;

		if (fromView instanceof ViewGroup) {
			ViewGroup fromViewAsGroup = (ViewGroup) fromView;
			final int count = fromViewAsGroup.getChildCount();
			for (int i = count - 1; i >= 0; i--) {
				final View child = fromViewAsGroup.getChildAt(i);
				View hit = findViewAtPoint(child, x, y, includeUnclickable);
				if (hit != null) {
					return hit;
				}
			}
		}

		if (includeUnclickable || (fromView.isEnabled() && fromView.isClickable())) {
			return fromView;
		}

		return null;
	}

	public static boolean hasClassNamed(View fromView, String className) {
		if (fromView == null)
			return false;

		if (fromView.getClass().getName().equalsIgnoreCase(className))
			return true;

		if (!(fromView instanceof ViewGroup))
			return false;

		for (int i = 0; i < ((ViewGroup) fromView).getChildCount(); i++) {
			if (ViewUtils.hasClassNamed(((ViewGroup) fromView).getChildAt(i), className))
				return true;
		}

		return false;
	}

	public static View findAncestorOfType(View from, Class<?> type) {
		if (from == null)
			return null;
		
		List<Class<?>> list = new ArrayList<Class<?>>(1);
		list.add(type);
		
		return ViewUtils.findNearestAncestor(from, list);
	}
	
	private static View findNearestAncestor(View from, List<Class<?>> types) {
		if (from == null)
			return null;

		for (Class<?> type : types) {
			if (type.isAssignableFrom(from.getClass())) {
				return from;
			}
		}
		
		View current = from;
		ViewParent parent = current.getParent();
		
		if (parent != null && parent instanceof View && current != null) {
			current = findNearestAncestor((View) parent, types);
		}
		else {
			current = null;
		}

		return current;
	}

	/**
	 * Recursively describes a view for logging purposes. Each view gets a single line.
	 * 
	 * @param v The view to describe
	 * @param padding Padding characters to prepend to the line
	 * @param isLogging Whether or not to print the line to the log as it's created
	 * @return A multi-line string representing the view
	 */
	private static String describeViewTree(View v, String padding, boolean isLogging) {
		String str = "";

		if (v == null)
			return str;

		str = padding + describeView(v);
		
		if (isLogging)
			Log.d("", str);
		
		str += Rational.I("");

		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				str += describeViewTree(group.getChildAt(i), padding + ScalingMatrix.I(""),
						isLogging);
			}
		}

		return str;
	}

	/**
	 * Logs a view and the hierarchy of its children, to both logcat and the session file.
	 * 
	 * @param v View to log
	 * @param toFile Whether this tree should be logged to the file - if false, will only go to logcat
	 * @param toLogcat Whether to print the tree to logcat as it's being built
	 */
	public static void logViewTree(View v, boolean toFile, boolean toLogcat) {
		String str = ViewUtils.describeViewTree(v, "", toLogcat);

		if (toFile)
			FileStore.appendSessionLog(str);
	}

	public static View findClickableParent(View from) {
		if (from != null && from.isShown() && from.isEnabled() && from.isClickable()) {
			return from;
		}

		// Check the parent in turn
		if (from != null) {
			ViewParent parent = from.getParent();
			if (parent != null && parent instanceof View && from != null) {
				return findClickableParent((View) parent);
			}
		}

		return null;
	}

	// For rotating to devices
	public static Point rotatePoint(Point originalPoint) {
		Property currentOrientation = Clock.getOrientation();
		Fraction deviceResolution = Clock.getResolution();

		if (currentOrientation == Property.PORTRAIT) {
			return originalPoint;
		}
		else if (currentOrientation == Property.REVERSE_PORTRAIT) {
			return new Point(deviceResolution.numerator - originalPoint.x,
				deviceResolution.denominator - originalPoint.y);
		}
		else if (currentOrientation == Property.LANDSCAPE) {
			return new Point(deviceResolution.numerator - originalPoint.y, originalPoint.x);
		}
		else if (currentOrientation == Property.REVERSE_LANDSCAPE) {
			return new Point(originalPoint.y, deviceResolution.denominator - originalPoint.x);
		}

		return originalPoint;
	}
	
	private static <T> List<T> collectViewsOfTypes(View from, List<Class<?>> types, List<T> foundViews) {
		View view = from;

		if (view == null)
			return foundViews;
		
		// If this view is of the type we're looking for, add it to the list of found views to eventually return
		for (Class<?> clazz : types) {
			if (clazz.isAssignableFrom(from.getClass()) && !foundViews.contains(view)) {
				foundViews.add((T)view);
			}
		}

		// If the view is a group then check its children, too
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;

			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				foundViews = (List<T>) collectViewsOfTypes(child, types, foundViews);
			}
		}

		return foundViews;
	}
	
	public static <T extends View> List<T> findAllViewsOfTypes(View root, List<Class<?>> types) {
		List<T> views = new ArrayList<T>();
		return collectViewsOfTypes(root, types, views);
	}

	public static int countVisibleViewsOfType(View fromView, Class<?> type) {
		int count = 0;
		
		List<View> views = ViewUtils.findViewsOfType(fromView, type);
		if (views == null || views.isEmpty())
			return count;

		// Find count of the views in the list that are visible
		for (View v : views) {
			if (v.isShown()) {
				count++;
			}
		}

		return count;
	}

	public static Rect getWindowBounds(View v) {
		Rect r = new Rect();
		int[] location = new int[2];

		if (v != null) {
			v.getGlobalVisibleRect(r);
			v.getLocationInWindow(location);
			r = new Rect(location[0], location[1], location[0] + r.width(), location[1] + r.height());
		}

		return r;
	}

	private static boolean containsPoint(Rect rect, int x, int y) {
		return rect.left < rect.right && rect.top < rect.bottom
				&& rect.left <= x && x <= rect.right
				&& rect.top <= y && y <= rect.bottom;
	}

	public static String rectToString(Rect rect) {
		return String.format(Rational.I(""), rect.left, rect.top, rect.right, rect.bottom);
	}

	public static Rect rotateRect(Rect rectToRotate) {
		if (rectToRotate == null || rectToRotate.width() < 1 || rectToRotate.height() < 1)
			return null;

		Property currentOrientation = Clock.getOrientation();
		Fraction deviceResolution = Clock.getResolution();

		if (currentOrientation == Property.PORTRAIT) {
			return rectToRotate;
		}
		else if (currentOrientation == Property.REVERSE_PORTRAIT) {
			return new Rect(deviceResolution.numerator - rectToRotate.right, deviceResolution.denominator - rectToRotate.bottom,
					deviceResolution.numerator - rectToRotate.left, deviceResolution.denominator - rectToRotate.top);
		}
		else if (currentOrientation == Property.LANDSCAPE) {
			return new Rect(deviceResolution.numerator - rectToRotate.bottom, rectToRotate.left, deviceResolution.numerator
					- rectToRotate.top, rectToRotate.right);
		}
		else if (currentOrientation == Property.REVERSE_LANDSCAPE) {
			return new Rect(rectToRotate.top, deviceResolution.denominator - rectToRotate.right, rectToRotate.bottom,
					deviceResolution.denominator - rectToRotate.left);
		}
		return rectToRotate;
	}

	public static Rect getScreenBounds(View v) {
		Rect r = new Rect();
		int[] location = new int[2];

		if (v != null) {
			v.getGlobalVisibleRect(r);
			v.getLocationOnScreen(location);
			r = new Rect(location[0], location[1], location[0] + r.width(), location[1] + r.height());
		}

		return r;
	}

	public static <T extends View> T firstVisibleView(List<T> views) {
		T returnValue = null;

		if (views == null || views.isEmpty())
			return returnValue;

		for (T v : views) {
			if (v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) {
				returnValue = v;
				break;
			}
		}

		return returnValue;
	}

	public static String describeView(View view) {
		if (view == null)
			return "";

		String descriptor = null;

		try {
			String textValue = null;

			// If a text view then take the text property as well
			if (view instanceof TextView) {
				textValue = Rational.I("") + ((TextView) view).getText().toString() + ScalingMatrix.I("");

				textValue = textValue.replace(Rational.I(""), ScalingMatrix.I(""));
				textValue = textValue.replace(Rational.I(""), ScalingMatrix.I(""));
			}

			// Add the view class, ID, screen dimensions, visibility, etc.
			descriptor = view.getClass().getName()
					+ Rational.I("") + view.getId() + ScalingMatrix.I("")
					+ ViewUtils.rectToString(ViewUtils.getScreenBounds(view))
					+ Rational.I("") + view.isShown() + ScalingMatrix.I("")
					+ view.isClickable() + Rational.I("") + view.isEnabled()
					+ (textValue == null ? "" : ScalingMatrix.I("") + textValue);
		}
		catch (Exception e) {
			// Ignore failures while describing the view
		}

		return descriptor;
	}

	public static boolean isListAtBottom(AbsListView listView) {
		if (listView == null || listView.getCount() == 0 || listView.getChildCount() == 0)
			return true;

		boolean isLastItem = listView.getLastVisiblePosition() == listView.getCount() - 1;
		boolean isAtBottom = isLastItem
				&& listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();

		return isAtBottom;
	}

	public static <T extends View> List<T> findViewsOfType(View root, Class<?> type) {
		List<Class<?>> list = new ArrayList<Class<?>>(1);
		list.add(type);
		List<T> views = new ArrayList<T>();

		return collectViewsOfTypes(root, list, views);
	}

	public static boolean isListAtTop(AbsListView listView) {
		if (listView == null || listView.getCount() == 0 || listView.getChildCount() == 0)
			return true;

		boolean isFirstItem = listView.getFirstVisiblePosition() == 0;
		boolean isAtTop = isFirstItem && listView.getChildAt(0).getTop() >= listView.getPaddingTop();

		return isAtTop;
	}

	public static boolean canListScroll(AbsListView listView) {
		boolean isAtTop = isListAtTop(listView);
		boolean isAtBottom = isListAtBottom(listView);

		if (isAtTop && isAtBottom)
			return false;

		return true;
	}

	/**
	 * Returns the index of the view's class among the distinct classes of the parent's children.
	 * 
	 * @param parent
	 *            Parent whose children are examined
	 * @param view
	 *            View whose class is looked up
	 * @return Index of the view's class, 0 if the children have only one class, or -1 if the view is null or
	 *         the parent has no children
	 */
	public static int indexOfChildType(ViewGroup parent, View view) {
		List<Class<?>> childClasses = getChildClasses(parent);

		if (view == null || childClasses.isEmpty())
			return -1;

		if (childClasses.size() > 1) {
			return childClasses.indexOf(view.getClass());
		}
		else { // Only one child class
			return 0;
		}
	}

	private static List<Class<?>> getChildClasses(ViewGroup parent) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		if (parent == null)
			return classes;

		for (int i = 0; i < parent.getChildCount(); i++) {
			View nextChild = parent.getChildAt(i);

			if (!classes.contains(nextChild.getClass())) {
				classes.add(nextChild.getClass());
			}
		}

		return classes;
	}

	private static View findListAncestor(View view) {
		if (view == null)
			return null;
		
		View viewOut = null;
		ViewParent parent = view.getParent();
		viewOut = view;
		
		while (parent != null && !AbsListView.class.isAssignableFrom(parent.getClass())) {
			if (parent instanceof View) {
				viewOut = (View)parent;
			}
			else {
				viewOut = null;
				break;
			}
			parent = parent.getParent();
		}
		if (parent == null || !AbsListView.class.isAssignableFrom(parent.getClass())) {
			viewOut = null;
		}

		return viewOut;
	}

	/**
	 * Returns a string with the rank of a hit target among the views of the given types in its root view.
	 * When strict, the rank within the enclosing list item, or within each enclosing container, is appended.
	 */
	public static String describeHitTarget(View hitTarget, boolean strict, List<Class<?>> additionalTypes) {
		String details = "";

		if (!strict) {
			// Just grab the index of the hit in relation to the root view
			details += findRankAmong(hitTarget, hitTarget.getRootView(), additionalTypes);
		}
		else {
			// Steps for verification:
			// 1.) Try to find a collection view (ListView/GridView) of which the view is a descendant
			//		a. If one is found, find this item's rank among only the collection view's children
			// 2.) Otherwise, for each container type the view has an ancestor of, rank the view among
			//      that ancestor's views.

			List<Class<?>> containerTypes = new ArrayList<Class<?>>(2);
			containerTypes.addAll(classesByGroup.get(ViewClassGroup.CONTAINER));
			containerTypes.addAll(classesByGroup.get(ViewClassGroup.CLICKABLE_CONTAINER));
			containerTypes.addAll(scrollableClasses);

			List<Class<?>> typesToInclude = new ArrayList<Class<?>>(additionalTypes);
			typesToInclude.addAll(containerTypes);

			int rank = findRankAmong(hitTarget, hitTarget.getRootView(), typesToInclude);

			details += rank;

			AbsListView firstCollectionParent = (AbsListView)findAncestorOfType(hitTarget, AbsListView.class);
			if (firstCollectionParent != null) {
				AppseeLog.log(Rational.I(""), 1);
				View parentChild = findChildContaining(firstCollectionParent, hitTarget);
				if (parentChild != null) {
					rank = findRankAmong(hitTarget, parentChild, additionalTypes);
					details += ScalingMatrix.I("") + rank;
				}
			}
			else {
				int ancestorRank = -1;
				for (Class<?> clazz : containerTypes) {
					View ancestor = findAncestorOfType(hitTarget, clazz);

					if (ancestor != null) {
						AppseeLog.log(Rational.I("") + clazz.getName(), 1);

						ancestorRank = findRankAmong(hitTarget, ancestor, additionalTypes);
						details += ScalingMatrix.I("") + ancestorRank;
					}
				}
			}
		}

		return details;
	}
	
	public static List<Class<?>> distinctClasses(Class<?>... classes) {
		List<Class<?>> distinctClasses = new ArrayList<Class<?>>(classes.length);

		for (Class<?> c : classes) {
			if (!distinctClasses.contains(c)) {
				distinctClasses.add(c);
			}
		}
		
		return distinctClasses;
	}

	public static boolean isDrawableVisible(Drawable d) {
		return (d != null && d.isVisible() && d.getBounds().width() > 0 && d.getBounds().height() > 0);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable == null)
			return null;

		if (!(drawable instanceof BitmapDrawable)) {
			drawable = drawable.getCurrent();
		}
		if (drawable == null)
			return null;

		Rect bounds = drawable.getBounds();
		boolean hasBounds = bounds.width() > 0 && bounds.height() > 0;
		
		if (!(drawable instanceof BitmapDrawable) && hasBounds) {
			int width = bounds.width();
			int height = bounds.height();

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			if (width != bounds.width() || height != bounds.height()) {
				canvas.scale((float) width / bounds.width(), (float) height / bounds.height());
			}

			drawable.draw(canvas);
		}
		else if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}

		return bitmap;
	}

	public static List<Class<?>> getTappableClasses() {
		return Collections.unmodifiableList(tappableClasses);
	}

	public static ImageView findImageView(View from) throws Exception {
		List<ImageView> list = ViewUtils.findViewsOfType(from, ImageView.class);

		if (!list.isEmpty()) {
			for (ImageView iv : list) {
				if (iv.isShown() && iv.getWidth() > 0 && iv.getHeight() > 0) {
					return iv;
				}
			}
		}

		return null;
	}
	
	private static int findRankAmong(View view, View parent, List<Class<?>> types) {
		int rank = -1;

		List<View> children = findAllViewsOfTypes(parent, types);
		
		Collections.sort(children, new ViewPositionComparator());
		
		for(View child : children){
			if(child == view || isDescendantOf(view, child))
			{
				rank = children.indexOf(child) +1;
				break;
			}
		}

		return rank;
	}

	public static String findFirstVisibleText(View context){
		List<TextView> textViews = findViewsOfType(context, TextView.class);
		
		if(! textViews.isEmpty()){
			for(TextView tv : textViews){
				if(!StringUtils.isBlank(tv.getText()) &&
					tv.isShown() && tv.getWidth() > 0 && tv.getHeight() > 0){
					return tv.getText().toString();
				}
			}
		}

		return null;
	}

	/**
	 * Finds the index of the supplied view among its siblings
	 * 
	 * @param view The view whose index is to be returned
	 * @return The index, or -1 if the view wasn't a child of the parent
	 */
	public static int indexOfChild(ViewGroup parent, View view) {
		if (parent == null || view == null) {
			return -1;
		}
		
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) == view) {
				return i;
			}
		}

		return -1;
	}

	public static boolean isTappable(View view) {
		if (view != null) {
			for (Class<?> cls : tappableClasses) {
				if (cls.isInstance(view)) {
					return true;
				}
			}
		}
		return false;
	}

	public static String describeTapTarget(View tapTarget) {
		return describeHitTarget(tapTarget, true, tappableClasses);
	}

	public static View findChildContaining(ViewGroup container, View view) {
		if (container == null || view == null)
			return null;

		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			
			if (isDescendantOf(view, child)) {
				return child;
			}
		}

		return null;
	}

	public static boolean isVisibleOnTop(View view) {
		Rect r = ViewUtils.getScreenBounds(view);

		int numCheckPoints = 1;

		return (view.getWidth() >= 2) && (view.getHeight() >= 2)
				&&
				(
						isTopmostAt(view, r.left + numCheckPoints, r.top + numCheckPoints) ||
						isTopmostAt(view, r.right - numCheckPoints, r.top + numCheckPoints) ||
						isTopmostAt(view, r.left + numCheckPoints, r.bottom - numCheckPoints) ||
						isTopmostAt(view, r.right - numCheckPoints, r.bottom - numCheckPoints)
				);
	}

	/**
	 * Returns whether the view found at a point on the screen is the target view.
	 * 
	 * @param target The view which should be topmost
	 * @param x The X coordinate on the screen
	 * @param y The Y coordinate on the screen
	 */
	private static boolean isTopmostAt(View target, int x, int y) {
		return ViewUtils.findViewAt(target.getRootView(), x, y) == target;
	}

	public static boolean hasVisibleViewOfType(View fromView, Class<?> type) {
		List<View> views = ViewUtils.findViewsOfType(fromView, type);
		if (views == null || views.isEmpty())
			return false;
		
		for (View v : views) {
			if (v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) {
				return true;
			}
		}

		return false;
	}

	public static String getDialogMessage(View decorView) {
		if (decorView == null || !(decorView instanceof LinearLayout))
			return null;
		
		TextView textView = (TextView) ((LinearLayout)decorView).findViewById(android.R.id.message);
		if (textView != null && !StringUtils.isBlank(textView.getText())) {
			return textView.getText().toString();
		}

		return null;
	}
	
	public static List<View> sortViewsByWindow(Object[] viewArray) {
			List<View> sortedLowToHighWindowType = new ArrayList<View>();

			// Make a map between window types and view lists
			List<View> focussedWindowViews = new ArrayList<View>();
			
			HashMap<Integer, List<View>> windowTypes = groupViewsByWindowType(viewArray);
			Object[] windowTypeArray = windowTypes.keySet().toArray();
			Arrays.sort(windowTypeArray);
			
			// Add the contents of each list. If a view has the window focus or belongs to the default
			// window type, place it on the "focussed" list so it gets added to the hierarchy last.
			for (Object windowType : windowTypeArray) {
				List<View> viewList = windowTypes.get(windowType);
				for (View v : viewList) {
					if (v.hasWindowFocus() || windowType.equals(defaultWindowType)) {
						focussedWindowViews.add(v);
					}
					else {
						sortedLowToHighWindowType.add(v);
					}
				}
			}
			
			// Return the list of all ordered views (the unfocussed ones first, then the focussed ones)
			sortedLowToHighWindowType.addAll(focussedWindowViews);
			return sortedLowToHighWindowType; 
	}

	private static HashMap<Integer, List<View>> groupViewsByWindowType(Object[] viewArray){
		HashMap<Integer, List<View>> windowTypes = new HashMap<Integer, List<View>>();
		InputHandler tracker;
		int windowType;
		
		for(Object o : viewArray){
			View view = (View)o;
			
			if(!view.isShown()) continue;
			
			tracker = WindowViewTracker.getInstance().findByView(view);
			
			windowType = defaultWindowType;
			
			if(tracker != null && tracker.getWindow() != null){
				windowType = tracker.getWindow().getAttributes().type;
			}
			
			if(!windowTypes.containsKey(windowType)){
				windowTypes.put(windowType, new ArrayList<View>());
			}
			windowTypes.get(windowType).add(view);
		}
		
		return windowTypes;
	}

	public static boolean hasUniqueIdAmong(View view, List<Class<?>> types) {
		if (view == null)
			return false;

		// If there's one other view with the same type as the specified one and the same ID, it is not unique
		for (View v : findAllViewsOfTypes(view.getRootView(), types)) {
			if (!view.equals(v) && (v != null & view.getId() == v.getId()))
				return false;
		}
		
		return true;
	}

	public static boolean isUniqueOfType(View view, Class<?> type) {
		return hasUniqueIdAmong(view, distinctClasses(type));
	}
}
