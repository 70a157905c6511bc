package com.appsee;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jcodec.JCodecUtil;
import org.jcodec.Size;

class WindowViewTracker implements ViewVisitor {
    private static final int POLL_INTERVAL = 200;
    private static WindowViewTracker instance;

    private Object windowManager;
    private boolean scanned = false;
    private EventSink listener = null;
    private List<Class<?>> allowedViewClasses = null;
    private List<Class<?>> knownViewClasses = null;
    private WeakReference<LinearLayout> rootView = null;
    private int failedReads = 0;
    private DelayedTask poller;

    List<InputHandler> views = new ArrayList<InputHandler>();
    private Property lastState = Property.DEFAULT;
    Object lock = new Object();
    private Stopwatch monitor = new Stopwatch(Size.I(""));

    public void stop() {
        monitor.log();
        if (poller != null) {
            poller.cancel();
        }
        postStop();
    }

    final void tick() throws Exception {
        monitor.start();
        if (!scanned) {
            initOnMainThread();
        }
        this.scanned = false;
        checkStateChange();
        ScreenStateMonitor.getInstance().checkScreenOn();
        ChangeNotifier.getInstance().notifyListeners();
        monitor.stop();
    }

    private WindowViewTracker() {
        try {
            allowedViewClasses = new ArrayList<Class<?>>();
            knownViewClasses = new ArrayList<Class<?>>();
            allowedViewClasses.add(Class.forName(JCodecUtil.I("")));
            allowedViewClasses.add(Class.forName(Size.I("")));
            knownViewClasses.add(LinearLayout.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                knownViewClasses.add(Class.forName(JCodecUtil.I("")));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                knownViewClasses.add(Class.forName(Size.I("")));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                knownViewClasses.add(Class.forName(JCodecUtil.I("")));
            }
        } catch (ClassNotFoundException e) {
            Logger.logError(e, Size.I(""));
        }
    }

    final void scanViews() throws Exception {
        Object[] roots = getRootObjects();
        updateRootView(roots);
        Object[] views = filterViews(roots);
        int index = 0;
        int rootCount = views != null ? views.length : 0;
        for (int i = 0; i < Math.max(rootCount, this.views.size()); ++i, ++index) {
            if (index >= rootCount) {
                removeView(index);
            } else {
                View rootView = (View) views[index];
                Object view = ReflectionUtils.getField(rootView, Size.I(""));
                if (view == null) {
                    AppseeLog.log(JCodecUtil.I("") + rootView.getClass().getName(), 2);
                } else {
                    if (index < this.views.size()) {
                        if (view.equals(this.views.get(index).getOwner())) {
                            this.views.get(index).prepare();
                        } else {
                            AppseeLog.log(Size.I("") + index, 1);
                            removeView(index);
                            addView(index, view, rootView);
                            AppseeLog.log(JCodecUtil.I(""), 1);
                        }
                    } else {
                        addView(index, view, rootView);
                    }
                }
            }
        }
        if (listener != null) {
            if (rootCount == 0) {
                AppseeLog.log(Size.I(""), 2);
            }
            listener.flushPending();
        }
        ScreenStateMonitor.getInstance().onEvent(rootCount);
        scanned = true;
    }

    public void start() throws Exception {
        try {
            if (windowManager == null) {
                findWindowManager();
            }
        } catch (Exception e) {
            Logger.logError(e, JCodecUtil.I(""));
            throw e;
        }
        scanned = false;
        failedReads = 0;
        lastState = Clock.currentRotation();
        rootView = new WeakReference<LinearLayout>(null);
        poller = new DelayedTask(new SyncTask(this), POLL_INTERVAL);
        poller.schedule();
    }

    public InputHandler findByView(View input) {
        InputHandler result = null;
        for (InputHandler view : getViews()) {
            if (view.getRootView() == input) {
                result = view;
                break;
            }
        }
        return result;
    }

    public void setListener(EventSink eventSink) {
        listener = eventSink;
    }

    public static synchronized WindowViewTracker getInstance() {
        if (instance == null) instance = new WindowViewTracker();
        return instance;
    }

    public List<InputHandler> getViews() {
        return Collections.unmodifiableList(views);
    }

    public void initOnMainThread() {
        ThreadUtils.runOnMainThread(new FlushTask(this));
    }

    private void checkStateChange() {
        try {
            Property state = Clock.currentRotation();
            if (state != lastState) {
                ChangeNotifier.getInstance().notifyChange(state);
                if (listener != null) listener.attachProperty(state);
            }
            lastState = state;
        } catch (Exception e) {
            Logger.logError(e, JCodecUtil.I(""));
        }
    }

    public Object[] getRootObjects() throws Exception {
        Object roots = ReflectionUtils.getField(windowManager, Size.I(""));
        if (roots instanceof Object[]) {
            return (Object[]) roots;
        } else if (roots instanceof List<?>) {
            return ((List<?>) roots).toArray();
        } else {
            failedReads++;
            if (failedReads > 4) {
                throw new Exception(JCodecUtil.I(""));
            }
            return null;
        }
    }

    private Object[] filterViews(Object[] rawViews) {
        Object[] result = rawViews;
        if (rawViews != null && rawViews.length > 0) {
            List<Object> filtered = new ArrayList<Object>();
            for (Object view : rawViews) {
                if (view != null) {
                    boolean known = false;
                    for (Class<?> clazz : allowedViewClasses) {
                        if (clazz.isAssignableFrom(view.getClass())) {
                            filtered.add(view);
                            known = true;
                        }
                    }
                    if (!known) {
                        for (Class<?> clazz : knownViewClasses) {
                            if (clazz.equals(view.getClass())) {
                                known = true;
                            }
                        }
                        // Unseen classes are logged once and then remembered
                        if (!known) {
                            AppseeLog.log(Size.I("") + view.getClass().getName(), 1);
                            knownViewClasses.add(view.getClass());
                        }
                    }
                }
            }
            result = filtered.isEmpty() ? null : filtered.toArray();
        }
        return result;
    }

    private void updateRootView(Object[] rawViews) {
        if (rawViews != null && rawViews.length > 0) {
            boolean found = false;
            for (Object view : rawViews) {
                if (view instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) view;
                    String dialogMessage = ViewUtils.getDialogMessage(layout);
                    if (dialogMessage != null) {
                        found = true;
                        if (!view.equals(rootView.get()) && listener != null) {
                            rootView = new WeakReference<LinearLayout>(layout);
                            listener.logMessage(dialogMessage);
                        }
                    }
                }
            }
            if (!found) {
                rootView = new WeakReference<LinearLayout>(null);
            }
        }
    }

    public void dumpViews(String label) throws Exception {
        String dump = "";
        for (int i = 0, viewsSize = views.size(); i < viewsSize; i++) {
            InputHandler view = views.get(i);
            String viewName = getViewName(view);
            WindowManager.LayoutParams params = view.getWindow().getAttributes();
            dump += viewName + JCodecUtil.I("") + view.getRootView().isShown() + Size.I("") + params.type + JCodecUtil.I("");
        }
        AppseeLog.log(label + Size.I("") + dump, 1);
    }

    private String getViewName(InputHandler trackedView) throws Exception {
        String name = "";
        Object view = trackedView.getOwner();
        if (view != null) {
            Window.Callback callback = trackedView.getOriginalCallback();
            if (view instanceof Window && callback != null) {
                name = callback.getClass().getName();
                if (StringUtils.isBlankString(name)) {
                    name = JCodecUtil.I("");
                } else if (name.lastIndexOf(Size.I("")) > 0) {
                    name = name.substring(name.lastIndexOf(JCodecUtil.I("")) + 1);
                }
            } else {
                name = view.getClass().getName();
            }
        }
        return name;
    }

    private void findWindowManager() throws Exception {
        Object serviceManager = AppContextHolder.getApplication().getSystemService(JCodecUtil.I(""));
        Object service = serviceManager;
        // Unwrap nested managers until the expected class is reached
        while (service != null && !serviceManager.getClass().getName()
                .equals(Size.I(""))) {
            if (serviceManager.getClass().getName()
                    .equals(JCodecUtil.I(""))) {
                serviceManager = ReflectionUtils.getField(serviceManager, Size.I(""));
                service = serviceManager;
                continue;
            }
            serviceManager = null;
            service = null;
        }
        windowManager = (WindowManager) serviceManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && windowManager != null) {
            windowManager = ReflectionUtils.getField(windowManager, JCodecUtil.I(""));
        }
        if (windowManager == null) {
            throw new Exception(Size.I(""));
        }
    }

    private String describeFlags(WindowManager.LayoutParams params) {
        Field[] ffs = WindowManager.LayoutParams.class.getFields();
        String result = "";
        for (Field field : ffs) {
            if (field.getName().startsWith(Size.I(""))) {
                field.setAccessible(true);
                try {
                    int value = (Integer) field.get(params);
                    if ((value & params.flags) != 0) {
                        result += field.getName() + JCodecUtil.I("");
                    }
                } catch (Exception ignored) { }
            }
        }
        return result;
    }

    @Override
    public void collectViews(InputHandler window, List<View> collected) {
        if (listener != null) listener.collectViews(window, collected);
    }

    private void postStop() {
        ThreadUtils.runInline(new ClearCacheTask(this));
    }

    private void addView(int index, Object owner, View rootView) throws Exception {
        InputHandler newTracked = null;
        if (owner instanceof Window && ((Window) owner).getCallback() instanceof WindowCallbackWrapper) {
            newTracked = ((WindowCallbackWrapper) ((Window) owner).getCallback()).getOwner();
            if (!rootView.equals(newTracked.getRootView())) newTracked = null;
        }
        if (newTracked == null) newTracked = new InputHandler(owner, rootView, this);
        views.add(index, newTracked);
        if (listener != null) {
            listener.enqueueEvent(newTracked);
        }
    }

    private void removeView(int index) throws Exception {
        views.remove(index);
    }
}
