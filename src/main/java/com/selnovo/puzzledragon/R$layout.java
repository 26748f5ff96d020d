package com.selnovo.puzzledragon;

public final class R$layout {
    public static final int battle = 2130903040;
    public static final int egg = 2130903041;
    public static final int end = 2130903042;
    public static final int help = 2130903043;
    public static final int how = 2130903044;
    public static final int item = 2130903045;
    public static final int item_item = 2130903046;
    public static final int level = 2130903047;
    public static final int lose = 2130903048;
    public static final int more = 2130903049;
    public static final int msg = 2130903050;
    public static final int result = 2130903051;
    public static final int stage = 2130903052;
    public static final int stage_item = 2130903053;
    public static final int stage_pop = 2130903054;
    public static final int tamagoya = 2130903055;
    public static final int top = 2130903056;
    public static final int win = 2130903057;
    public static final int zukan = 2130903058;
    public static final int zukan_collection = 2130903059;
    public static final int mf_ad_item = 2130903060;
    public static final int mf_ad_viewpager = 2130903061;
    public static final int mf_layout_ad_list = 2130903062;
    public static final int mf_layout_float_icon = 2130903063;
    public static final int mf_layout_webview = 2130903064;
    public static final int mf_webview_layout = 2130903065;
    public static final int pujiahtml = 2130903066;
}
