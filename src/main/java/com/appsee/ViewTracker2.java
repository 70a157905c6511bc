/*
 * Follows which window the user is looking at and logs an event whenever that changes, keyed by a
 * text signature. When a session is started and logging is enabled, track picks the active window
 * from WindowViewTracker and classifies it as screen, form, dialog or list. It then passes it to a
 * reporter that builds a signature: a class name for screens, title, message and button texts for
 * alert dialogs, and a hash of item texts for menus and lists. Each reporter goes through
 * updateSignature, which keeps the last target and signature in one shared instance and returns
 * true only when the signature changes, so calling again on an unchanged window logs nothing.
 */
package com.appsee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jcodec.BitWriter;
import org.jcodec.MathUtil;

class ViewTracker2 {

  /**
   * Created on first use by the synchronized getInstance.
   */
  private static ViewTracker2 instance;
  /**
   * The last reported target: an InputHandler or a Menu.
   */
  private Object target;
  private String signature;


  /**
   * Clears the stored signature, so the next track logs the current window even if it has not
   * changed.
   */
  public void refresh() {
    this.updateSignature((Object) null, (String) null);
  }

  /**
   * Skips entries with no window or root view, entries that are not shown, and entries that fail
   * isNewWindow. A focused window always beats unfocused ones. Among windows with the same focus
   * state, the higher window type wins, and a later entry wins a tie. Returns null when no entry
   * qualifies.
   */
  private InputHandler findActiveTarget() {
    List views = WindowViewTracker.getInstance().getViews();
    boolean shown = false;
    InputHandler target = null;
    int zIndex = -1;
    Iterator iterator = views.iterator();

    while (true) {
      InputHandler info;
      Window window;
      View view;
      while (true) {
        if (!iterator.hasNext()) {
          // When nothing qualifies, logs each entry's owner and whether its root view is shown, at
          // level 2, to help diagnose the miss.
          if (target == null) {
            ArrayList descriptions = new ArrayList();
            iterator = views.iterator();

            while (iterator.hasNext()) {
              info = (InputHandler) iterator.next();
              view = info.getRootView();
              boolean targetName1 = view != null && view.isShown();
              Object targetObject = info.getOwner();
              String targetName = targetObject == null ? MathUtil.I("") : targetObject.toString();
              descriptions.add((new StringBuilder()).insert(0, targetName).append(BitWriter.I("")).append(targetName1).toString());
            }

            AppseeLog.log((new StringBuilder()).insert(0, MathUtil.I("")).append(descriptions.isEmpty() ? BitWriter.I("") : StringUtils.join(descriptions, MathUtil.I(""))).toString(), 2);
          }

          return target;
        }

        info = (InputHandler) iterator.next();
        window = info.getWindow();
        view = info.getRootView();
        if (window == null || view == null) {
          continue;
        }

        if (!view.isShown()) {
          continue;
        }

        if (!this.isNewWindow(info)) {
          continue;
        }
        // we prefer the view that currently has focus, but if none do, we find the highest z-ordered one
        if (shown == view.hasWindowFocus()) {
          // Uses >= so that, when window types are equal, the later entry in the list replaces the
          // earlier one.
          if (window.getAttributes().type >= zIndex) {
            zIndex = window.getAttributes().type;
            shown |= view.hasWindowFocus();
            target = info;
          }
        } else if (view.hasWindowFocus()) {
          zIndex = window.getAttributes().type;
          shown |= view.hasWindowFocus();
          target = info;
        }
      }
    }
  }

  /**
   * Runs only when at least one visible list exists. It gathers the text of every TextView in the
   * rows of each shown list with a non-zero size, hashes the count followed by the texts into a
   * signature, and logs a LIST event when that signature changes.
   */
  public void reportListViews(InputHandler inputHandler, int zIndex) throws Exception {
    List listViews = ViewUtils.findViewsOfType(inputHandler.getRootView(), AbsListView.class);
    AbsListView scrollableListView = (AbsListView) ViewUtils.firstVisibleView(listViews);
    if (scrollableListView != null) {
      List textFields = new ArrayList();
      Iterator listIterator = listViews.iterator();

      collect:
      while (true) {
        while (true) {
          View view;
          AbsListView view1;
          // Skips lists that are hidden or have zero width or height.
          do {
            do {
              do {
                if (!listIterator.hasNext()) {
                  break collect;
                }

                view = (View) listIterator.next();
              } while (!view.isShown());
            } while (view.getWidth() <= 0);
          } while (view.getHeight() <= 0);

          view1 = (AbsListView) view;

          // Only the rows laid out as children right now are read, so scrolling to different rows
          // changes the signature.
          for (int childIndex = 0; childIndex < view1.getChildCount(); ++childIndex) {
            View child = view1.getChildAt(childIndex);
            List texts = ViewUtils.findViewsOfType(child, TextView.class);
            Iterator textIterator = texts.iterator();

            while (textIterator.hasNext()) {
              TextView textView = (TextView) textIterator.next();
              textFields.add(textView.getText().toString());
            }
          }
        }
      }

      // Putting the count first keeps ["ab"] (giving "1ab") and ["a","b"] (giving "2ab") from
      // sharing a signature.
      StringBuilder valueAccumulator = new StringBuilder(textFields.size() + 1);
      valueAccumulator.append(textFields.size());
      Iterator fieldIterator = textFields.iterator();

      while (fieldIterator.hasNext()) {
        String text = (String) fieldIterator.next();
        valueAccumulator.append(text);
      }

      String listSignature = (new StringBuilder()).insert(0, MathUtil.I("")).append(StringUtils.hashString(valueAccumulator.toString())).toString();
      if (this.updateSignature(inputHandler, listSignature)) {
        EventType listType;
        if (ViewUtils.canListScroll(scrollableListView)) {
          listType = EventType.SCREEN;
        } else {
          listType = EventType.LIST;
        }

        EventLog.getInstance().logEvent(listSignature, EventType.LIST, true);
      }
    }

  }

  /**
   * Does nothing unless a session is started and logging is enabled. If the chosen handler has no
   * separate target, the handler itself is classified and reported.
   */
  public void track() throws Exception {

    if (this.isEnabled()) {

      InputHandler inputHandler = this.findActiveTarget();
      if (inputHandler == null) {
        return;
      }
      Object target = inputHandler.getTarget();
      if (target == null) {
        target = inputHandler;
      }

      // classify needs a Menu or an InputHandler, because any other object is cast to
      // InputHandler.
      EventType eventType = this.classify(target);

      switch (eventType) {
        case DIALOG:
          this.reportAlertDialog((InputHandler) target, 0);
          break;
        case LIST:
          if (target instanceof Menu) {
            this.reportMenu(inputHandler, (Menu) target);
          } else {
            this.reportListViews((InputHandler) target, 0);
          }
          break;
        default:
          // Screens and forms are keyed by the target's class name, so two windows of the same
          // class count as the same screen.
          String targetName = this.describeTarget((InputHandler) target);
          if (this.updateSignature(target, targetName)) {
            EventLog.getInstance().logEvent(targetName, eventType, true);
            AppseeLog.log((new StringBuilder()).insert(0, MathUtil.I("")).append(targetName).toString(), 1);
          }
      }

    }
  }

  /**
   * Returns null when nothing has been reported or the last target was a Menu.
   */
  public InputHandler getCurrentTarget() {
    return this.target != null && this.target instanceof InputHandler ? (InputHandler) this.target : null;
  }


  public static synchronized ViewTracker2 getInstance() {

    if (instance == null) {
      instance = new ViewTracker2();
    }

    return instance;
  }

  private ViewTracker2() {
  }

  /**
   * For a Window owner with an original callback, returns the callback's class name, shortened to
   * the text after a separator or replaced by a fixed name when blank. A Window without a callback
   * that holds a MediaController gets a fixed name. Otherwise it returns the owner's full class
   * name, or an empty string when there is no owner.
   */
  private String
  describeTarget(InputHandler inputHandler) throws Exception {
    Object targetObject = inputHandler.getOwner();
    if (targetObject != null) {

      Window.Callback callback = inputHandler.getOriginalCallback();
      if (targetObject instanceof Window) {
        if (callback != null) {
          String name = callback.getClass().getName();
          if (StringUtils.isBlankString(name)) {
            name = BitWriter.I("");
          } else if (name.lastIndexOf(MathUtil.I("")) > 0) {
            name = name.substring(name.lastIndexOf(BitWriter.I("")) + 1);
          }

          return name;
        }

        if (inputHandler.getRootView() != null && ViewUtils.hasClassNamed(inputHandler.getRootView(), MediaController.class.getName())) {
          return MathUtil.I("");
        }
      }

      return targetObject.getClass().getName();
    } else {
      return "";
    }
  }


  /**
   * Acts only on dialog handlers whose original callback is an AlertDialog with at least one
   * visible Button. The title is read through two chained reflective field reads and is used only
   * when it is a CharSequence.
   */
  private void reportAlertDialog(InputHandler inputHandler, int zIndex) throws Exception {
    Window.Callback target = inputHandler.getOriginalCallback();
    if (inputHandler.isDialog() && target instanceof AlertDialog) {
      List buttons = ViewUtils.findViewsOfType(inputHandler.getRootView(), Button.class);
      if (ViewUtils.firstVisibleView(buttons) != null) {
        Object titleField = ReflectionUtils.getField(target, BitWriter.I(""));
        Object titleReference = ReflectionUtils.getField(titleField, MathUtil.I(""));
        String title = titleReference != null && titleReference instanceof CharSequence ? titleReference.toString() : "";
        TextView messageView = (TextView) inputHandler.getWindow().findViewById(android.R.id.message);
        String message = messageView != null ? messageView.getText().toString() : "";
        List buttonsList = new ArrayList();
        Iterator buttonIterator = buttons.iterator();

        while (buttonIterator.hasNext()) {
          View dialogButton = (View) buttonIterator.next();
          // Keeps only buttons that are shown and have a non-zero size, so hidden dialog buttons
          // do not affect the signature.
          if (dialogButton != null && dialogButton instanceof Button && dialogButton.isShown() && dialogButton.getWidth() > 0 && dialogButton.getHeight() > 0) {
            buttonsList.add(((Button) dialogButton).getText().toString());
          }
        }

        DialogInfo dialogInfo = new DialogInfo(title, message, buttonsList);
        String signature = dialogInfo.getSignature();
        // When the signature changes, logs a DIALOG event, stores the dialog details under that
        // signature, and writes a log line at level 1.
        if (this.updateSignature(inputHandler, signature)) {
          EventLog.getInstance().logEvent(signature, EventType.DIALOG, true);
          EventLog.getInstance().addEntry(dialogInfo, signature);
          AppseeLog.log((new StringBuilder()).insert(0, BitWriter.I("")).append(signature).toString(), 1);
        }
      }
    }
  }


  /**
   * Rules: a Menu or PopupWindow owner is LIST. An Activity with at least 2 visible EditTexts and
   * at least one visible Button is FORM; for example, a login screen with two fields and one
   * button. Any other Activity is SCREEN. An AlertDialog is LIST if it shows an AbsListView and
   * DIALOG otherwise, except time and date pickers, which are SCREEN. Everything else is SCREEN.
   */
  public EventType classify(Object target) throws Exception {
    if (target != null && target instanceof Menu) {
      return EventType.LIST;
    } else {
      InputHandler inputHandler = (InputHandler) target;
      Object targetObject = inputHandler.getOwner();
      Window.Callback windowCallback;

      if (targetObject instanceof Window) {
        windowCallback = inputHandler.getOriginalCallback();
        if (windowCallback instanceof Activity) {
          int textCount = ViewUtils.countVisibleViewsOfType(inputHandler.getRootView(), EditText.class);
          int buttonsCount = ViewUtils.countVisibleViewsOfType(inputHandler.getRootView(), Button.class);
          return textCount >= 2 && buttonsCount > 0 ? EventType.FORM : EventType.SCREEN;
        }

        if (windowCallback instanceof AlertDialog) {
          if (!(windowCallback instanceof TimePickerDialog) && !(windowCallback instanceof DatePickerDialog)) {
            return ViewUtils.countVisibleViewsOfType(inputHandler.getRootView(), AbsListView.class) > 0 ? EventType.LIST : EventType.DIALOG;
          }
          return EventType.SCREEN;
        }

      } else if (targetObject instanceof PopupWindow) {
        return EventType.LIST;
      }

      return EventType.SCREEN;
    }
  }

  /**
   * Returns true and stores the target when the signature goes from null to a value or from one
   * value to a different one, including back to null. A null-to-null or equal signature leaves the
   * state as it is and returns false.
   */
  private boolean updateSignature(Object target, String signature) {
    if (this.signature == null && signature != null || this.signature != null && !this.signature.equals(signature)) {
      this.target = target;
      this.signature = signature;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Rejects null handlers, PopupWindow owners, and any handler whose owner already appears on an
   * earlier entry, so only the first entry for each owner is a candidate. A handler missing from
   * the list gets index -1, the loop does not run, and the result is true.
   */
  private boolean isNewWindow(InputHandler inputHandler) {
    if (inputHandler == null) return false;
    if (inputHandler.getOwner() instanceof PopupWindow) {
      return false;
    }

    List views = WindowViewTracker.getInstance().getViews();
    int position = views.indexOf(inputHandler);

    for (int i = 0; i < position; ++i) {
      InputHandler older = (InputHandler) views.get(i);
      if (older.getOwner().equals(inputHandler.getOwner())) {
        return false;
      }

    }

    return true;
  }

  /**
   * The signature hashes the number of item views followed by the titles that exist; items "Open"
   * and "Save" give "2OpenSave". The stored target is the Menu, so getCurrentTarget returns null
   * afterwards.
   */
  private void reportMenu(InputHandler inputHandler, Menu menu) throws Exception {
    if (menu != null && this.isEnabled()) {

      List views = inputHandler.getMenuViews();
      if (views != null && !views.isEmpty()) {
        StringBuilder valueAccumulator = new StringBuilder(views.size() + 1);
        valueAccumulator.append(views.size());
        Iterator it = views.iterator();

        while (it.hasNext()) {
          View item = (View) it.next();
          MenuItem menuItem = ViewUtils.getMenuItem(item);
          if (menuItem != null && menuItem.getTitle() != null) {
            valueAccumulator.append(menuItem.getTitle().toString());
          }
        }

        String menuSignature = (new StringBuilder()).insert(0, BitWriter.I("")).append(StringUtils.hashString(valueAccumulator.toString())).toString();
        if (this.updateSignature(menu, menuSignature)) {
          EventLog.getInstance().logEvent(menuSignature, EventType.LIST, true);
        }

      }
    }

  }

  /**
   * Requires both a started session and remotely enabled logging.
   */
  private boolean isEnabled() {
    return Session2.getInstance().isStarted() && RemoteSettings.getInstance().getLogEnabled();
  }
}
