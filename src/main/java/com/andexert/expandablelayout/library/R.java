package com.andexert.expandablelayout.library;

public final class R {
    public static final class anim {
        public static final int expandable_hide = 2130968578;
        public static final int expandable_show = 2130968579;
    }
    public static final class attr {
        public static final int contentLayout = 2130771992;
        public static final int duration = 2130771993;
        public static final int headerLayout = 2130771991;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837966;
    }
    public static final class id {
        public static final int view_expandable_contentLayout = 2131428068;
        public static final int view_expandable_headerlayout = 2131428067;
    }
    public static final class layout {
        public static final int view_expandable = 2130903210;
    }
    public static final class string {
        public static final int app_name = 2131230792;
    }
    public static final class styleable {
        public static final int[] ExpandableLayout = { 2130771991, 2130771992, 2130771993 };
        public static final int ExpandableLayout_contentLayout = 1;
        public static final int ExpandableLayout_duration = 2;
        public static final int ExpandableLayout_headerLayout = 0;
    }
}
