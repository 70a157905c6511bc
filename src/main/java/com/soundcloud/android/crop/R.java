package com.soundcloud.android.crop;

public final class R {

    public static final class attr {
        public static final int cropImageStyle = 2130771968;
        public static final int highlightColor = 2130771979;
        public static final int hlv_absHListViewStyle = 2130771969;
        public static final int hlv_childDivider = 2130771984;
        public static final int hlv_childIndicator = 2130771986;
        public static final int hlv_childIndicatorGravity = 2130771983;
        public static final int hlv_childIndicatorPaddingLeft = 2130771989;
        public static final int hlv_childIndicatorPaddingTop = 2130771990;
        public static final int hlv_dividerWidth = 2130771995;
        public static final int hlv_expandableListViewStyle = 2130771970;
        public static final int hlv_footerDividersEnabled = 2130771997;
        public static final int hlv_groupIndicator = 2130771985;
        public static final int hlv_headerDividersEnabled = 2130771996;
        public static final int hlv_indicatorGravity = 2130771982;
        public static final int hlv_indicatorPaddingLeft = 2130771987;
        public static final int hlv_indicatorPaddingTop = 2130771988;
        public static final int hlv_listPreferredItemWidth = 2130771971;
        public static final int hlv_listViewStyle = 2130771972;
        public static final int hlv_measureWithChild = 2130772000;
        public static final int hlv_overScrollFooter = 2130771999;
        public static final int hlv_overScrollHeader = 2130771998;
        public static final int hlv_stackFromRight = 2130771973;
        public static final int hlv_transcriptMode = 2130771974;
        public static final int showHandles = 2130771981;
        public static final int showThirds = 2130771980;
    }

    public static final class color {
        public static final int crop__button_bar = 2131296289;
        public static final int crop__button_text = 2131296290;
        public static final int crop__selector_focused = 2131296291;
        public static final int crop__selector_pressed = 2131296292;
    }

    public static final class dimen {
        public static final int crop__bar_height = 2131361824;
    }

    public static final class drawable {
        public static final int crop__divider = 2130837857;
        public static final int crop__ic_cancel = 2130837858;
        public static final int crop__ic_done = 2130837859;
        public static final int crop__selectable_background = 2130837860;
        public static final int crop__texture = 2130837861;
        public static final int crop__tile = 2130837862;
        public static final int filter_biatch = 2130837900;
        public static final int filter_bones_frame = 2130837901;
        public static final int filter_cat = 2130837902;
        public static final int filter_cats_for_losers = 2130837903;
        public static final int filter_cute = 2130837904;
        public static final int filter_fall = 2130837905;
        public static final int filter_flowers = 2130837906;
        public static final int filter_frame = 2130837907;
        public static final int filter_friday = 2130837908;
        public static final int filter_friends_forever = 2130837909;
        public static final int filter_happy_family = 2130837910;
        public static final int filter_home = 2130837911;
        public static final int filter_hot_dog = 2130837912;
        public static final int filter_i_luv_food = 2130837913;
        public static final int filter_lets_play = 2130837914;
        public static final int filter_look = 2130837915;
        public static final int filter_my_dog = 2130837916;
        public static final int filter_nighty = 2130837917;
        public static final int filter_office = 2130837918;
        public static final int filter_party_time = 2130837919;
        public static final int filter_poop = 2130837920;
        public static final int filter_poop_frame = 2130837921;
        public static final int filter_princess = 2130837922;
        public static final int filter_rules = 2130837923;
        public static final int filter_stupid = 2130837924;
        public static final int filter_summer = 2130837925;
        public static final int filter_take_me_out = 2130837926;
        public static final int filter_talking = 2130837927;
        public static final int filter_two = 2130837928;
        public static final int filter_winter = 2130837929;
        public static final int filter_wow = 2130837930;
        public static final int hlv_overscroll_edge = 2130837961;
        public static final int hlv_overscroll_glow = 2130837962;
        public static final int test_sticker = 2130838254;
        public static final int yula = 2130838335;
    }

    public static final class id {
        public static final int always = 2131427341;
        public static final int alwaysScroll = 2131427338;
        public static final int bottom = 2131427344;
        public static final int btn_cancel = 2131427628;
        public static final int btn_done = 2131427629;
        public static final int center = 2131427345;
        public static final int center_horizontal = 2131427346;
        public static final int center_vertical = 2131427347;
        public static final int changing = 2131427342;
        public static final int clip_horizontal = 2131427348;
        public static final int clip_vertical = 2131427349;
        public static final int crop_image = 2131427622;
        public static final int current_filter = 2131427881;
        public static final int disabled = 2131427339;
        public static final int done_cancel_bar = 2131427621;
        public static final int end = 2131427350;
        public static final int fill = 2131427351;
        public static final int fill_horizontal = 2131427352;
        public static final int fill_vertical = 2131427353;
        public static final int fillter_picker = 2131427627;
        public static final int filter_image = 2131427626;
        public static final int filter_name = 2131427882;
        public static final int filter_preview_layout = 2131427623;
        public static final int image_text_edit = 2131427624;
        public static final int left = 2131427354;
        public static final int never = 2131427343;
        public static final int normal = 2131427340;
        public static final int right = 2131427355;
        public static final int start = 2131427356;
        public static final int top = 2131427357;
        public static final int uploaded_image = 2131427625;
    }

    public static final class layout {
        public static final int crop__activity_crop = 2130903093;
        public static final int crop__layout_done_cancel = 2130903094;
        public static final int item_filter_picker = 2130903156;
    }

    public static final class string {
        public static final int crop__cancel = 2131230873;
        public static final int crop__done = 2131230874;
        public static final int crop__pick_error = 2131230875;
        public static final int crop__saving = 2131230876;
        public static final int crop__wait = 2131230877;
    }

    public static final class style {
        public static final int Crop = 2131492866;
        public static final int Crop_ActionButton = 2131492867;
        public static final int Crop_ActionButtonText = 2131492868;
        public static final int Crop_ActionButtonText_Cancel = 2131492869;
        public static final int Crop_ActionButtonText_Done = 2131492870;
        public static final int Crop_DoneCancelBar = 2131492871;
    }

    public static final class styleable {
        public static final int[] AbsHListView = {16843003, 16843004, 16843006, 16843009, 16843051, 16843313, R.attr.hlv_stackFromRight, R.attr.hlv_transcriptMode};
        public static final int AbsHListView_android_cacheColorHint = 3;
        public static final int AbsHListView_android_choiceMode = 4;
        public static final int AbsHListView_android_drawSelectorOnTop = 1;
        public static final int AbsHListView_android_listSelector = 0;
        public static final int AbsHListView_android_scrollingCache = 2;
        public static final int AbsHListView_android_smoothScrollbar = 5;
        public static final int AbsHListView_hlv_stackFromRight = 6;
        public static final int AbsHListView_hlv_transcriptMode = 7;
        public static final int[] CropImageView = {R.attr.highlightColor, R.attr.showThirds, R.attr.showHandles};
        public static final int CropImageView_highlightColor = 0;
        public static final int CropImageView_showHandles = 2;
        public static final int CropImageView_showThirds = 1;
        public static final int[] ExpandableHListView = {R.attr.hlv_indicatorGravity, R.attr.hlv_childIndicatorGravity, R.attr.hlv_childDivider, R.attr.hlv_groupIndicator, R.attr.hlv_childIndicator, R.attr.hlv_indicatorPaddingLeft, R.attr.hlv_indicatorPaddingTop, R.attr.hlv_childIndicatorPaddingLeft, R.attr.hlv_childIndicatorPaddingTop};
        public static final int ExpandableHListView_hlv_childDivider = 2;
        public static final int ExpandableHListView_hlv_childIndicator = 4;
        public static final int ExpandableHListView_hlv_childIndicatorGravity = 1;
        public static final int ExpandableHListView_hlv_childIndicatorPaddingLeft = 7;
        public static final int ExpandableHListView_hlv_childIndicatorPaddingTop = 8;
        public static final int ExpandableHListView_hlv_groupIndicator = 3;
        public static final int ExpandableHListView_hlv_indicatorGravity = 0;
        public static final int ExpandableHListView_hlv_indicatorPaddingLeft = 5;
        public static final int ExpandableHListView_hlv_indicatorPaddingTop = 6;
        public static final int[] HListView = {16842930, 16843049, R.attr.hlv_dividerWidth, R.attr.hlv_headerDividersEnabled, R.attr.hlv_footerDividersEnabled, R.attr.hlv_overScrollHeader, R.attr.hlv_overScrollFooter, R.attr.hlv_measureWithChild};
        public static final int HListView_android_divider = 1;
        public static final int HListView_android_entries = 0;
        public static final int HListView_hlv_dividerWidth = 2;
        public static final int HListView_hlv_footerDividersEnabled = 4;
        public static final int HListView_hlv_headerDividersEnabled = 3;
        public static final int HListView_hlv_measureWithChild = 7;
        public static final int HListView_hlv_overScrollFooter = 6;
        public static final int HListView_hlv_overScrollHeader = 5;
    }
}
