package com.selnovo.puzzledragon;

public final class R {

    public static final class anim {
        public static final int fade_in = 2130968576;
    }

    public static final class array {
        public static final int tamagoya = 2131165184;
    }

    public static final class attr {
    }

    public static final class dimen {
        public static final int webview_height = 2131099649;
        public static final int webview_width = 2131099648;
    }

    public static final class raw {
        public static final int aflter = 2131034112;
        public static final int attack = 2131034113;
        public static final int battle = 2131034114;
        public static final int battle_1 = 2131034115;
        public static final int battle_2 = 2131034116;
        public static final int battle_3 = 2131034117;
        public static final int battle_4 = 2131034118;
        public static final int battle_5 = 2131034119;
        public static final int battle_6 = 2131034120;
        public static final int battle_7 = 2131034121;
        public static final int battle_8 = 2131034122;
        public static final int battle_cave = 2131034123;
        public static final int battle_forest = 2131034124;
        public static final int battle_grass = 2131034125;
        public static final int battle_ruins = 2131034126;
        public static final int battle_sky = 2131034127;
        public static final int button = 2131034128;
        public static final int button_start = 2131034129;
        public static final int buy = 2131034130;
        public static final int charge = 2131034131;
        public static final int damage = 2131034132;
        public static final int drop_move = 2131034133;
        public static final int drop_move2 = 2131034134;
        public static final int drop_move3 = 2131034135;
        public static final int drop_move4 = 2131034136;
        public static final int drop_move5 = 2131034137;
        public static final int end = 2131034138;
        public static final int enemy_attack = 2131034139;
        public static final int home = 2131034140;
        public static final int home_stage = 2131034141;
        public static final int ko = 2131034142;
        public static final int levelup = 2131034143;
        public static final int lose = 2131034144;
        public static final int miss = 2131034145;
        public static final int piyo_attack01 = 2131034146;
        public static final int piyo_attack02 = 2131034147;
        public static final int piyo_boss = 2131034148;
        public static final int puzzle_fade = 2131034149;
        public static final int puzzle_fade2 = 2131034150;
        public static final int puzzle_fade3 = 2131034151;
        public static final int recovery = 2131034152;
        public static final int shometu = 2131034153;
        public static final int shop = 2131034154;
        public static final int touch = 2131034155;
        public static final int win = 2131034156;
        public static final int zukan = 2131034157;
    }

    public static final class style {
        public static final int ThemeStyle = 2131296256;
        public static final int alarm_list_left_column = 2131296257;
    }
}
