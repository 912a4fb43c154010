/*
 * Maps names to fixed int values, grouped into six static nested classes (ColorRes, DrawableRes,
 * IdRes, LayoutRes, StringRes, StyleRes) whose value ranges do not overlap and rise from one class
 * to the next. No method exists and nothing is computed, so no call order has to be kept. Most
 * fields are constant variables with a literal in the declaration. The rest, some in every nested
 * class, are blank finals assigned once in that class's own static block. Callers see the
 * difference: constant fields are copied into referencing code and can label switch cases, while
 * the static-block fields are read at run time and first cause their nested class to be
 * initialized.
 */
package com.solnorix.obu.ui;

/**
 * Holds no fields or methods of its own; it only groups the six nested classes. A field is always
 * reached through its nested class, so the same simple name can appear in several classes with
 * unrelated values, as back does in IdRes (2047410255) and StringRes (2047737921). A caller
 * therefore has to choose the right class, not just the right name.
 */
public final class AppResources {
    /**
     * Color entries, valued from 2047213568 to 2047214076, below every value in the later nested
     * classes. In this class each field's value is larger than that of the field declared above
     * it, including the five blank finals. The numbers do not fill the range, so stepping through
     * it does not yield a field for every number.
     */
    public static final class ColorRes {
        /**
         * Lowest ColorRes value. Like every field given its literal in the declaration, it is a
         * constant variable, so javac copies 2047213568 into each class that reads it. If the
         * number here changes, those classes keep the old one until they are recompiled.
         */
        public static final int abc_background_cache_hint_selector_material_dark = 2047213568;
        public static final int abc_background_cache_hint_selector_material_light = 2047213569;
        public static final int abc_btn_colored_borderless_text_material = 2047213570;
        public static final int abc_btn_colored_text_material = 2047213571;
        public static final int abc_color_highlight_material = 2047213572;
        public static final int abc_decor_view_status_guard = 2047213573;
        public static final int abc_decor_view_status_guard_light = 2047213574;
        public static final int abc_hint_foreground_material_dark = 2047213575;
        public static final int abc_hint_foreground_material_light = 2047213576;
        public static final int abc_primary_text_disable_only_material_dark = 2047213577;
        public static final int abc_primary_text_disable_only_material_light = 2047213578;
        public static final int abc_primary_text_material_dark = 2047213579;
        public static final int abc_primary_text_material_light = 2047213580;
        public static final int abc_search_url_text = 2047213581;
        public static final int abc_search_url_text_normal = 2047213582;
        public static final int abc_search_url_text_pressed = 2047213583;
        public static final int abc_search_url_text_selected = 2047213584;
        public static final int abc_secondary_text_material_dark = 2047213585;
        public static final int abc_secondary_text_material_light = 2047213586;
        public static final int abc_tint_btn_checkable = 2047213587;
        public static final int abc_tint_default = 2047213588;
        public static final int abc_tint_edittext = 2047213589;
        public static final int abc_tint_seek_thumb = 2047213590;
        public static final int abc_tint_spinner = 2047213591;
        public static final int abc_tint_switch_track = 2047213592;
        /**
         * ac1 to ac7 take seven consecutive values, 2047213593 to 2047213599, so ac1 + 3 equals
         * ac4 here. Arithmetic like this holds only inside an unbroken run and fails across a gap
         * such as the one below accent_material_light.
         */
        public static final int ac1 = 2047213593;
        public static final int ac2 = 2047213594;
        public static final int ac3 = 2047213595;
        public static final int ac4 = 2047213596;
        public static final int ac5 = 2047213597;
        public static final int ac6 = 2047213598;
        public static final int ac7 = 2047213599;
        public static final int accent_material_dark = 2047213600;
        public static final int accent_material_light = 2047213601;
        /**
         * No ColorRes field takes 2047213602, which lies between accent_material_light
         * (2047213601) and this field (2047213603).
         */
        public static final int androidx_core_ripple_material_light = 2047213603;
        public static final int androidx_core_secondary_text_default_material_light = 2047213604;
        public static final int background_floating_material_dark = 2047213605;
        public static final int background_floating_material_light = 2047213606;
        public static final int background_material_dark = 2047213607;
        public static final int background_material_light = 2047213608;
        public static final int bg_list_footer = 2047213612;
        public static final int bg_list_header = 2047213613;
        public static final int blue = 2047213616;
        public static final int blue_btn_bg_color = 2047213617;
        public static final int blue_btn_bg_pressed_color = 2047213618;
        public static final int bright_foreground_disabled_material_dark = 2047213619;
        public static final int bright_foreground_disabled_material_light = 2047213620;
        public static final int bright_foreground_inverse_material_dark = 2047213621;
        public static final int bright_foreground_inverse_material_light = 2047213622;
        public static final int bright_foreground_material_dark = 2047213623;
        public static final int bright_foreground_material_light = 2047213624;
        public static final int button_material_dark = 2047213625;
        public static final int button_material_light = 2047213626;
        public static final int button_text_color = 2047213627;
        /**
         * colorAccent, colorPrimary and colorPrimaryDark (2047213644, 2047213646, 2047213647) are
         * declared before the color_ fields and have lower values. An uppercase letter has a lower
         * character code than the underscore, so this order is the same as a plain character sort
         * of the names.
         */
        public static final int colorAccent = 2047213644;
        public static final int colorPrimary = 2047213646;
        public static final int colorPrimaryDark = 2047213647;
        /**
         * Blank final: its value, 2047213655, is assigned in the static block at the end of
         * ColorRes, so it is not a constant expression. It cannot be a switch case label or an
         * annotation element, and each read is a run-time field access that first makes sure
         * ColorRes is initialized. The value still sits in declaration order, between
         * colorPrimaryDark (2047213647) and color_358ff3 (2047213661).
         */
        public static final int color_1a1a1a;
        public static final int color_358ff3 = 2047213661;
        /**
         * Blank final set to 2047213667 in the static block, between color_358ff3 (2047213661) and
         * color_484848 (2047213669). The same limits as for color_1a1a1a apply, so a switch over
         * color values can name color_484848 as a label but not this field.
         */
        public static final int color_457dff;
        public static final int color_484848 = 2047213669;
        public static final int color_717171 = 2047213677;
        public static final int color_7F000000 = 2047213680;
        /**
         * Blank final set to 2047213682, between color_7F000000 (2047213680) and color_999999
         * (2047213684). 2047213681 and 2047213683 are taken by no field.
         */
        public static final int color_888888;
        public static final int color_999999 = 2047213684;
        public static final int color_AC7 = 2047213693;
        public static final int color_efeff4 = 2047213739;
        public static final int color_f5f5f5 = 2047213741;
        /**
         * Blank final set to 2047213745, after color_f5f5f5 (2047213741). The next field,
         * dim_foreground_disabled_material_dark, is 56 higher at 2047213801, and no ColorRes field
         * holds a value in between.
         */
        public static final int color_ff7000;
        public static final int dim_foreground_disabled_material_dark = 2047213801;
        public static final int dim_foreground_disabled_material_light = 2047213802;
        public static final int dim_foreground_material_dark = 2047213803;
        public static final int dim_foreground_material_light = 2047213804;
        public static final int error_color_material_dark = 2047213806;
        public static final int error_color_material_light = 2047213807;
        public static final int error_stroke_color = 2047213808;
        public static final int etc_black = 2047213809;
        public static final int etc_c11_background = 2047213810;
        public static final int etc_c8_blue_color = 2047213811;
        public static final int etc_color_333333 = 2047213813;
        public static final int etc_color_999999 = 2047213817;
        public static final int etc_color_AC7 = 2047213818;
        public static final int fbutton_default_color = 2047213823;
        public static final int fbutton_default_disable_color = 2047213824;
        public static final int fbutton_default_disable_shadow_color = 2047213825;
        public static final int fbutton_default_shadow_color = 2047213826;
        public static final int float_transparent = 2047213827;
        public static final int foreground_material_dark = 2047213828;
        public static final int foreground_material_light = 2047213829;
        public static final int gray_btn_bg_color = 2047213830;
        public static final int gray_btn_bg_pressed_color = 2047213831;
        /**
         * The hcb_ colors, from hcb_aid_1 to hcb_vi_selfService, take the 63 consecutive values
         * 2047213833 to 2047213895 with no gap, and all of them are constants.
         */
        public static final int hcb_aid_1 = 2047213833;
        public static final int hcb_aid_2 = 2047213834;
        public static final int hcb_aid_3 = 2047213835;
        public static final int hcb_border = 2047213836;
        public static final int hcb_button_common_alt_textcolor_disable = 2047213837;
        public static final int hcb_button_common_alt_textcolor_enable = 2047213838;
        public static final int hcb_button_common_textcolor_disable = 2047213839;
        public static final int hcb_button_common_textcolor_enable = 2047213840;
        public static final int hcb_button_ghost_alt_textcolor_disable = 2047213841;
        public static final int hcb_button_ghost_alt_textcolor_enable = 2047213842;
        public static final int hcb_button_ghost_textcolor_disable = 2047213843;
        public static final int hcb_button_ghost_textcolor_enable = 2047213844;
        public static final int hcb_button_trade_alt_textcolor = 2047213845;
        public static final int hcb_button_trade_textcolor = 2047213846;
        public static final int hcb_divider_1 = 2047213847;
        public static final int hcb_divider_2 = 2047213848;
        public static final int hcb_neutral_1 = 2047213849;
        /**
         * hcb_neutral_10 (2047213850) is declared between hcb_neutral_1 and hcb_neutral_2,
         * following the text order of the names. So hcb_neutral_2 is 2047213851, not hcb_neutral_1
         * + 1 = 2047213850, and deriving hcb_neutral_N from hcb_neutral_1 gives the wrong field.
         */
        public static final int hcb_neutral_10 = 2047213850;
        public static final int hcb_neutral_2 = 2047213851;
        public static final int hcb_neutral_3 = 2047213852;
        public static final int hcb_neutral_4 = 2047213853;
        public static final int hcb_neutral_5 = 2047213854;
        public static final int hcb_neutral_6 = 2047213855;
        public static final int hcb_neutral_7 = 2047213856;
        public static final int hcb_neutral_8 = 2047213857;
        public static final int hcb_neutral_9 = 2047213858;
        public static final int hcb_notice_bar_error_background = 2047213859;
        public static final int hcb_notice_bar_error_message = 2047213860;
        public static final int hcb_notice_bar_info_background = 2047213861;
        public static final int hcb_notice_bar_info_message = 2047213862;
        public static final int hcb_notice_bar_warn_background = 2047213863;
        public static final int hcb_notice_bar_warn_message = 2047213864;
        public static final int hcb_search_edit_color = 2047213865;
        public static final int hcb_search_edit_hint_color = 2047213866;
        public static final int hcb_search_submit_text_color = 2047213867;
        public static final int hcb_state_error = 2047213868;
        public static final int hcb_state_error_background = 2047213869;
        public static final int hcb_state_ok = 2047213870;
        public static final int hcb_state_ok_background = 2047213871;
        public static final int hcb_state_warn = 2047213872;
        public static final int hcb_state_warn_background = 2047213873;
        public static final int hcb_step_indicator_circle_border_color = 2047213874;
        public static final int hcb_step_indicator_circle_filled_color = 2047213875;
        public static final int hcb_step_indicator_demo_done_step_circle_filled_color = 2047213876;
        public static final int hcb_step_indicator_demo_done_step_number_text_color = 2047213877;
        public static final int hcb_step_indicator_done_step_circle_filled_color = 2047213878;
        public static final int hcb_step_indicator_done_step_number_text_color = 2047213879;
        public static final int hcb_step_indicator_done_stepp_secondary_text_color = 2047213880;
        public static final int hcb_step_indicator_secondary_text_color = 2047213881;
        public static final int hcb_step_indicator_step_number_text_color = 2047213882;
        public static final int hcb_tab_indicator_color = 2047213883;
        public static final int hcb_tab_text_normal_color = 2047213884;
        public static final int hcb_tab_text_selected_color = 2047213885;
        public static final int hcb_vi_common = 2047213886;
        public static final int hcb_vi_common_alt = 2047213887;
        public static final int hcb_vi_common_click = 2047213888;
        public static final int hcb_vi_energy = 2047213889;
        public static final int hcb_vi_enterprise = 2047213890;
        public static final int hcb_vi_enterprise_alt = 2047213891;
        public static final int hcb_vi_etc = 2047213892;
        public static final int hcb_vi_finance = 2047213893;
        public static final int hcb_vi_insurance = 2047213894;
        public static final int hcb_vi_selfService = 2047213895;
        public static final int highlighted_text_material_dark = 2047213896;
        public static final int highlighted_text_material_light = 2047213897;
        public static final int listpress = 2047213901;
        public static final int material_blue_grey_80 = 2047213903;
        public static final int material_blue_grey_800 = 2047213904;
        public static final int material_blue_grey_90 = 2047213905;
        public static final int material_blue_grey_900 = 2047213906;
        public static final int material_blue_grey_95 = 2047213907;
        public static final int material_blue_grey_950 = 2047213908;
        public static final int material_deep_teal_20 = 2047213909;
        public static final int material_deep_teal_200 = 2047213910;
        public static final int material_deep_teal_50 = 2047213911;
        public static final int material_deep_teal_500 = 2047213912;
        public static final int material_grey_100 = 2047213913;
        public static final int material_grey_300 = 2047213914;
        public static final int material_grey_50 = 2047213915;
        public static final int material_grey_600 = 2047213916;
        public static final int material_grey_800 = 2047213917;
        public static final int material_grey_850 = 2047213918;
        public static final int material_grey_900 = 2047213919;
        /**
         * mc1 to mc4, with mc2_50f declared between mc2 and mc3, use 2047213936 to 2047213940 with
         * no gap. As a result, mc3 is mc1 + 3, not mc1 + 2.
         */
        public static final int mc1 = 2047213936;
        public static final int mc2 = 2047213937;
        public static final int mc2_50f = 2047213938;
        public static final int mc3 = 2047213939;
        public static final int mc4 = 2047213940;
        public static final int new_yellow = 2047213992;
        public static final int notification_action_color_filter = 2047213993;
        public static final int notification_icon_bg_color = 2047213994;
        public static final int notification_material_background_media_default_color = 2047213995;
        public static final int obu_c3_text_color = 2047213996;
        public static final int obu_c7_line_color = 2047213997;
        /**
         * Blank final set to 2047213998 in the static block. It fills the slot between
         * obu_c7_line_color (2047213997) and obu_color_EEEEEE (2047213999), so the obu_ colors
         * form an unbroken run from 2047213996 to 2047214006 even though one member is not a
         * compile-time constant.
         */
        public static final int obu_color_AC1;
        public static final int obu_color_EEEEEE = 2047213999;
        public static final int obu_color_F5F5F5 = 2047214000;
        public static final int obu_color_FA8716 = 2047214001;
        public static final int obu_color_FFD338 = 2047214002;
        public static final int obu_color_FFF8E6 = 2047214003;
        public static final int obu_color_MC2 = 2047214004;
        public static final int obu_hcb_neutral_1 = 2047214005;
        public static final int obu_hcb_neutral_4 = 2047214006;
        public static final int primary_dark_material_dark = 2047214014;
        public static final int primary_dark_material_light = 2047214015;
        public static final int primary_material_dark = 2047214016;
        public static final int primary_material_light = 2047214017;
        public static final int primary_text_default_material_dark = 2047214018;
        public static final int primary_text_default_material_light = 2047214019;
        public static final int primary_text_disabled_material_dark = 2047214020;
        public static final int primary_text_disabled_material_light = 2047214021;
        public static final int red_btn_bg_color = 2047214025;
        public static final int red_btn_bg_pressed_color = 2047214026;
        public static final int ripple_material_dark = 2047214027;
        public static final int ripple_material_light = 2047214028;
        public static final int secondary_text_default_material_dark = 2047214029;
        public static final int secondary_text_default_material_light = 2047214030;
        public static final int secondary_text_disabled_material_dark = 2047214031;
        public static final int secondary_text_disabled_material_light = 2047214032;
        public static final int send_code_selector = 2047214033;
        public static final int success_stroke_color = 2047214034;
        public static final int sweet_dialog_bg_color = 2047214035;
        public static final int switch_thumb_disabled_material_dark = 2047214036;
        public static final int switch_thumb_disabled_material_light = 2047214037;
        public static final int switch_thumb_material_dark = 2047214038;
        public static final int switch_thumb_material_light = 2047214039;
        public static final int switch_thumb_normal_material_dark = 2047214040;
        public static final int switch_thumb_normal_material_light = 2047214041;
        public static final int text_color = 2047214048;
        public static final int text_default = 2047214049;
        public static final int tooltip_background_dark = 2047214052;
        public static final int tooltip_background_light = 2047214053;
        public static final int trans_success_stroke_color = 2047214054;
        public static final int ucrop_color_default_crop_frame = 2047214056;
        public static final int ucrop_color_default_crop_grid = 2047214057;
        public static final int ucrop_color_default_dimmed = 2047214058;
        public static final int ucrop_color_default_logo = 2047214059;
        public static final int ucrop_color_widget_active = 2047214060;
        public static final int warning_stroke_color = 2047214065;
        public static final int white = 2047214066;
        public static final int ymm_btn_bg_normal = 2047214073;
        public static final int ymm_btn_bg_pressed = 2047214074;
        public static final int ymm_btn_text_normal = 2047214075;
        /**
         * Highest ColorRes value, 2047214076; DrawableRes starts well above it, at 2047344646.
         */
        public static final int ymm_btn_text_pressed = 2047214076;

        static {
            // Runs once, when ColorRes is initialized, for example on the first read of any of
            // these five blank finals. Reads of the constant fields above are inlined and do not
            // trigger it. Java requires each blank final to be assigned exactly once here, so
            // dropping or repeating a line stops compilation. No line reads another field, so the
            // order of the lines has no effect on the results.
            color_1a1a1a = 2047213655;
            color_457dff = 2047213667;
            color_888888 = 2047213682;
            color_ff7000 = 2047213745;
            obu_color_AC1 = 2047213998;
        }
    }

    /**
     * Drawable entries, valued from 2047344646 to 2047345644, above ColorRes and below IdRes.
     * Values rise in declaration order but leave gaps; for example, abc_vector_test (2047344731)
     * is followed by arrow_down (2047344763). Twenty-five fields are blank finals filled by the
     * static block at the end of the class; the rest are constants.
     */
    public static final class DrawableRes {
        public static final int abc_ab_share_pack_mtrl_alpha = 2047344646;
        public static final int abc_action_bar_item_background_material = 2047344647;
        public static final int abc_btn_borderless_material = 2047344648;
        public static final int abc_btn_check_material = 2047344649;
        public static final int abc_btn_check_material_anim = 2047344650;
        /**
         * The suffixes 000 and 015 are not reflected in the values: these two fields are
         * consecutive (2047344651, 2047344652), so a field's number cannot be derived from the
         * digits in its name.
         */
        public static final int abc_btn_check_to_on_mtrl_000 = 2047344651;
        public static final int abc_btn_check_to_on_mtrl_015 = 2047344652;
        public static final int abc_btn_colored_material = 2047344653;
        public static final int abc_btn_default_mtrl_shape = 2047344654;
        public static final int abc_btn_radio_material = 2047344655;
        public static final int abc_btn_radio_material_anim = 2047344656;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2047344657;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2047344658;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2047344659;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2047344660;
        public static final int abc_cab_background_internal_bg = 2047344661;
        public static final int abc_cab_background_top_material = 2047344662;
        public static final int abc_cab_background_top_mtrl_alpha = 2047344663;
        public static final int abc_control_background_material = 2047344664;
        public static final int abc_dialog_material_background = 2047344665;
        public static final int abc_edit_text_material = 2047344666;
        public static final int abc_ic_ab_back_material = 2047344667;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2047344668;
        public static final int abc_ic_clear_material = 2047344669;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2047344670;
        public static final int abc_ic_go_search_api_material = 2047344671;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2047344672;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2047344673;
        public static final int abc_ic_menu_overflow_material = 2047344674;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2047344675;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2047344676;
        public static final int abc_ic_menu_share_mtrl_alpha = 2047344677;
        public static final int abc_ic_search_api_material = 2047344678;
        public static final int abc_ic_star_black_16dp = 2047344679;
        public static final int abc_ic_star_black_36dp = 2047344680;
        public static final int abc_ic_star_black_48dp = 2047344681;
        public static final int abc_ic_star_half_black_16dp = 2047344682;
        public static final int abc_ic_star_half_black_36dp = 2047344683;
        public static final int abc_ic_star_half_black_48dp = 2047344684;
        public static final int abc_ic_voice_search_api_material = 2047344685;
        public static final int abc_item_background_holo_dark = 2047344686;
        public static final int abc_item_background_holo_light = 2047344687;
        public static final int abc_list_divider_material = 2047344688;
        public static final int abc_list_divider_mtrl_alpha = 2047344689;
        public static final int abc_list_focused_holo = 2047344690;
        public static final int abc_list_longpressed_holo = 2047344691;
        public static final int abc_list_pressed_holo_dark = 2047344692;
        public static final int abc_list_pressed_holo_light = 2047344693;
        public static final int abc_list_selector_background_transition_holo_dark = 2047344694;
        public static final int abc_list_selector_background_transition_holo_light = 2047344695;
        public static final int abc_list_selector_disabled_holo_dark = 2047344696;
        public static final int abc_list_selector_disabled_holo_light = 2047344697;
        public static final int abc_list_selector_holo_dark = 2047344698;
        public static final int abc_list_selector_holo_light = 2047344699;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2047344700;
        public static final int abc_popup_background_mtrl_mult = 2047344701;
        public static final int abc_ratingbar_indicator_material = 2047344702;
        public static final int abc_ratingbar_material = 2047344703;
        public static final int abc_ratingbar_small_material = 2047344704;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2047344705;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2047344706;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2047344707;
        public static final int abc_scrubber_primary_mtrl_alpha = 2047344708;
        public static final int abc_scrubber_track_mtrl_alpha = 2047344709;
        public static final int abc_seekbar_thumb_material = 2047344710;
        public static final int abc_seekbar_tick_mark_material = 2047344711;
        public static final int abc_seekbar_track_material = 2047344712;
        public static final int abc_spinner_mtrl_am_alpha = 2047344713;
        public static final int abc_spinner_textfield_background_material = 2047344714;
        public static final int abc_switch_thumb_material = 2047344715;
        public static final int abc_switch_track_mtrl_alpha = 2047344716;
        public static final int abc_tab_indicator_material = 2047344717;
        public static final int abc_tab_indicator_mtrl_alpha = 2047344718;
        public static final int abc_text_cursor_material = 2047344719;
        public static final int abc_text_select_handle_left_mtrl_dark = 2047344720;
        public static final int abc_text_select_handle_left_mtrl_light = 2047344721;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2047344722;
        public static final int abc_text_select_handle_middle_mtrl_light = 2047344723;
        public static final int abc_text_select_handle_right_mtrl_dark = 2047344724;
        public static final int abc_text_select_handle_right_mtrl_light = 2047344725;
        public static final int abc_textfield_activated_mtrl_alpha = 2047344726;
        public static final int abc_textfield_default_mtrl_alpha = 2047344727;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2047344728;
        public static final int abc_textfield_search_default_mtrl_alpha = 2047344729;
        public static final int abc_textfield_search_material = 2047344730;
        public static final int abc_vector_test = 2047344731;
        public static final int arrow_down = 2047344763;
        public static final int arrow_up = 2047344764;
        public static final int bg_btn_bluesolid = 2047344775;
        public static final int bg_color_457dff_4radius = 2047344785;
        public static final int bg_color_457dff_6radius = 2047344786;
        public static final int bg_color_ffffff_6radius = 2047344787;
        public static final int bg_custom_dialog = 2047344791;
        public static final int bg_list_item = 2047344812;
        public static final int btn_blue_solid_disable = 2047344868;
        public static final int btn_bluesolid_normal = 2047344869;
        public static final int btn_bluesolid_press = 2047344870;
        public static final int btn_checkbox_checked_mtrl = 2047344871;
        public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2047344872;
        public static final int btn_checkbox_unchecked_mtrl = 2047344873;
        public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2047344874;
        public static final int btn_radio_off_mtrl = 2047344877;
        public static final int btn_radio_off_to_on_mtrl_animation = 2047344878;
        public static final int btn_radio_on_mtrl = 2047344879;
        public static final int btn_radio_on_to_off_mtrl_animation = 2047344880;
        public static final int btn_take_photo = 2047344881;
        public static final int button_bg = 2047344882;
        public static final int cam_focus = 2047344887;
        public static final int camera_flash_auto = 2047344888;
        public static final int camera_flash_off = 2047344889;
        public static final int camera_flash_on = 2047344890;
        public static final int camera_flip = 2047344891;
        public static final int camera_library = 2047344892;
        /**
         * car_01 to car_06 are consecutive (2047344899 to 2047344904), so car_0N equals car_01 + N
         * - 1 for N from 1 to 6. first_in_c1 to first_in_c6 below form a similar run, from
         * 2047344956 to 2047344961.
         */
        public static final int car_01 = 2047344899;
        public static final int car_02 = 2047344900;
        public static final int car_03 = 2047344901;
        public static final int car_04 = 2047344902;
        public static final int car_05 = 2047344903;
        public static final int car_06 = 2047344904;
        public static final int dialog_background = 2047344929;
        public static final int error_center_x = 2047344945;
        public static final int error_circle = 2047344946;
        public static final int first_in_c1 = 2047344956;
        public static final int first_in_c2 = 2047344957;
        public static final int first_in_c3 = 2047344958;
        public static final int first_in_c4 = 2047344959;
        public static final int first_in_c5 = 2047344960;
        public static final int first_in_c6 = 2047344961;
        public static final int gray_button_background = 2047344963;
        public static final int hcb_bottom_sheet_button_background = 2047344982;
        public static final int hcb_bottom_sheet_item_background = 2047344983;
        public static final int hcb_btn_check = 2047344985;
        public static final int hcb_btn_single_check = 2047344989;
        public static final int hcb_button_bottom_alt_background = 2047344990;
        public static final int hcb_button_bottom_background = 2047344991;
        public static final int hcb_button_common_alt_background = 2047344992;
        public static final int hcb_button_common_alt_textcolor = 2047344993;
        public static final int hcb_button_common_background = 2047344994;
        public static final int hcb_button_common_textcolor = 2047344995;
        public static final int hcb_button_ghost_alt_background = 2047344996;
        public static final int hcb_button_ghost_alt_textcolor = 2047344997;
        public static final int hcb_button_ghost_background = 2047344998;
        public static final int hcb_button_ghost_textcolor = 2047344999;
        public static final int hcb_button_trade_alt_background = 2047345000;
        public static final int hcb_button_trade_background = 2047345001;
        public static final int hcb_dialog_background = 2047345002;
        public static final int hcb_dialog_button_negative_background = 2047345003;
        public static final int hcb_dialog_button_neutral_background = 2047345004;
        public static final int hcb_dialog_button_positive_background = 2047345005;
        public static final int hcb_dialog_edit_background = 2047345006;
        public static final int hcb_divider_dash = 2047345007;
        public static final int hcb_icon_action_toast_close = 2047345008;
        public static final int hcb_icon_action_toast_speaker = 2047345009;
        public static final int hcb_icon_bottom_sheet_arrow_back = 2047345010;
        public static final int hcb_icon_bottom_sheet_arrow_right = 2047345011;
        public static final int hcb_icon_bottom_sheet_checked = 2047345012;
        public static final int hcb_icon_check_off = 2047345013;
        public static final int hcb_icon_check_off_disable = 2047345014;
        public static final int hcb_icon_check_on = 2047345015;
        public static final int hcb_icon_check_on_disable = 2047345016;
        public static final int hcb_icon_dialog_doubt = 2047345017;
        public static final int hcb_icon_dialog_error = 2047345018;
        public static final int hcb_icon_dialog_success = 2047345019;
        public static final int hcb_icon_dialog_warn = 2047345020;
        public static final int hcb_icon_filter_arrow_down = 2047345021;
        public static final int hcb_icon_filter_arrow_up = 2047345022;
        public static final int hcb_icon_notice_bar_error = 2047345023;
        public static final int hcb_icon_notice_bar_error_close = 2047345024;
        public static final int hcb_icon_notice_bar_info_close = 2047345025;
        public static final int hcb_icon_notice_bar_warn = 2047345026;
        public static final int hcb_icon_notice_bar_warn_close = 2047345027;
        public static final int hcb_icon_search_back = 2047345028;
        public static final int hcb_icon_search_close = 2047345029;
        public static final int hcb_icon_search_magnifier = 2047345030;
        public static final int hcb_icon_single_check_on = 2047345031;
        public static final int hcb_search_button_background = 2047345034;
        public static final int hcb_search_edit_background = 2047345035;
        public static final int hcb_search_edit_cursor = 2047345036;
        public static final int hcb_switch_thumb = 2047345037;
        public static final int hcb_switch_thumb_off = 2047345038;
        public static final int hcb_switch_thumb_on = 2047345039;
        public static final int hcb_switch_track = 2047345040;
        public static final int hcb_switch_track_off = 2047345041;
        public static final int hcb_switch_track_on = 2047345042;
        public static final int hcb_toast_background = 2047345043;
        /**
         * Blank final set to 2047345099 in the static block. The eleven ic_open_ fields fill the
         * unbroken range 2047345099 to 2047345109, but only ic_open_changxing_small (2047345100)
         * is a constant. The other ten are read at run time, so a switch over these values can use
         * only that one field as a case label.
         */
        public static final int ic_open_card;
        public static final int ic_open_changxing_small = 2047345100;
        /**
         * Blank final set to 2047345101, one above the constant ic_open_changxing_small, so the
         * two fields differ by a single number.
         */
        public static final int ic_open_changxing_small_v2;
        public static final int ic_open_guangxi_small;
        public static final int ic_open_longtong_small;
        public static final int ic_open_qiantong_small;
        public static final int ic_open_shandong_small;
        public static final int ic_open_shanxi_small;
        public static final int ic_open_sutong_small;
        public static final int ic_open_yuetong_small;
        public static final int ic_open_zhetong_small;
        public static final int icon_blue = 2047345176;
        public static final int icon_check_dialog_close = 2047345185;
        public static final int icon_nav_arrow_back = 2047345244;
        public static final int item_pressed = 2047345286;
        public static final int left_button_background = 2047345307;
        public static final int list_error_img = 2047345315;
        /**
         * Same simple name as ColorRes.mc2 but a different number (2047345346 against 2047213937).
         * Both fields are plain int, so using the wrong class's mc2 compiles without complaint and
         * only yields a number from the other range.
         */
        public static final int mc2 = 2047345346;
        public static final int notification_action_background = 2047345364;
        public static final int notification_bg = 2047345365;
        public static final int notification_bg_low = 2047345366;
        public static final int notification_bg_low_normal = 2047345367;
        public static final int notification_bg_low_pressed = 2047345368;
        public static final int notification_bg_normal = 2047345369;
        public static final int notification_bg_normal_pressed = 2047345370;
        public static final int notification_icon_background = 2047345371;
        public static final int notification_template_icon_bg = 2047345372;
        public static final int notification_template_icon_low_bg = 2047345373;
        public static final int notification_tile_bg = 2047345374;
        public static final int notify_panel_notification_icon_bg = 2047345375;
        /**
         * obu_aitesi and the five obu_blue_tip_ fields below are blank finals, given 2047345376 to
         * 2047345381 in the static block. They sit directly after
         * notify_panel_notification_icon_bg (2047345375) and before the constant
         * obu_car_front_pic_icon (2047345382).
         */
        public static final int obu_aitesi;
        public static final int obu_blue_tip_chenggu;
        public static final int obu_blue_tip_jinyi;
        public static final int obu_blue_tip_juli;
        /**
         * Set to 2047345380, one above obu_blue_tip_juli and one below obu_blue_tip_woqi. Its
         * value follows its place in the declarations, not the alphabetical place of its name.
         */
        public static final int obu_blue_tip_aldaria;
        public static final int obu_blue_tip_woqi;
        public static final int obu_car_front_pic_icon = 2047345382;
        public static final int obu_car_head_45 = 2047345383;
        public static final int obu_car_head_setup = 2047345384;
        /**
         * obu_cheng_gu (2047345385) and obu_default (2047345386) are blank finals. They fall
         * between the constants obu_car_head_setup (2047345384) and obu_head_pic_icon
         * (2047345387).
         */
        public static final int obu_cheng_gu;
        public static final int obu_default;
        public static final int obu_head_pic_icon = 2047345387;
        public static final int obu_ic_small_arrow = 2047345388;
        public static final int obu_icon_back_title = 2047345389;
        public static final int obu_icon_close_dialog = 2047345390;
        public static final int obu_icon_etc_arrow = 2047345391;
        public static final int obu_icon_question = 2047345392;
        public static final int obu_install_pic_icon = 2047345393;
        /**
         * obu_jinyi (2047345394) and obu_juli (2047345395) follow obu_install_pic_icon
         * (2047345393). No field takes 2047345396 or 2047345397 before obu_long_tip.
         */
        public static final int obu_jinyi;
        public static final int obu_juli;
        public static final int obu_long_tip = 2047345398;
        public static final int obu_open_success = 2047345399;
        public static final int obu_open_success_new = 2047345400;
        public static final int obu_shape_circle_f0f7ff = 2047345401;
        /**
         * obu_wan_ji, obu_wan_ji_9901 and obu_woqi take 2047345402 to 2047345404 in the static
         * block, right after shape_obu_circle_f0f7ff (2047345401). The next field, orange1, is at
         * 2047345420.
         */
        public static final int obu_wan_ji;
        public static final int obu_wan_ji_9901;
        public static final int obu_woqi;
        public static final int orange1 = 2047345420;
        public static final int orange2 = 2047345421;
        public static final int orange3 = 2047345422;
        public static final int read_card_default_pic = 2047345437;
        public static final int red_button_background = 2047345441;
        public static final int right_button_background = 2047345457;
        public static final int see_demo_pic_bg = 2047345461;
        public static final int see_demo_pic_btn = 2047345462;
        /**
         * Blank final set to 2047345463, one above the constant see_demo_pic_btn (2047345462).
         */
        public static final int see_obu_install_pic;
        public static final int shape_cricle_mbutton = 2047345530;
        public static final int shape_cricle_mbutton_blue = 2047345531;
        public static final int shape_obu_457dff_radius_6 = 2047345576;
        public static final int shape_obu_457dff_radius_8 = 2047345577;
        public static final int shape_obu_btn_blue = 2047345578;
        public static final int shape_obu_btn_yellow = 2047345579;
        public static final int shape_obu_check_result_content = 2047345580;
        public static final int shape_obu_check_result_dialog = 2047345581;
        public static final int shape_obu_f5f5f5_radius_6 = 2047345582;
        public static final int shape_obu_f5f5f5_radius_top_6 = 2047345583;
        public static final int shape_obu_item_white = 2047345584;
        public static final int shape_obu_select_bg = 2047345585;
        public static final int shape_obu_white_radius_10 = 2047345586;
        public static final int shape_white_write_bg = 2047345602;
        public static final int shape_white_write_frame = 2047345603;
        public static final int single_button_background = 2047345605;
        public static final int success_bow = 2047345608;
        public static final int success_circle = 2047345609;
        public static final int test_shape = 2047345611;
        public static final int text_normal = 2047345613;
        public static final int thumbnails = 2047345615;
        public static final int title_btn_normal = 2047345617;
        public static final int title_btn_pressed = 2047345618;
        public static final int tooltip_frame_dark = 2047345619;
        public static final int tooltip_frame_light = 2047345620;
        public static final int ucrop_ic_crop = 2047345621;
        /**
         * Blank final set to 2047345623. It lies between ucrop_ic_crop (2047345621) and
         * warning_circle (2047345631), with 2047345622 unused.
         */
        public static final int upload_img_obu;
        public static final int warning_circle = 2047345631;
        public static final int warning_sigh = 2047345633;
        public static final int wb_back_btn_normal = 2047345634;
        public static final int wb_back_btn_pressed = 2047345635;
        /**
         * Highest DrawableRes value, 2047345644; IdRes begins above it, at 2047410177.
         */
        public static final int withe = 2047345644;

        static {
            // Runs when DrawableRes is initialized, which a read of any of these twenty-five
            // fields forces. A read of a constant such as obu_head_pic_icon is inlined at compile
            // time and does not run this block. Each line only stores a literal, so the line order
            // does not matter, but every blank final must be assigned here exactly once or the
            // class does not compile.
            ic_open_card = 2047345099;
            ic_open_changxing_small_v2 = 2047345101;
            ic_open_guangxi_small = 2047345102;
            ic_open_longtong_small = 2047345103;
            ic_open_qiantong_small = 2047345104;
            ic_open_shandong_small = 2047345105;
            ic_open_shanxi_small = 2047345106;
            ic_open_sutong_small = 2047345107;
            ic_open_yuetong_small = 2047345108;
            ic_open_zhetong_small = 2047345109;
            obu_aitesi = 2047345376;
            obu_blue_tip_chenggu = 2047345377;
            obu_blue_tip_jinyi = 2047345378;
            obu_blue_tip_juli = 2047345379;
            obu_blue_tip_aldaria = 2047345380;
            obu_blue_tip_woqi = 2047345381;
            obu_cheng_gu = 2047345385;
            obu_default = 2047345386;
            obu_jinyi = 2047345394;
            obu_juli = 2047345395;
            obu_wan_ji = 2047345402;
            obu_wan_ji_9901 = 2047345403;
            obu_woqi = 2047345404;
            see_obu_install_pic = 2047345463;
            upload_img_obu = 2047345623;
        }
    }

    /**
     * Id entries, valued from 2047410177 to 2047412013. This is the widest range of the six
     * classes and the one with the most blank finals, all assigned in the static block at its end.
     * Values rise in declaration order, and the uppercase names BOTTOM, CENTER and TOP come first
     * with the lowest values. Java names are case sensitive, so BOTTOM (2047410177) and bottom
     * (2047410262) are separate fields, as are TOP (2047410186) and top (2047411249).
     */
    public static final class IdRes {
        public static final int BOTTOM = 2047410177;
        public static final int CENTER = 2047410180;
        public static final int TOP = 2047410186;
        public static final int accessibility_action_clickable_span = 2047410189;
        /**
         * accessibility_custom_action_0 to _31 take the 32 consecutive values 2047410190 to
         * 2047410221, ordered by how their names sort as text, not by their numbers. So _1 is
         * 2047410191, _10 is 2047410192 and _2 is 2047410202. Code that wants action N must name
         * the field, because 2047410190 + 2 lands on _10, not _2.
         */
        public static final int accessibility_custom_action_0 = 2047410190;
        public static final int accessibility_custom_action_1 = 2047410191;
        public static final int accessibility_custom_action_10 = 2047410192;
        public static final int accessibility_custom_action_11 = 2047410193;
        public static final int accessibility_custom_action_12 = 2047410194;
        public static final int accessibility_custom_action_13 = 2047410195;
        public static final int accessibility_custom_action_14 = 2047410196;
        public static final int accessibility_custom_action_15 = 2047410197;
        public static final int accessibility_custom_action_16 = 2047410198;
        public static final int accessibility_custom_action_17 = 2047410199;
        public static final int accessibility_custom_action_18 = 2047410200;
        public static final int accessibility_custom_action_19 = 2047410201;
        public static final int accessibility_custom_action_2 = 2047410202;
        public static final int accessibility_custom_action_20 = 2047410203;
        public static final int accessibility_custom_action_21 = 2047410204;
        public static final int accessibility_custom_action_22 = 2047410205;
        public static final int accessibility_custom_action_23 = 2047410206;
        public static final int accessibility_custom_action_24 = 2047410207;
        public static final int accessibility_custom_action_25 = 2047410208;
        public static final int accessibility_custom_action_26 = 2047410209;
        public static final int accessibility_custom_action_27 = 2047410210;
        public static final int accessibility_custom_action_28 = 2047410211;
        public static final int accessibility_custom_action_29 = 2047410212;
        public static final int accessibility_custom_action_3 = 2047410213;
        public static final int accessibility_custom_action_30 = 2047410214;
        public static final int accessibility_custom_action_31 = 2047410215;
        public static final int accessibility_custom_action_4 = 2047410216;
        public static final int accessibility_custom_action_5 = 2047410217;
        public static final int accessibility_custom_action_6 = 2047410218;
        public static final int accessibility_custom_action_7 = 2047410219;
        public static final int accessibility_custom_action_8 = 2047410220;
        public static final int accessibility_custom_action_9 = 2047410221;
        public static final int action0 = 2047410222;
        public static final int action_bar = 2047410223;
        public static final int action_bar_activity_content = 2047410224;
        public static final int action_bar_container = 2047410225;
        public static final int action_bar_root = 2047410226;
        public static final int action_bar_spinner = 2047410227;
        public static final int action_bar_subtitle = 2047410228;
        public static final int action_bar_title = 2047410229;
        public static final int action_container = 2047410230;
        public static final int action_context_bar = 2047410231;
        public static final int action_divider = 2047410232;
        public static final int action_image = 2047410233;
        public static final int action_menu_divider = 2047410234;
        public static final int action_menu_presenter = 2047410235;
        public static final int action_mode_bar = 2047410236;
        public static final int action_mode_bar_stub = 2047410237;
        public static final int action_mode_close_button = 2047410238;
        public static final int action_text = 2047410239;
        public static final int actions = 2047410240;
        /**
         * Blank final set to 2047410241 in the static block, between actions (2047410240) and
         * activity_chooser_view_content (2047410242). A switch over ids can therefore use actions
         * as a case label but not active.
         */
        public static final int active;
        public static final int activity_chooser_view_content = 2047410242;
        public static final int add = 2047410249;
        public static final int alertTitle = 2047410250;
        public static final int always = 2047410252;
        public static final int async = 2047410253;
        public static final int back = 2047410255;
        public static final int beginning = 2047410257;
        public static final int blocking = 2047410260;
        public static final int bottom = 2047410262;
        public static final int bottom_divider = 2047410263;
        /**
         * btn0015Info and btn001BInfo (2047410264, 2047410265) open the btn fields. Among all the
         * btn fields, btnNext (2047410272) and btn_ok (2047410306) are the only constants, so a
         * switch over these ids can name just those two as case labels; the rest have to be
         * compared with if statements.
         */
        public static final int btn0015Info;
        public static final int btn001BInfo;
        public static final int btnChange;
        public static final int btnNext = 2047410272;
        public static final int btnShowAction;
        public static final int btnSubmit;
        public static final int btnSysInfo;
        public static final int btnUploadPic1;
        public static final int btn_browse;
        public static final int btn_cancel;
        public static final int btn_close;
        public static final int btn_confirm;
        public static final int btn_go_edit_info;
        public static final int btn_look;
        public static final int btn_ok = 2047410306;
        /**
         * Same name as DrawableRes.btn_take_photo, which is a constant 2047344881. Here it is a
         * blank final set to 2047410323, so the two differ both in value and in whether they are
         * compile-time constants.
         */
        public static final int btn_take_photo;
        public static final int btn_wexin_active;
        public static final int buttonLayout = 2047410333;
        public static final int buttonPanel = 2047410334;
        public static final int camera_top = 2047410335;
        public static final int cancel_action = 2047410337;
        public static final int cancel_button = 2047410338;
        public static final int carInfo;
        public static final int cardNo;
        public static final int change = 2047410351;
        public static final int checkbox = 2047410353;
        public static final int checked = 2047410354;
        public static final int chronometer = 2047410361;
        public static final int collapseActionView = 2047410372;
        public static final int confirm_button = 2047410373;
        public static final int connectStatus;
        public static final int content = 2047410378;
        public static final int contentPanel = 2047410379;
        public static final int content_listview = 2047410381;
        public static final int content_text = 2047410382;
        public static final int custom = 2047410386;
        public static final int customPanel = 2047410387;
        public static final int custom_image = 2047410388;
        public static final int decor_content_parent = 2047410396;
        public static final int default_activity_button = 2047410397;
        public static final int detail_btn = 2047410404;
        public static final int dialog_button = 2047410410;
        public static final int disableHome = 2047410418;
        public static final int discard = 2047410419;
        public static final int disconnect;
        public static final int down = 2047410422;
        public static final int edit_query = 2047410424;
        public static final int empt_data = 2047410425;
        public static final int empty_img = 2047410426;
        public static final int end = 2047410428;
        public static final int end_padder = 2047410429;
        public static final int error = 2047410432;
        public static final int error_frame = 2047410433;
        public static final int error_x = 2047410434;
        /**
         * All ten et fields, from etAxleNum to et_send_sms_code, are blank finals. Their values
         * run 2047410435 to 2047410447, skipping 2047410438 and 2047410442 to 2047410444, with
         * et_send_sms_code alone at 2047410476.
         */
        public static final int etAxleNum;
        public static final int etBizScope;
        public static final int etCardNo;
        public static final int etIdCardSuffix;
        public static final int etLisenceNo;
        public static final int etOrderNum;
        public static final int etSn;
        public static final int etVerifyCode;
        public static final int etVin;
        public static final int et_send_sms_code;
        public static final int expand_activities_button = 2047410483;
        public static final int expanded_menu = 2047410484;
        public static final int fab_expand_menu_button = 2047410485;
        public static final int fab_label = 2047410486;
        public static final int firstInImg = 2047410492;
        public static final int fl_root = 2047410523;
        public static final int fl_send_sms_root_view;
        public static final int flashBtn = 2047410534;
        public static final int focus_index = 2047410536;
        public static final int foot_progress = 2047410540;
        public static final int foot_promt = 2047410541;
        public static final int forever = 2047410542;
        /**
         * Blank final set to 2047410543, between forever (2047410542) and gone (2047410546).
         */
        public static final int frag_container;
        public static final int gone = 2047410546;
        public static final int gridview = 2047410547;
        public static final int group_divider = 2047410548;
        public static final int gvChannel;
        public static final int gvObuType;
        /**
         * The hcb_ ids, from hcb_action_toast_button to hcb_toast_text, use the 49 consecutive
         * values 2047410559 to 2047410607. All of them are constants and can label switch cases.
         */
        public static final int hcb_action_toast_button = 2047410559;
        public static final int hcb_action_toast_close = 2047410560;
        public static final int hcb_action_toast_container = 2047410561;
        public static final int hcb_action_toast_icon = 2047410562;
        public static final int hcb_action_toast_message = 2047410563;
        public static final int hcb_action_toast_title = 2047410564;
        public static final int hcb_bottom_sheet_bottom_panel = 2047410565;
        public static final int hcb_bottom_sheet_button_bottom = 2047410566;
        public static final int hcb_bottom_sheet_button_top_left = 2047410567;
        public static final int hcb_bottom_sheet_button_top_right = 2047410568;
        public static final int hcb_bottom_sheet_choice_icon = 2047410569;
        public static final int hcb_bottom_sheet_choice_title = 2047410570;
        public static final int hcb_bottom_sheet_container = 2047410571;
        public static final int hcb_bottom_sheet_content_panel = 2047410572;
        public static final int hcb_bottom_sheet_item_title = 2047410573;
        public static final int hcb_bottom_sheet_multi_level_arrow = 2047410574;
        public static final int hcb_bottom_sheet_multi_level_caption = 2047410575;
        public static final int hcb_bottom_sheet_multi_level_title = 2047410576;
        public static final int hcb_bottom_sheet_title = 2047410577;
        public static final int hcb_bottom_sheet_title_panel = 2047410578;
        public static final int hcb_bottom_sheet_title_stub = 2047410579;
        public static final int hcb_date_picker_container = 2047410580;
        public static final int hcb_date_picker_day = 2047410581;
        public static final int hcb_date_picker_month = 2047410582;
        public static final int hcb_date_picker_year = 2047410583;
        public static final int hcb_dialog_button_layout = 2047410584;
        public static final int hcb_dialog_button_negative = 2047410585;
        public static final int hcb_dialog_button_neutral = 2047410586;
        public static final int hcb_dialog_button_panel = 2047410587;
        public static final int hcb_dialog_button_positive = 2047410588;
        public static final int hcb_dialog_container = 2047410589;
        public static final int hcb_dialog_custom_panel = 2047410590;
        public static final int hcb_dialog_edit = 2047410591;
        public static final int hcb_dialog_icon = 2047410592;
        public static final int hcb_dialog_message = 2047410593;
        public static final int hcb_dialog_title = 2047410594;
        public static final int hcb_dialog_title_panel = 2047410595;
        public static final int hcb_loading_container = 2047410596;
        public static final int hcb_loading_text = 2047410597;
        public static final int hcb_notice_bar_container = 2047410598;
        public static final int hcb_notice_bar_image_close = 2047410599;
        public static final int hcb_notice_bar_image_icon = 2047410600;
        public static final int hcb_notice_bar_message = 2047410601;
        public static final int hcb_time_picker_container = 2047410602;
        public static final int hcb_time_picker_hour = 2047410603;
        public static final int hcb_time_picker_minute = 2047410604;
        public static final int hcb_toast_container = 2047410605;
        public static final int hcb_toast_icon = 2047410606;
        public static final int hcb_toast_text = 2047410607;
        public static final int head_arrowImageView = 2047410608;
        public static final int head_contentLayout = 2047410609;
        public static final int head_progressBar = 2047410610;
        public static final int head_tipsTextView = 2047410611;
        public static final int header = 2047410612;
        public static final int hint_text = 2047410614;
        public static final int home = 2047410615;
        public static final int homeAsUp = 2047410616;
        public static final int icon = 2047410619;
        public static final int icon_group = 2047410620;
        public static final int ifRoom = 2047410623;
        public static final int image = 2047410624;
        public static final int image_view_crop = 2047410627;
        public static final int image_view_logo = 2047410628;
        public static final int img_default_icon;
        public static final int img_demo_pic;
        public static final int img_reading_icon;
        public static final int info = 2047410654;
        public static final int info_icon = 2047410655;
        public static final int invisible = 2047410656;
        public static final int italic = 2047410657;
        public static final int item_touch_helper_previous_elevation = 2047410658;
        /**
         * Of the iv fields, only ivClose (2047410661) and ivImage (2047410662) are constants.
         * ivChannel, ivLeftAction, ivObuOpenType1, ivObuOpenType2 and ivObuType, which fill
         * 2047410660 to 2047410666 around them, and iv_obu_type (2047410702) are blank finals.
         */
        public static final int ivChannel;
        public static final int ivClose = 2047410661;
        public static final int ivImage = 2047410662;
        public static final int ivLeftAction;
        public static final int ivObuOpenType1;
        public static final int ivObuOpenType2;
        public static final int ivObuType;
        public static final int iv_obu_type;
        public static final int layoutTitleBar = 2047410739;
        public static final int left = 2047410744;
        public static final int left_btn_container = 2047410747;
        public static final int left_view = 2047410748;
        public static final int line1 = 2047410750;
        public static final int line3 = 2047410751;
        public static final int line_bottom = 2047410752;
        public static final int line_top = 2047410753;
        public static final int lisenceNo;
        public static final int listMode = 2047410755;
        public static final int listReloadBtn = 2047410756;
        public static final int list_item = 2047410757;
        public static final int llAction = 2047410760;
        /**
         * The ll fields from llBizScope to llVin are blank finals spanning 2047410762 to
         * 2047410771; no field takes 2047410769.
         */
        public static final int llBizScope;
        public static final int llBizScopeImg;
        public static final int llIdCard;
        public static final int llIdCardSuffix;
        public static final int llObuNo;
        public static final int llPhone;
        public static final int llScope;
        public static final int llVerifyCode;
        public static final int llVin;
        public static final int ll_active_device_layout = 2047410777;
        public static final int ll_active_status = 2047410778;
        public static final int ll_bottom = 2047410797;
        public static final int ll_car_front_pic;
        public static final int ll_card_no = 2047410807;
        public static final int ll_change_device_layout = 2047410812;
        public static final int ll_contractNo;
        public static final int ll_obu_no = 2047410886;
        public static final int ll_obu_aldaria = 2047410887;
        public static final int ll_read_device_layout = 2047410909;
        public static final int ll_reading_tip;
        public static final int ll_valid = 2047410955;
        public static final int ll_vanNumber;
        public static final int load_error_img = 2047410967;
        public static final int load_error_tip = 2047410968;
        public static final int loading = 2047410969;
        public static final int lvMyObu = 2047410970;
        public static final int lvSwitchObu = 2047410971;
        public static final int mask_left = 2047411012;
        public static final int mask_right = 2047411013;
        public static final int masking = 2047411015;
        public static final int media_actions = 2047411016;
        public static final int message = 2047411017;
        public static final int middle = 2047411019;
        public static final int middle_view = 2047411020;
        public static final int mini = 2047411021;
        public static final int multiply = 2047411049;
        public static final int never = 2047411051;
        /**
         * Blank final set to 2047411053, between never (2047411051) and none (2047411054).
         */
        public static final int noSleep;
        public static final int none = 2047411054;
        public static final int normal = 2047411055;
        public static final int notification_background = 2047411058;
        public static final int notification_main_column = 2047411059;
        public static final int notification_main_column_container = 2047411060;
        public static final int off = 2047411061;
        public static final int on = 2047411062;
        public static final int packed = 2047411065;
        public static final int panel_take_photo = 2047411067;
        public static final int parent = 2047411069;
        public static final int parentPanel = 2047411070;
        public static final int percent = 2047411075;
        public static final int progressWheel = 2047411081;
        public static final int progress_circular = 2047411082;
        public static final int progress_dialog = 2047411083;
        public static final int progress_horizontal = 2047411084;
        public static final int radio = 2047411085;
        /**
         * random (2047411086) and release (2047411091) are blank finals between the constants
         * radio (2047411085) and right (2047411100).
         */
        public static final int random;
        public static final int release;
        public static final int right = 2047411100;
        public static final int right_btn_container = 2047411105;
        public static final int right_icon = 2047411106;
        public static final int right_side = 2047411107;
        public static final int right_view = 2047411108;
        public static final int rotate = 2047411128;
        public static final int save = 2047411136;
        public static final int screen = 2047411141;
        public static final int scrollIndicatorDown = 2047411143;
        public static final int scrollIndicatorUp = 2047411144;
        public static final int scrollView = 2047411145;
        public static final int search_badge = 2047411147;
        public static final int search_bar = 2047411148;
        public static final int search_button = 2047411149;
        public static final int search_close_btn = 2047411150;
        public static final int search_edit_frame = 2047411151;
        public static final int search_go_btn = 2047411152;
        public static final int search_mag_icon = 2047411153;
        public static final int search_plate = 2047411154;
        public static final int search_src_text = 2047411155;
        public static final int search_voice_btn = 2047411156;
        public static final int select_dialog_listview = 2047411157;
        public static final int shortcut = 2047411160;
        public static final int showCustom = 2047411161;
        public static final int showHome = 2047411162;
        public static final int showTitle = 2047411163;
        /**
         * Blank final set to 2047411172, between showTitle (2047411163) and spacer (2047411177).
         */
        public static final int sn;
        public static final int spacer = 2047411177;
        public static final int split_action_bar = 2047411178;
        public static final int spread = 2047411180;
        public static final int spread_inside = 2047411181;
        public static final int src_atop = 2047411182;
        public static final int src_in = 2047411183;
        public static final int src_over = 2047411184;
        public static final int start = 2047411186;
        public static final int status_bar_latest_event_content = 2047411187;
        public static final int submenuarrow = 2047411192;
        public static final int submit_area = 2047411193;
        public static final int success_frame = 2047411194;
        public static final int success_tick = 2047411195;
        public static final int surfaceView = 2047411196;
        public static final int tabMode = 2047411203;
        public static final int tag_accessibility_actions = 2047411205;
        public static final int tag_accessibility_clickable_spans = 2047411206;
        public static final int tag_accessibility_heading = 2047411207;
        public static final int tag_accessibility_pane_title = 2047411208;
        public static final int tag_screen_reader_focusable = 2047411209;
        public static final int tag_transition_group = 2047411210;
        public static final int tag_unhandled_key_event_manager = 2047411211;
        public static final int tag_unhandled_key_listeners = 2047411212;
        public static final int takepicture = 2047411213;
        public static final int text = 2047411218;
        public static final int text2 = 2047411219;
        public static final int textSpacerNoButtons = 2047411221;
        public static final int textSpacerNoTitle = 2047411222;
        public static final int time = 2047411238;
        public static final int tips = 2047411239;
        public static final int title = 2047411240;
        public static final int titleDividerNoCustom = 2047411241;
        public static final int title_container = 2047411243;
        public static final int title_template = 2047411246;
        public static final int title_text = 2047411247;
        public static final int toast_text = 2047411248;
        public static final int top = 2047411249;
        public static final int topPanel = 2047411251;
        /**
         * Most tv fields are blank finals. The constants among them are tvLeftAction,
         * tvNoCardRelease, tvObuId, tvToActive, tv_err_tip, tv_msg, tv_tips and tv_title.
         */
        public static final int tvBizScope;
        public static final int tvBizScopeImg;
        public static final int tvBizScopeTip;
        public static final int tvBluetoothTip;
        public static final int tvCardNo;
        public static final int tvCardType;
        public static final int tvChannel;
        public static final int tvChannelName;
        public static final int tvCheckType;
        public static final int tvContactService;
        public static final int tvFinish;
        public static final int tvIdCard;
        public static final int tvInfo;
        public static final int tvLeftAction = 2047411281;
        public static final int tvNoCardRelease = 2047411287;
        public static final int tvObuBrand;
        public static final int tvObuId = 2047411289;
        public static final int tvObuNo;
        public static final int tvObuPledgeStatus;
        public static final int tvPhone;
        public static final int tvPlateColor;
        public static final int tvPlateNumber;
        public static final int tvResultTip;
        public static final int tvRightAction;
        public static final int tvSendVerifyCode;
        /**
         * tvTips (blank, 2047411308) and tv_tips (constant, 2047411880) are different fields
         * despite the similar names, and only tv_tips can label a switch case. The same holds for
         * tvTitle (2047411309) and tv_title (2047411881).
         */
        public static final int tvTips;
        public static final int tvTitle;
        public static final int tvToActive = 2047411310;
        public static final int tvVehiclePlateColor;
        public static final int tv_active_status;
        public static final int tv_card_no;
        public static final int tv_check_channel_sdk;
        public static final int tv_content;
        public static final int tv_contract_no;
        public static final int tv_demo_title;
        public static final int tv_dialog_title;
        public static final int tv_err_tip = 2047411518;
        public static final int tv_finish_read_tip;
        public static final int tv_go_recharge;
        public static final int tv_head45_pic_tip;
        public static final int tv_i_know;
        public static final int tv_msg = 2047411677;
        public static final int tv_obu_no;
        public static final int tv_obu_type;
        public static final int tv_open_channel_sdk;
        public static final int tv_re_select_obu;
        public static final int tv_re_try_read;
        public static final int tv_read_channel_sdk;
        public static final int tv_read_error;
        public static final int tv_read_obu_ing;
        public static final int tv_see_car_front_demo;
        public static final int tv_see_head45_demo;
        public static final int tv_see_install_demo;
        public static final int tv_send_sms_cancel;
        public static final int tv_send_sms_send;
        public static final int tv_send_sms_tip;
        public static final int tv_send_sms_title;
        public static final int tv_send_sms_verify;
        public static final int tv_switch_channel_sdk;
        public static final int tv_tips = 2047411880;
        public static final int tv_title = 2047411881;
        public static final int tv_valid;
        public static final int tv_vanNumber;
        public static final int ucrop = 2047411930;
        public static final int ucrop_frame = 2047411931;
        public static final int ucrop_tips = 2047411932;
        public static final int unchecked = 2047411933;
        public static final int uniform = 2047411934;
        public static final int up = 2047411936;
        /**
         * uploadImg1, uploadImg2 and uploadImg_car_front are blank finals at 2047411937 to
         * 2047411939, directly below the constant useLogo (2047411940).
         */
        public static final int uploadImg1;
        public static final int uploadImg2;
        public static final int uploadImg_car_front;
        public static final int useLogo = 2047411940;
        public static final int v_divider_middle = 2047411951;
        public static final int view_center = 2047411978;
        public static final int view_overlay = 2047411984;
        public static final int visible = 2047411988;
        public static final int warn = 2047411995;
        public static final int warning_frame = 2047411996;
        public static final int withText = 2047412001;
        public static final int wrap = 2047412003;
        public static final int wrap_content = 2047412004;
        public static final int x = 2047412009;
        public static final int y = 2047412010;
        public static final int z = 2047412012;
        /**
         * Highest IdRes value, 2047412013; LayoutRes starts above it, at 2047606784.
         */
        public static final int z_base_camera_over_img = 2047412013;

        static {
            // Assigns each blank final of IdRes once, on class initialization. Each literal lies
            // between the values of the field's declared neighbours, as with active at 2047410241.
            // Reading any one of these ids, for example btnChange, initializes IdRes and runs the
            // whole block; reads of constant ids never do. A missing or repeated assignment for a
            // blank final here fails compilation.
            active = 2047410241;
            btn0015Info = 2047410264;
            btn001BInfo = 2047410265;
            btnChange = 2047410268;
            btnShowAction = 2047410273;
            btnSubmit = 2047410275;
            btnSysInfo = 2047410276;
            btnUploadPic1 = 2047410277;
            btn_browse = 2047410286;
            btn_cancel = 2047410287;
            btn_close = 2047410290;
            btn_confirm = 2047410291;
            btn_go_edit_info = 2047410301;
            btn_look = 2047410302;
            btn_take_photo = 2047410323;
            btn_wexin_active = 2047410325;
            carInfo = 2047410340;
            cardNo = 2047410342;
            connectStatus = 2047410374;
            disconnect = 2047410420;
            etAxleNum = 2047410435;
            etBizScope = 2047410436;
            etCardNo = 2047410437;
            etIdCardSuffix = 2047410439;
            etLisenceNo = 2047410440;
            etOrderNum = 2047410441;
            etSn = 2047410445;
            etVerifyCode = 2047410446;
            etVin = 2047410447;
            et_send_sms_code = 2047410476;
            fl_send_sms_root_view = 2047410527;
            frag_container = 2047410543;
            gvChannel = 2047410550;
            gvObuType = 2047410551;
            img_default_icon = 2047410636;
            img_demo_pic = 2047410637;
            img_reading_icon = 2047410647;
            ivChannel = 2047410660;
            ivLeftAction = 2047410663;
            ivObuOpenType1 = 2047410664;
            ivObuOpenType2 = 2047410665;
            ivObuType = 2047410666;
            iv_obu_type = 2047410702;
            lisenceNo = 2047410754;
            llBizScope = 2047410762;
            llBizScopeImg = 2047410763;
            llIdCard = 2047410764;
            llIdCardSuffix = 2047410765;
            llObuNo = 2047410766;
            llPhone = 2047410767;
            llScope = 2047410768;
            llVerifyCode = 2047410770;
            llVin = 2047410771;
            ll_car_front_pic = 2047410804;
            ll_contractNo = 2047410821;
            ll_reading_tip = 2047410910;
            ll_vanNumber = 2047410956;
            noSleep = 2047411053;
            random = 2047411086;
            release = 2047411091;
            sn = 2047411172;
            tvBizScope = 2047411262;
            tvBizScopeImg = 2047411263;
            tvBizScopeTip = 2047411264;
            tvBluetoothTip = 2047411265;
            tvCardNo = 2047411266;
            tvCardType = 2047411267;
            tvChannel = 2047411268;
            tvChannelName = 2047411269;
            tvCheckType = 2047411270;
            tvContactService = 2047411271;
            tvFinish = 2047411275;
            tvIdCard = 2047411276;
            tvInfo = 2047411277;
            tvObuBrand = 2047411288;
            tvObuNo = 2047411290;
            tvObuPledgeStatus = 2047411291;
            tvPhone = 2047411292;
            tvPlateColor = 2047411293;
            tvPlateNumber = 2047411294;
            tvResultTip = 2047411299;
            tvRightAction = 2047411300;
            tvSendVerifyCode = 2047411306;
            tvTips = 2047411308;
            tvTitle = 2047411309;
            tvVehiclePlateColor = 2047411311;
            tv_active_status = 2047411315;
            tv_card_no = 2047411414;
            tv_check_channel_sdk = 2047411428;
            tv_content = 2047411453;
            tv_contract_no = 2047411455;
            tv_demo_title = 2047411479;
            tv_dialog_title = 2047411500;
            tv_finish_read_tip = 2047411565;
            tv_go_recharge = 2047411578;
            tv_head45_pic_tip = 2047411591;
            tv_i_know = 2047411592;
            tv_obu_no = 2047411700;
            tv_obu_type = 2047411701;
            tv_open_channel_sdk = 2047411708;
            tv_re_select_obu = 2047411771;
            tv_re_try_read = 2047411772;
            tv_read_channel_sdk = 2047411773;
            tv_read_error = 2047411774;
            tv_read_obu_ing = 2047411775;
            tv_see_car_front_demo = 2047411816;
            tv_see_head45_demo = 2047411818;
            tv_see_install_demo = 2047411819;
            tv_send_sms_cancel = 2047411832;
            tv_send_sms_send = 2047411833;
            tv_send_sms_tip = 2047411834;
            tv_send_sms_title = 2047411835;
            tv_send_sms_verify = 2047411836;
            tv_switch_channel_sdk = 2047411871;
            tv_valid = 2047411902;
            tv_vanNumber = 2047411903;
            uploadImg1 = 2047411937;
            uploadImg2 = 2047411938;
            uploadImg_car_front = 2047411939;
        }
    }

    /**
     * Layout entries, valued from 2047606784 to 2047607268, above IdRes and below StringRes.
     * Values rise in declaration order. Twenty-three fields are blank finals assigned in the
     * static block at the end of the class.
     */
    public static final class LayoutRes {
        public static final int abc_action_bar_title_item = 2047606784;
        public static final int abc_action_bar_up_container = 2047606785;
        public static final int abc_action_menu_item_layout = 2047606786;
        public static final int abc_action_menu_layout = 2047606787;
        public static final int abc_action_mode_bar = 2047606788;
        public static final int abc_action_mode_close_item_material = 2047606789;
        public static final int abc_activity_chooser_view = 2047606790;
        public static final int abc_activity_chooser_view_list_item = 2047606791;
        public static final int abc_alert_dialog_button_bar_material = 2047606792;
        public static final int abc_alert_dialog_material = 2047606793;
        public static final int abc_alert_dialog_title_material = 2047606794;
        public static final int abc_cascading_menu_item_layout = 2047606795;
        public static final int abc_dialog_title_material = 2047606796;
        public static final int abc_expanded_menu_layout = 2047606797;
        public static final int abc_list_menu_item_checkbox = 2047606798;
        public static final int abc_list_menu_item_icon = 2047606799;
        public static final int abc_list_menu_item_layout = 2047606800;
        public static final int abc_list_menu_item_radio = 2047606801;
        public static final int abc_popup_menu_header_item_layout = 2047606802;
        public static final int abc_popup_menu_item_layout = 2047606803;
        public static final int abc_screen_content_include = 2047606804;
        public static final int abc_screen_simple = 2047606805;
        public static final int abc_screen_simple_overlay_action_mode = 2047606806;
        public static final int abc_screen_toolbar = 2047606807;
        public static final int abc_search_dropdown_item_icons_2line = 2047606808;
        public static final int abc_search_view = 2047606809;
        public static final int abc_select_dialog_material = 2047606810;
        public static final int abc_tooltip = 2047606811;
        public static final int activity_camera = 2047606833;
        /**
         * Blank final set to 2047606860. It and activity_see_demo_pic_kt (2047606885) are the only
         * values between the constants activity_camera (2047606833) and alert_dialog (2047606916).
         */
        public static final int activity_etc_common_fragment_no_title_container;
        public static final int activity_see_demo_pic_kt;
        /**
         * StyleRes also has alert_dialog, as a blank final set to 2047804154; this one is a
         * constant, 2047606916. A bare int cannot tell the two apart.
         */
        public static final int alert_dialog = 2047606916;
        public static final int cropimage = 2047606936;
        public static final int custom_dialog = 2047606937;
        public static final int custom_toast = 2047606940;
        public static final int dialog_choose_picture_bottom = 2047606960;
        public static final int dialog_choose_title_have_see;
        public static final int dialog_common_obu = 2047606964;
        public static final int dialog_obu_check_result;
        public static final int etc_header_fragment = 2047607000;
        public static final int etc_sms_code_view;
        public static final int fragment_center_image = 2047607013;
        public static final int fragment_image_full_screen = 2047607018;
        public static final int fragment_my_obu_list = 2047607020;
        /**
         * Blank final set to 2047607021. No field takes 2047607022 before fragment_obu_active.
         */
        public static final int fragment_no_card_active;
        /**
         * fragment_obu_active through fragment_obu_type_select use the unbroken range 2047607023
         * to 2047607039. Only fragment_obu_read_new, fragment_obu_switch_list and fragment_obu_tip
         * are constants; the other fourteen are blank finals, so they cannot label switch cases
         * even though their values are fixed literals.
         */
        public static final int fragment_obu_active;
        public static final int fragment_obu_bluetooth_guide;
        public static final int fragment_obu_change;
        public static final int fragment_obu_check;
        public static final int fragment_obu_check_plate;
        public static final int fragment_obu_etc_card_select;
        public static final int fragment_obu_open_bluetooth_guide;
        public static final int fragment_obu_open_success;
        public static final int fragment_obu_paste_guide;
        public static final int fragment_obu_read;
        public static final int fragment_obu_read_new = 2047607033;
        public static final int fragment_obu_switch;
        public static final int fragment_obu_switch_changxing;
        public static final int fragment_obu_switch_list = 2047607036;
        public static final int fragment_obu_test;
        public static final int fragment_obu_tip = 2047607038;
        public static final int fragment_obu_type_select;
        public static final int full_toast_layout = 2047607046;
        public static final int hcb_action_toast = 2047607049;
        public static final int hcb_bottom_sheet = 2047607050;
        public static final int hcb_bottom_sheet_choice_item = 2047607051;
        public static final int hcb_bottom_sheet_item = 2047607052;
        public static final int hcb_bottom_sheet_multi_level_item = 2047607053;
        public static final int hcb_bottom_sheet_title = 2047607054;
        public static final int hcb_bottom_sheet_title_panel = 2047607055;
        public static final int hcb_date_picker = 2047607056;
        public static final int hcb_dialog = 2047607057;
        public static final int hcb_filter_tab_icon = 2047607058;
        public static final int hcb_filter_tab_text = 2047607059;
        public static final int hcb_loading_dialog = 2047607060;
        public static final int hcb_notice_bar = 2047607061;
        public static final int hcb_tab_icon = 2047607062;
        public static final int hcb_tab_text = 2047607063;
        public static final int hcb_time_picker = 2047607064;
        public static final int hcb_toast = 2047607065;
        public static final int list_empty_layout = 2047607123;
        public static final int list_error_view_layout = 2047607124;
        public static final int list_first_in_view_layout = 2047607125;
        /**
         * list_item_channel (2047607126) and list_item_obu_type (2047607131) are blank finals, and
         * list_item_my_obu (2047607130) between them is a constant.
         */
        public static final int list_item_channel;
        public static final int list_item_my_obu = 2047607130;
        public static final int list_item_obu_type;
        public static final int listview_foot = 2047607133;
        public static final int listview_head = 2047607134;
        public static final int mb_etc_sms_code_view_edit_changxing = 2047607137;
        public static final int md_listitem = 2047607138;
        public static final int menu_animation_button = 2047607139;
        public static final int notification_action = 2047607169;
        public static final int notification_action_tombstone = 2047607170;
        public static final int notification_media_action = 2047607171;
        public static final int notification_media_cancel_action = 2047607172;
        public static final int notification_template_big_media = 2047607173;
        public static final int notification_template_big_media_custom = 2047607174;
        public static final int notification_template_big_media_narrow = 2047607175;
        public static final int notification_template_big_media_narrow_custom = 2047607176;
        public static final int notification_template_custom_big = 2047607177;
        public static final int notification_template_icon_group = 2047607178;
        public static final int notification_template_lines_media = 2047607179;
        public static final int notification_template_media = 2047607180;
        public static final int notification_template_media_custom = 2047607181;
        public static final int notification_template_part_chronometer = 2047607182;
        public static final int notification_template_part_time = 2047607183;
        /**
         * Blank final set to 2047607189. It lies between notification_template_part_time
         * (2047607183) and select_dialog_item_material (2047607194).
         */
        public static final int read_obu_tip_pop_view;
        public static final int select_dialog_item_material = 2047607194;
        public static final int select_dialog_multichoice_material = 2047607195;
        public static final int select_dialog_singlechoice_material = 2047607196;
        public static final int support_simple_spinner_dropdown_item = 2047607200;
        public static final int ucrop_activity_photobox = 2047607216;
        public static final int ucrop_header = 2047607217;
        public static final int ucrop_view = 2047607218;
        public static final int wlqq_widget_base_title_bar = 2047607267;
        /**
         * Highest LayoutRes value, 2047607268; StringRes starts above it, at 2047737856.
         */
        public static final int wlqq_widget_network_hint = 2047607268;

        static {
            // Assigns the twenty-three LayoutRes blank finals once, when the class is initialized.
            // Any read of one of them forces that; constant layout fields are inlined and never
            // run this block. The lines only store literals, so their order is free, but each
            // field must be assigned exactly once.
            activity_etc_common_fragment_no_title_container = 2047606860;
            activity_see_demo_pic_kt = 2047606885;
            dialog_choose_title_have_see = 2047606962;
            dialog_obu_check_result = 2047606975;
            etc_sms_code_view = 2047607003;
            fragment_no_card_active = 2047607021;
            fragment_obu_active = 2047607023;
            fragment_obu_bluetooth_guide = 2047607024;
            fragment_obu_change = 2047607025;
            fragment_obu_check = 2047607026;
            fragment_obu_check_plate = 2047607027;
            fragment_obu_etc_card_select = 2047607028;
            fragment_obu_open_bluetooth_guide = 2047607029;
            fragment_obu_open_success = 2047607030;
            fragment_obu_paste_guide = 2047607031;
            fragment_obu_read = 2047607032;
            fragment_obu_switch = 2047607034;
            fragment_obu_switch_changxing = 2047607035;
            fragment_obu_test = 2047607037;
            fragment_obu_type_select = 2047607039;
            list_item_channel = 2047607126;
            list_item_obu_type = 2047607131;
            read_obu_tip_pop_view = 2047607189;
        }
    }

    /**
     * String entries, valued from 2047737856 to 2047739174, above LayoutRes and below StyleRes.
     * Values rise in declaration order, starting with the uppercase LOADING as the lowest. Fifteen
     * fields are blank finals assigned in the static block at the end of the class.
     */
    public static final class StringRes {
        public static final int LOADING = 2047737856;
        public static final int abc_action_bar_home_description = 2047737857;
        public static final int abc_action_bar_up_description = 2047737858;
        public static final int abc_action_menu_overflow_description = 2047737859;
        public static final int abc_action_mode_done = 2047737860;
        public static final int abc_activity_chooser_view_see_all = 2047737861;
        public static final int abc_activitychooserview_choose_application = 2047737862;
        public static final int abc_capital_off = 2047737863;
        public static final int abc_capital_on = 2047737864;
        public static final int abc_menu_alt_shortcut_label = 2047737865;
        public static final int abc_menu_ctrl_shortcut_label = 2047737866;
        public static final int abc_menu_delete_shortcut_label = 2047737867;
        public static final int abc_menu_enter_shortcut_label = 2047737868;
        public static final int abc_menu_function_shortcut_label = 2047737869;
        public static final int abc_menu_meta_shortcut_label = 2047737870;
        public static final int abc_menu_shift_shortcut_label = 2047737871;
        public static final int abc_menu_space_shortcut_label = 2047737872;
        public static final int abc_menu_sym_shortcut_label = 2047737873;
        public static final int abc_prepend_shortcut_label = 2047737874;
        public static final int abc_search_hint = 2047737875;
        public static final int abc_searchview_description_clear = 2047737876;
        public static final int abc_searchview_description_query = 2047737877;
        public static final int abc_searchview_description_search = 2047737878;
        public static final int abc_searchview_description_submit = 2047737879;
        public static final int abc_searchview_description_voice = 2047737880;
        public static final int abc_shareactionprovider_share_with = 2047737881;
        public static final int abc_shareactionprovider_share_with_application = 2047737882;
        public static final int abc_toolbar_collapse_description = 2047737883;
        public static final int action_settings = 2047737885;
        public static final int app_name = 2047737905;
        /**
         * IdRes has a back field too (2047410255). Only the nested class named in the reference
         * decides which number is used.
         */
        public static final int back = 2047737921;
        public static final int can_not_find_picture = 2047738012;
        /**
         * Blank final set to 2047738013, one above can_not_find_picture (2047738012).
         */
        public static final int can_not_load;
        public static final int cancel = 2047738016;
        public static final int compressing = 2047738090;
        public static final int day = 2047738140;
        public static final int default_progressbar = 2047738151;
        public static final int dialog_cancel = 2047738164;
        public static final int dialog_default_title = 2047738169;
        public static final int dialog_ok = 2047738171;
        public static final int empty_data_tip = 2047738175;
        public static final int final_update_time = 2047738245;
        /**
         * Blank final set to 2047738278; unlike the hcb_ strings that follow it, it cannot be a
         * case label.
         */
        public static final int get_verify_code;
        public static final int hcb_bottom_sheet_button_close = 2047738297;
        public static final int hcb_bottom_sheet_button_negative = 2047738298;
        public static final int hcb_bottom_sheet_button_positive = 2047738299;
        public static final int hcb_date_picker_label_day = 2047738300;
        public static final int hcb_date_picker_label_month = 2047738301;
        public static final int hcb_date_picker_label_year = 2047738302;
        /**
         * IdRes has the same three hcb_dialog_button_ names with values 2047410585, 2047410586 and
         * 2047410588; here they are 2047738303 to 2047738305.
         */
        public static final int hcb_dialog_button_negative = 2047738303;
        public static final int hcb_dialog_button_neutral = 2047738304;
        public static final int hcb_dialog_button_positive = 2047738305;
        public static final int hcb_dialog_edit_hint = 2047738306;
        public static final int hcb_search_submit = 2047738307;
        public static final int hcb_time_picker_label_hour = 2047738308;
        public static final int hcb_time_picker_label_minute = 2047738309;
        /**
         * Blank final set to 2047738549, between hcb_time_picker_label_minute (2047738309) and
         * last_update (2047738593).
         */
        public static final int label_retry_verify_code;
        public static final int last_update = 2047738593;
        public static final int list_load_error = 2047738598;
        public static final int list_reload_refresh = 2047738599;
        public static final int listview_foot_loading = 2047738600;
        public static final int listview_loading = 2047738601;
        public static final int loading_data = 2047738604;
        public static final int low_sdk_memory = 2047738625;
        public static final int no_more_data = 2047738685;
        public static final int no_network_tip = 2047738686;
        public static final int no_storage_card = 2047738689;
        public static final int not_enough_space = 2047738691;
        /**
         * The obu_ strings span 2047738694 to 2047738728 with gaps; for instance, no field takes
         * 2047738699 or 2047738703. Seven of them are blank finals: obu_active_title,
         * obu_contact_service_tips, obu_device_active, obu_device_lock, obu_device_switch,
         * obu_head_45_pic_tip and obu_paste_guide_tips.
         */
        public static final int obu_active_title;
        public static final int obu_bluetooth_guide = 2047738695;
        public static final int obu_bluetooth_guide_tips = 2047738696;
        public static final int obu_card_type_select = 2047738697;
        public static final int obu_card_type_select_tips = 2047738698;
        public static final int obu_contact_service_tips;
        public static final int obu_device_active;
        public static final int obu_device_check = 2047738702;
        public static final int obu_device_lock;
        public static final int obu_device_switch;
        public static final int obu_font_light = 2047738706;
        public static final int obu_font_regular = 2047738707;
        public static final int obu_head_45_pic_tip;
        public static final int obu_i_already_pasted_device = 2047738709;
        public static final int obu_i_turn_on_bt = 2047738710;
        /**
         * obu_method_1, obu_method_1_tips, obu_method_2 and obu_method_2_tips are consecutive
         * (2047738711 to 2047738714). No field takes 2047738715 before obu_open_bt_guide.
         */
        public static final int obu_method_1 = 2047738711;
        public static final int obu_method_1_tips = 2047738712;
        public static final int obu_method_2 = 2047738713;
        public static final int obu_method_2_tips = 2047738714;
        public static final int obu_open_bt_guide = 2047738716;
        public static final int obu_open_bt_guide_tips = 2047738717;
        public static final int obu_paste_guide = 2047738718;
        public static final int obu_paste_guide_tips;
        public static final int obu_select_info_tips = 2047738724;
        public static final int obu_start_verify = 2047738725;
        public static final int obu_type_select = 2047738727;
        public static final int obu_type_select_tips = 2047738728;
        public static final int preparing_card = 2047738814;
        public static final int pull_to_refresh = 2047738819;
        /**
         * re_query (2047738831), read_obu_success_tip (2047738843) and read_obu_tip_text
         * (2047738844) are blank finals between the constants pull_to_refresh (2047738819) and
         * refreshing (2047738856).
         */
        public static final int re_query;
        public static final int read_obu_success_tip;
        public static final int read_obu_tip_text;
        public static final int refreshing = 2047738856;
        public static final int release_to_refresh = 2047738861;
        /**
         * IdRes also has save (2047411136); the two share a name but not a value.
         */
        public static final int save = 2047738893;
        public static final int search_menu_title = 2047738897;
        public static final int status_bar_notification_info_overflow = 2047738929;
        /**
         * Blank final set to 2047738952, between status_bar_notification_info_overflow
         * (2047738929) and take_picture_fail (2047738954).
         */
        public static final int switch_code_already_send;
        public static final int take_picture_fail = 2047738954;
        public static final int this_card_is_not_previous = 2047738976;
        public static final int this_obu_is_not_previous_obu = 2047738977;
        /**
         * Blank final set to 2047739122, below view_detail (2047739174), which is the highest
         * StringRes value.
         */
        public static final int toast_input_current_verify_code;
        public static final int view_detail = 2047739174;

        static {
            // Assigns the fifteen StringRes blank finals once, on class initialization, each to a
            // literal that keeps the class's ascending order. A read of a constant string field is
            // inlined and does not run this block. Every blank final must be assigned here exactly
            // once for the class to compile.
            can_not_load = 2047738013;
            get_verify_code = 2047738278;
            label_retry_verify_code = 2047738549;
            obu_active_title = 2047738694;
            obu_contact_service_tips = 2047738700;
            obu_device_active = 2047738701;
            obu_device_lock = 2047738704;
            obu_device_switch = 2047738705;
            obu_head_45_pic_tip = 2047738708;
            obu_paste_guide_tips = 2047738719;
            re_query = 2047738831;
            read_obu_success_tip = 2047738843;
            read_obu_tip_text = 2047738844;
            switch_code_already_send = 2047738952;
            toast_input_current_verify_code = 2047739122;
        }
    }

    /**
     * Style entries, valued from 2047803393 to 2047804185, the highest range of the six classes.
     * Unlike in the other classes, declaration order does not follow value order here, so a
     * field's value cannot be assumed to exceed that of the field above it. Only alert_dialog and
     * write_dialog are blank finals.
     */
    public static final class StyleRes {
        public static final int AlertDialog_AppCompat = 2047803393;
        public static final int AlertDialog_AppCompat_Light = 2047803394;
        public static final int Animation_AppCompat_Dialog = 2047803397;
        public static final int Animation_AppCompat_DropDownUp = 2047803398;
        public static final int Animation_AppCompat_Tooltip = 2047803399;
        public static final int AppBaseTheme = 2047803403;
        public static final int AppTheme = 2047803404;
        public static final int Base_AlertDialog_AppCompat = 2047803405;
        public static final int Base_AlertDialog_AppCompat_Light = 2047803406;
        public static final int Base_Animation_AppCompat_Dialog = 2047803407;
        public static final int Base_Animation_AppCompat_DropDownUp = 2047803408;
        public static final int Base_Animation_AppCompat_Tooltip = 2047803409;
        /**
         * Declared before Base_DialogWindowTitle_AppCompat yet one higher (2047803412 against
         * 2047803411). This is the first place where neighbouring lines here do not ascend.
         */
        public static final int Base_DialogWindowTitleBackground_AppCompat = 2047803412;
        public static final int Base_DialogWindowTitle_AppCompat = 2047803411;
        public static final int Base_TextAppearance_AppCompat = 2047803416;
        public static final int Base_TextAppearance_AppCompat_Body1 = 2047803417;
        public static final int Base_TextAppearance_AppCompat_Body2 = 2047803418;
        public static final int Base_TextAppearance_AppCompat_Button = 2047803419;
        public static final int Base_TextAppearance_AppCompat_Caption = 2047803420;
        public static final int Base_TextAppearance_AppCompat_Display1 = 2047803421;
        public static final int Base_TextAppearance_AppCompat_Display2 = 2047803422;
        public static final int Base_TextAppearance_AppCompat_Display3 = 2047803423;
        public static final int Base_TextAppearance_AppCompat_Display4 = 2047803424;
        public static final int Base_TextAppearance_AppCompat_Headline = 2047803425;
        public static final int Base_TextAppearance_AppCompat_Inverse = 2047803426;
        public static final int Base_TextAppearance_AppCompat_Large = 2047803427;
        public static final int Base_TextAppearance_AppCompat_Large_Inverse = 2047803428;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2047803429;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2047803430;
        public static final int Base_TextAppearance_AppCompat_Medium = 2047803431;
        public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 2047803432;
        public static final int Base_TextAppearance_AppCompat_Menu = 2047803433;
        public static final int Base_TextAppearance_AppCompat_SearchResult = 2047803434;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2047803435;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 2047803436;
        public static final int Base_TextAppearance_AppCompat_Small = 2047803437;
        public static final int Base_TextAppearance_AppCompat_Small_Inverse = 2047803438;
        public static final int Base_TextAppearance_AppCompat_Subhead = 2047803439;
        public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 2047803440;
        public static final int Base_TextAppearance_AppCompat_Title = 2047803441;
        public static final int Base_TextAppearance_AppCompat_Title_Inverse = 2047803442;
        public static final int Base_TextAppearance_AppCompat_Tooltip = 2047803443;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2047803444;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2047803445;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2047803446;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2047803447;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2047803448;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2047803449;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2047803450;
        public static final int Base_TextAppearance_AppCompat_Widget_Button = 2047803451;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2047803452;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 2047803453;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 2047803454;
        public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2047803455;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 2047803456;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2047803457;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2047803458;
        public static final int Base_TextAppearance_AppCompat_Widget_Switch = 2047803459;
        public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2047803460;
        public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2047803465;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2047803466;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2047803467;
        /**
         * The Base_ThemeOverlay_ fields (2047803501 to 2047803507) are declared before the
         * Base_Theme_ fields (2047803468 to 2047803481), whose values are lower. The Base_V21_
         * entries then resume at 2047803525 and are out of order too:
         * Base_V21_ThemeOverlay_AppCompat_Dialog, declared first, is 2047803533.
         */
        public static final int Base_ThemeOverlay_AppCompat = 2047803501;
        public static final int Base_ThemeOverlay_AppCompat_ActionBar = 2047803502;
        public static final int Base_ThemeOverlay_AppCompat_Dark = 2047803503;
        public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2047803504;
        public static final int Base_ThemeOverlay_AppCompat_Dialog = 2047803505;
        public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 2047803506;
        public static final int Base_ThemeOverlay_AppCompat_Light = 2047803507;
        public static final int Base_Theme_AppCompat = 2047803468;
        public static final int Base_Theme_AppCompat_CompactMenu = 2047803469;
        public static final int Base_Theme_AppCompat_Dialog = 2047803470;
        /**
         * Declared before Base_Theme_AppCompat_Dialog_Alert but higher (2047803474 against
         * 2047803471). The Dialog_ variants take 2047803471 to 2047803473 and this field the next
         * value.
         */
        public static final int Base_Theme_AppCompat_DialogWhenLarge = 2047803474;
        public static final int Base_Theme_AppCompat_Dialog_Alert = 2047803471;
        public static final int Base_Theme_AppCompat_Dialog_FixedSize = 2047803472;
        public static final int Base_Theme_AppCompat_Dialog_MinWidth = 2047803473;
        public static final int Base_Theme_AppCompat_Light = 2047803475;
        public static final int Base_Theme_AppCompat_Light_DarkActionBar = 2047803476;
        public static final int Base_Theme_AppCompat_Light_Dialog = 2047803477;
        public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 2047803481;
        public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 2047803478;
        public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2047803479;
        public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 2047803480;
        public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 2047803533;
        public static final int Base_V21_Theme_AppCompat = 2047803525;
        public static final int Base_V21_Theme_AppCompat_Dialog = 2047803526;
        public static final int Base_V21_Theme_AppCompat_Light = 2047803527;
        public static final int Base_V21_Theme_AppCompat_Light_Dialog = 2047803528;
        public static final int Base_V22_Theme_AppCompat = 2047803534;
        public static final int Base_V22_Theme_AppCompat_Light = 2047803535;
        public static final int Base_V23_Theme_AppCompat = 2047803536;
        public static final int Base_V23_Theme_AppCompat_Light = 2047803537;
        public static final int Base_V26_Theme_AppCompat = 2047803538;
        public static final int Base_V26_Theme_AppCompat_Light = 2047803539;
        public static final int Base_V26_Widget_AppCompat_Toolbar = 2047803540;
        public static final int Base_V28_Theme_AppCompat = 2047803541;
        public static final int Base_V28_Theme_AppCompat_Light = 2047803542;
        public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 2047803547;
        public static final int Base_V7_Theme_AppCompat = 2047803543;
        public static final int Base_V7_Theme_AppCompat_Dialog = 2047803544;
        public static final int Base_V7_Theme_AppCompat_Light = 2047803545;
        public static final int Base_V7_Theme_AppCompat_Light_Dialog = 2047803546;
        public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 2047803548;
        public static final int Base_V7_Widget_AppCompat_EditText = 2047803549;
        public static final int Base_V7_Widget_AppCompat_Toolbar = 2047803550;
        public static final int Base_Widget_AppCompat_ActionBar = 2047803551;
        public static final int Base_Widget_AppCompat_ActionBar_Solid = 2047803552;
        public static final int Base_Widget_AppCompat_ActionBar_TabBar = 2047803553;
        public static final int Base_Widget_AppCompat_ActionBar_TabText = 2047803554;
        public static final int Base_Widget_AppCompat_ActionBar_TabView = 2047803555;
        public static final int Base_Widget_AppCompat_ActionButton = 2047803556;
        public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 2047803557;
        public static final int Base_Widget_AppCompat_ActionButton_Overflow = 2047803558;
        public static final int Base_Widget_AppCompat_ActionMode = 2047803559;
        public static final int Base_Widget_AppCompat_ActivityChooserView = 2047803560;
        public static final int Base_Widget_AppCompat_AutoCompleteTextView = 2047803561;
        public static final int Base_Widget_AppCompat_Button = 2047803562;
        public static final int Base_Widget_AppCompat_ButtonBar = 2047803568;
        public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 2047803569;
        public static final int Base_Widget_AppCompat_Button_Borderless = 2047803563;
        public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 2047803564;
        public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 2047803565;
        public static final int Base_Widget_AppCompat_Button_Colored = 2047803566;
        public static final int Base_Widget_AppCompat_Button_Small = 2047803567;
        public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 2047803570;
        public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 2047803571;
        public static final int Base_Widget_AppCompat_CompoundButton_Switch = 2047803572;
        public static final int Base_Widget_AppCompat_DrawerArrowToggle = 2047803573;
        public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 2047803574;
        public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 2047803575;
        public static final int Base_Widget_AppCompat_EditText = 2047803576;
        public static final int Base_Widget_AppCompat_ImageButton = 2047803577;
        public static final int Base_Widget_AppCompat_Light_ActionBar = 2047803578;
        public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 2047803579;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 2047803580;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 2047803581;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2047803582;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 2047803583;
        public static final int Base_Widget_AppCompat_Light_PopupMenu = 2047803584;
        public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 2047803585;
        public static final int Base_Widget_AppCompat_ListMenuView = 2047803586;
        public static final int Base_Widget_AppCompat_ListPopupWindow = 2047803587;
        public static final int Base_Widget_AppCompat_ListView = 2047803588;
        public static final int Base_Widget_AppCompat_ListView_DropDown = 2047803589;
        public static final int Base_Widget_AppCompat_ListView_Menu = 2047803590;
        public static final int Base_Widget_AppCompat_PopupMenu = 2047803591;
        public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 2047803592;
        public static final int Base_Widget_AppCompat_PopupWindow = 2047803593;
        public static final int Base_Widget_AppCompat_ProgressBar = 2047803594;
        public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 2047803595;
        public static final int Base_Widget_AppCompat_RatingBar = 2047803596;
        public static final int Base_Widget_AppCompat_RatingBar_Indicator = 2047803597;
        public static final int Base_Widget_AppCompat_RatingBar_Small = 2047803598;
        public static final int Base_Widget_AppCompat_SearchView = 2047803599;
        public static final int Base_Widget_AppCompat_SearchView_ActionBar = 2047803600;
        public static final int Base_Widget_AppCompat_SeekBar = 2047803601;
        public static final int Base_Widget_AppCompat_SeekBar_Discrete = 2047803602;
        public static final int Base_Widget_AppCompat_Spinner = 2047803603;
        public static final int Base_Widget_AppCompat_Spinner_Underlined = 2047803604;
        public static final int Base_Widget_AppCompat_TextView = 2047803605;
        public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 2047803606;
        public static final int Base_Widget_AppCompat_Toolbar = 2047803607;
        public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 2047803608;
        public static final int DialogTheme = 2047803626;
        public static final int EditTextStyle_active = 2047803630;
        public static final int EditTextStyle_open_changxing = 2047803632;
        public static final int HalfTransparentBgStyle = 2047803637;
        public static final int HcbAnimation_BottomSheet = 2047803638;
        public static final int HcbAnimation_Dialog = 2047803639;
        public static final int HcbBottomSheet = 2047803640;
        public static final int HcbButton = 2047803641;
        public static final int HcbButton_Bottom = 2047803642;
        /**
         * Declared after HcbButton_Bottom but before HcbButton_Bottom_Small, and one higher than
         * it (2047803644 against 2047803643).
         */
        public static final int HcbButton_BottomAlt = 2047803644;
        public static final int HcbButton_BottomAlt_Small = 2047803645;
        public static final int HcbButton_Bottom_Small = 2047803643;
        public static final int HcbButton_Common = 2047803646;
        public static final int HcbButton_CommonAlt = 2047803649;
        public static final int HcbButton_CommonAlt_Large = 2047803650;
        public static final int HcbButton_CommonAlt_Small = 2047803651;
        public static final int HcbButton_Common_Large = 2047803647;
        public static final int HcbButton_Common_Small = 2047803648;
        public static final int HcbButton_Ghost = 2047803652;
        public static final int HcbButton_GhostAlt = 2047803653;
        public static final int HcbButton_Trade = 2047803654;
        public static final int HcbButton_TradeAlt = 2047803655;
        public static final int HcbCheckBox = 2047803656;
        public static final int HcbCheckBox_Single = 2047803657;
        public static final int HcbDialog = 2047803658;
        public static final int HcbDialog_Loading = 2047803659;
        /**
         * HcbDivider (2047803660), HcbDivider_Dark (2047803661) and HcbDividerDash (2047803662)
         * are consecutive in value, but HcbDivider_Dark is declared last of the three.
         */
        public static final int HcbDivider = 2047803660;
        public static final int HcbDividerDash = 2047803662;
        public static final int HcbDivider_Dark = 2047803661;
        public static final int HcbText = 2047803663;
        public static final int NotFloatDialog = 2047803679;
        public static final int Platform_AppCompat = 2047803680;
        public static final int Platform_AppCompat_Light = 2047803681;
        public static final int Platform_ThemeOverlay_AppCompat = 2047803686;
        public static final int Platform_ThemeOverlay_AppCompat_Dark = 2047803687;
        public static final int Platform_ThemeOverlay_AppCompat_Light = 2047803688;
        public static final int Platform_V21_AppCompat = 2047803689;
        public static final int Platform_V21_AppCompat_Light = 2047803690;
        public static final int Platform_V25_AppCompat = 2047803691;
        public static final int Platform_V25_AppCompat_Light = 2047803692;
        public static final int Platform_Widget_AppCompat_Spinner = 2047803693;
        public static final int RtlOverlay_DialogWindowTitle_AppCompat = 2047803695;
        public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 2047803696;
        public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 2047803697;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 2047803698;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 2047803699;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Shortcut = 2047803700;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_SubmenuArrow = 2047803701;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 2047803702;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Title = 2047803703;
        public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 2047803709;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 2047803704;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 2047803705;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 2047803706;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 2047803707;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 2047803708;
        public static final int RtlUnderlay_Widget_AppCompat_ActionButton = 2047803710;
        public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = 2047803711;
        public static final int TextAppearance_AppCompat = 2047803744;
        public static final int TextAppearance_AppCompat_Body1 = 2047803745;
        public static final int TextAppearance_AppCompat_Body2 = 2047803746;
        public static final int TextAppearance_AppCompat_Button = 2047803747;
        public static final int TextAppearance_AppCompat_Caption = 2047803748;
        public static final int TextAppearance_AppCompat_Display1 = 2047803749;
        public static final int TextAppearance_AppCompat_Display2 = 2047803750;
        public static final int TextAppearance_AppCompat_Display3 = 2047803751;
        public static final int TextAppearance_AppCompat_Display4 = 2047803752;
        public static final int TextAppearance_AppCompat_Headline = 2047803753;
        public static final int TextAppearance_AppCompat_Inverse = 2047803754;
        public static final int TextAppearance_AppCompat_Large = 2047803755;
        public static final int TextAppearance_AppCompat_Large_Inverse = 2047803756;
        public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2047803757;
        public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2047803758;
        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2047803759;
        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2047803760;
        public static final int TextAppearance_AppCompat_Medium = 2047803761;
        public static final int TextAppearance_AppCompat_Medium_Inverse = 2047803762;
        public static final int TextAppearance_AppCompat_Menu = 2047803763;
        public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2047803764;
        public static final int TextAppearance_AppCompat_SearchResult_Title = 2047803765;
        public static final int TextAppearance_AppCompat_Small = 2047803766;
        public static final int TextAppearance_AppCompat_Small_Inverse = 2047803767;
        public static final int TextAppearance_AppCompat_Subhead = 2047803768;
        public static final int TextAppearance_AppCompat_Subhead_Inverse = 2047803769;
        public static final int TextAppearance_AppCompat_Title = 2047803770;
        public static final int TextAppearance_AppCompat_Title_Inverse = 2047803771;
        public static final int TextAppearance_AppCompat_Tooltip = 2047803772;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2047803773;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2047803774;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2047803775;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2047803776;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2047803777;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2047803778;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2047803779;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2047803780;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2047803781;
        public static final int TextAppearance_AppCompat_Widget_Button = 2047803782;
        public static final int TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2047803783;
        public static final int TextAppearance_AppCompat_Widget_Button_Colored = 2047803784;
        public static final int TextAppearance_AppCompat_Widget_Button_Inverse = 2047803785;
        public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2047803786;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = 2047803787;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2047803788;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2047803789;
        public static final int TextAppearance_AppCompat_Widget_Switch = 2047803790;
        public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2047803791;
        public static final int TextAppearance_Compat_Notification = 2047803792;
        public static final int TextAppearance_Compat_Notification_Info = 2047803793;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2047803794;
        public static final int TextAppearance_Compat_Notification_Line2 = 2047803795;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2047803796;
        public static final int TextAppearance_Compat_Notification_Media = 2047803797;
        public static final int TextAppearance_Compat_Notification_Time = 2047803798;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2047803799;
        public static final int TextAppearance_Compat_Notification_Title = 2047803800;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2047803801;
        public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2047803829;
        public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2047803830;
        public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 2047803831;
        /**
         * The ThemeOverlay_AppCompat fields (2047803911 to 2047803919) are declared before the
         * Theme_AppCompat fields, which hold the lower values 2047803834 to 2047803855.
         */
        public static final int ThemeOverlay_AppCompat = 2047803911;
        public static final int ThemeOverlay_AppCompat_ActionBar = 2047803912;
        public static final int ThemeOverlay_AppCompat_Dark = 2047803913;
        public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 2047803914;
        public static final int ThemeOverlay_AppCompat_DayNight = 2047803915;
        public static final int ThemeOverlay_AppCompat_DayNight_ActionBar = 2047803916;
        public static final int ThemeOverlay_AppCompat_Dialog = 2047803917;
        public static final int ThemeOverlay_AppCompat_Dialog_Alert = 2047803918;
        public static final int ThemeOverlay_AppCompat_Light = 2047803919;
        public static final int Theme_AppCompat = 2047803834;
        public static final int Theme_AppCompat_CompactMenu = 2047803835;
        public static final int Theme_AppCompat_DayNight = 2047803836;
        public static final int Theme_AppCompat_DayNight_DarkActionBar = 2047803837;
        public static final int Theme_AppCompat_DayNight_Dialog = 2047803838;
        public static final int Theme_AppCompat_DayNight_DialogWhenLarge = 2047803841;
        public static final int Theme_AppCompat_DayNight_Dialog_Alert = 2047803839;
        public static final int Theme_AppCompat_DayNight_Dialog_MinWidth = 2047803840;
        public static final int Theme_AppCompat_DayNight_NoActionBar = 2047803842;
        public static final int Theme_AppCompat_Dialog = 2047803843;
        public static final int Theme_AppCompat_DialogWhenLarge = 2047803846;
        public static final int Theme_AppCompat_Dialog_Alert = 2047803844;
        public static final int Theme_AppCompat_Dialog_MinWidth = 2047803845;
        public static final int Theme_AppCompat_Empty = 2047803847;
        public static final int Theme_AppCompat_Light = 2047803848;
        public static final int Theme_AppCompat_Light_DarkActionBar = 2047803849;
        public static final int Theme_AppCompat_Light_Dialog = 2047803850;
        public static final int Theme_AppCompat_Light_DialogWhenLarge = 2047803853;
        public static final int Theme_AppCompat_Light_Dialog_Alert = 2047803851;
        public static final int Theme_AppCompat_Light_Dialog_MinWidth = 2047803852;
        public static final int Theme_AppCompat_Light_NoActionBar = 2047803854;
        public static final int Theme_AppCompat_NoActionBar = 2047803855;
        /**
         * ToastContent to ToastTitle are consecutive (2047803959 to 2047803962), and here
         * declaration and value order agree.
         */
        public static final int ToastContent = 2047803959;
        public static final int ToastLayout = 2047803960;
        public static final int ToastTips = 2047803961;
        public static final int ToastTitle = 2047803962;
        public static final int Widget_AppCompat_ActionBar = 2047803964;
        public static final int Widget_AppCompat_ActionBar_Solid = 2047803965;
        public static final int Widget_AppCompat_ActionBar_TabBar = 2047803966;
        public static final int Widget_AppCompat_ActionBar_TabText = 2047803967;
        public static final int Widget_AppCompat_ActionBar_TabView = 2047803968;
        public static final int Widget_AppCompat_ActionButton = 2047803969;
        public static final int Widget_AppCompat_ActionButton_CloseMode = 2047803970;
        public static final int Widget_AppCompat_ActionButton_Overflow = 2047803971;
        public static final int Widget_AppCompat_ActionMode = 2047803972;
        public static final int Widget_AppCompat_ActivityChooserView = 2047803973;
        public static final int Widget_AppCompat_AutoCompleteTextView = 2047803974;
        public static final int Widget_AppCompat_Button = 2047803975;
        public static final int Widget_AppCompat_ButtonBar = 2047803981;
        public static final int Widget_AppCompat_ButtonBar_AlertDialog = 2047803982;
        public static final int Widget_AppCompat_Button_Borderless = 2047803976;
        public static final int Widget_AppCompat_Button_Borderless_Colored = 2047803977;
        public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 2047803978;
        public static final int Widget_AppCompat_Button_Colored = 2047803979;
        public static final int Widget_AppCompat_Button_Small = 2047803980;
        public static final int Widget_AppCompat_CompoundButton_CheckBox = 2047803983;
        public static final int Widget_AppCompat_CompoundButton_RadioButton = 2047803984;
        public static final int Widget_AppCompat_CompoundButton_Switch = 2047803985;
        public static final int Widget_AppCompat_DrawerArrowToggle = 2047803986;
        public static final int Widget_AppCompat_DropDownItem_Spinner = 2047803987;
        public static final int Widget_AppCompat_EditText = 2047803988;
        public static final int Widget_AppCompat_ImageButton = 2047803989;
        public static final int Widget_AppCompat_Light_ActionBar = 2047803990;
        public static final int Widget_AppCompat_Light_ActionBar_Solid = 2047803991;
        public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2047803992;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2047803993;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2047803994;
        public static final int Widget_AppCompat_Light_ActionBar_TabText = 2047803995;
        public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2047803996;
        public static final int Widget_AppCompat_Light_ActionBar_TabView = 2047803997;
        public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2047803998;
        public static final int Widget_AppCompat_Light_ActionButton = 2047803999;
        public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2047804000;
        public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2047804001;
        public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2047804002;
        public static final int Widget_AppCompat_Light_ActivityChooserView = 2047804003;
        public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2047804004;
        public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2047804005;
        public static final int Widget_AppCompat_Light_ListPopupWindow = 2047804006;
        public static final int Widget_AppCompat_Light_ListView_DropDown = 2047804007;
        public static final int Widget_AppCompat_Light_PopupMenu = 2047804008;
        public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 2047804009;
        public static final int Widget_AppCompat_Light_SearchView = 2047804010;
        public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2047804011;
        public static final int Widget_AppCompat_ListMenuView = 2047804012;
        public static final int Widget_AppCompat_ListPopupWindow = 2047804013;
        public static final int Widget_AppCompat_ListView = 2047804014;
        public static final int Widget_AppCompat_ListView_DropDown = 2047804015;
        public static final int Widget_AppCompat_ListView_Menu = 2047804016;
        public static final int Widget_AppCompat_PopupMenu = 2047804017;
        public static final int Widget_AppCompat_PopupMenu_Overflow = 2047804018;
        public static final int Widget_AppCompat_PopupWindow = 2047804019;
        public static final int Widget_AppCompat_ProgressBar = 2047804020;
        public static final int Widget_AppCompat_ProgressBar_Horizontal = 2047804021;
        public static final int Widget_AppCompat_RatingBar = 2047804022;
        public static final int Widget_AppCompat_RatingBar_Indicator = 2047804023;
        public static final int Widget_AppCompat_RatingBar_Small = 2047804024;
        public static final int Widget_AppCompat_SearchView = 2047804025;
        public static final int Widget_AppCompat_SearchView_ActionBar = 2047804026;
        public static final int Widget_AppCompat_SeekBar = 2047804027;
        public static final int Widget_AppCompat_SeekBar_Discrete = 2047804028;
        public static final int Widget_AppCompat_Spinner = 2047804029;
        public static final int Widget_AppCompat_Spinner_DropDown = 2047804030;
        public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2047804031;
        public static final int Widget_AppCompat_Spinner_Underlined = 2047804032;
        public static final int Widget_AppCompat_TextView = 2047804033;
        public static final int Widget_AppCompat_TextView_SpinnerItem = 2047804034;
        public static final int Widget_AppCompat_Toolbar = 2047804035;
        public static final int Widget_AppCompat_Toolbar_Button_Navigation = 2047804036;
        public static final int Widget_Compat_NotificationActionContainer = 2047804037;
        public static final int Widget_Compat_NotificationActionText = 2047804038;
        public static final int Widget_Support_CoordinatorLayout = 2047804146;
        /**
         * Blank final set to 2047804154 in the static block, after
         * Widget_Support_CoordinatorLayout (2047804146) and one below commonRegularStyle
         * (2047804155).
         */
        public static final int alert_dialog;
        public static final int commonRegularStyle = 2047804155;
        /**
         * common_medium_18 and common_medium_22 are consecutive (2047804156, 2047804157), so the
         * digits in their names do not carry into the values. 2047804158 is taken by no field
         * before common_regular_14.
         */
        public static final int common_medium_18 = 2047804156;
        public static final int common_medium_22 = 2047804157;
        public static final int common_regular_14 = 2047804159;
        public static final int common_regular_16 = 2047804160;
        public static final int dialog_blue_button = 2047804166;
        public static final int menu_labels_style = 2047804172;
        public static final int obu_EditTextStyle_open = 2047804175;
        public static final int obu_TextStyle_open = 2047804176;
        public static final int obu_text_M48_Style = 2047804177;
        /**
         * Blank final set to 2047804185 in the static block; it is the highest value among all six
         * nested classes.
         */
        public static final int write_dialog;

        static {
            // Runs once, when StyleRes is initialized, and assigns its only two blank finals.
            // Reading StyleRes.alert_dialog or write_dialog triggers it, while reading any other
            // style field is inlined and does not. Removing either line leaves a blank final
            // unassigned, which javac rejects.
            alert_dialog = 2047804154;
            write_dialog = 2047804185;
        }
    }
}
