package com.selnovo.puzzledragon;

public final class R$string {
    public static final int action = 2131230734;
    public static final int ad_icon_img_base = 2131230722;
    public static final int ad_icon_url_base = 2131230723;
    public static final int ad_home = 2131230721;
    public static final int app_name = 2131230720;
    public static final int attack = 2131230735;
    public static final int enemy = 2131230732;
    public static final int enemy_s = 2131230733;
    public static final int facebook_url = 2131230725;
    public static final int friends = 2131230730;
    public static final int google_play_link = 2131230727;
    public static final int google_play_link_http = 2131230728;
    public static final int hi_score = 2131230729;
    public static final int review_request = 2131230726;
    public static final int stages = 2131230731;
    public static final int twitter_url = 2131230724;
    public static final int piyo = 2131230736;
    public static final int piyo_h = 2131230737;
    public static final int piyo_z = 2131230738;
    public static final int n = 2131230739;
    public static final int nb = 2131230740;
    public static final int nw = 2131230741;
    public static final int mf_no_title = 2131230742;
    public static final int mf_download_now = 2131230743;
}
