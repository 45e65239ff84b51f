/*
 * Table of integer ids, one public static field per drawable name, with no methods or logic. The
 * fields are not final, so any code can reassign them and every reader sees the current value;
 * they are also not constant expressions, so javac does not inline them into callers and they
 * cannot be used as switch case labels.
 */
package unnamed;

/**
 * final only stops subclassing; the implicit public constructor still allows instances, which
 * carry no state.
 */
public final class DrawableIds {

    /**
     * The abs__ names form one unbroken run: each id is one more than the field above it, from
     * 2130837510 here to 2130837621 on abs__toast_frame, which is 112 ids for 112 fields.
     */
    public static int abs__ab_bottom_solid_dark_holo = 2130837510;
    public static int abs__ab_bottom_solid_inverse_holo = 2130837511;
    /**
     * Across the whole table ids rise in the alphabetical order of the names, so the dark, inverse
     * and light variants of one name sit next to each other, as 2130837510, 2130837511 and
     * 2130837512 here.
     */
    public static int abs__ab_bottom_solid_light_holo = 2130837512;
    public static int abs__ab_bottom_transparent_dark_holo = 2130837513;
    public static int abs__ab_bottom_transparent_light_holo = 2130837514;
    public static int abs__ab_share_pack_holo_dark = 2130837515;
    public static int abs__ab_share_pack_holo_light = 2130837516;
    public static int abs__ab_solid_dark_holo = 2130837517;
    public static int abs__ab_solid_light_holo = 2130837518;
    public static int abs__ab_solid_shadow_holo = 2130837519;
    public static int abs__ab_stacked_solid_dark_holo = 2130837520;
    public static int abs__ab_stacked_solid_light_holo = 2130837521;
    public static int abs__ab_stacked_transparent_dark_holo = 2130837522;
    public static int abs__ab_stacked_transparent_light_holo = 2130837523;
    public static int abs__ab_transparent_dark_holo = 2130837524;
    public static int abs__ab_transparent_light_holo = 2130837525;
    public static int abs__activated_background_holo_dark = 2130837526;
    public static int abs__activated_background_holo_light = 2130837527;
    public static int abs__btn_cab_done_default_holo_dark = 2130837528;
    public static int abs__btn_cab_done_default_holo_light = 2130837529;
    public static int abs__btn_cab_done_focused_holo_dark = 2130837530;
    public static int abs__btn_cab_done_focused_holo_light = 2130837531;
    public static int abs__btn_cab_done_holo_dark = 2130837532;
    public static int abs__btn_cab_done_holo_light = 2130837533;
    public static int abs__btn_cab_done_pressed_holo_dark = 2130837534;
    public static int abs__btn_cab_done_pressed_holo_light = 2130837535;
    public static int abs__cab_background_bottom_holo_dark = 2130837536;
    public static int abs__cab_background_bottom_holo_light = 2130837537;
    public static int abs__cab_background_top_holo_dark = 2130837538;
    public static int abs__cab_background_top_holo_light = 2130837539;
    public static int abs__ic_ab_back_holo_dark = 2130837540;
    public static int abs__ic_ab_back_holo_light = 2130837541;
    public static int abs__ic_cab_done_holo_dark = 2130837542;
    public static int abs__ic_cab_done_holo_light = 2130837543;
    /**
     * Not every name has dark and light forms: abs__ic_clear and its disabled and normal variants
     * have none, so pairing a dark id with the light id one above it only holds where both forms
     * exist.
     */
    public static int abs__ic_clear = 2130837544;
    public static int abs__ic_clear_disabled = 2130837545;
    public static int abs__ic_clear_holo_light = 2130837546;
    public static int abs__ic_clear_normal = 2130837547;
    public static int abs__ic_clear_search_api_disabled_holo_light = 2130837548;
    public static int abs__ic_clear_search_api_holo_light = 2130837549;
    public static int abs__ic_commit_search_api_holo_dark = 2130837550;
    public static int abs__ic_commit_search_api_holo_light = 2130837551;
    public static int abs__ic_go = 2130837552;
    public static int abs__ic_go_search_api_holo_light = 2130837553;
    public static int abs__ic_menu_moreoverflow_holo_dark = 2130837554;
    public static int abs__ic_menu_moreoverflow_holo_light = 2130837555;
    public static int abs__ic_menu_moreoverflow_normal_holo_dark = 2130837556;
    public static int abs__ic_menu_moreoverflow_normal_holo_light = 2130837557;
    public static int abs__ic_menu_share_holo_dark = 2130837558;
    public static int abs__ic_menu_share_holo_light = 2130837559;
    public static int abs__ic_search = 2130837560;
    public static int abs__ic_search_api_holo_light = 2130837561;
    public static int abs__ic_voice_search = 2130837562;
    public static int abs__ic_voice_search_api_holo_light = 2130837563;
    public static int abs__item_background_holo_dark = 2130837564;
    public static int abs__item_background_holo_light = 2130837565;
    public static int abs__list_activated_holo = 2130837566;
    public static int abs__list_divider_holo_dark = 2130837567;
    public static int abs__list_divider_holo_light = 2130837568;
    public static int abs__list_focused_holo = 2130837569;
    public static int abs__list_longpressed_holo = 2130837570;
    public static int abs__list_pressed_holo_dark = 2130837571;
    public static int abs__list_pressed_holo_light = 2130837572;
    public static int abs__list_selector_background_transition_holo_dark = 2130837573;
    public static int abs__list_selector_background_transition_holo_light = 2130837574;
    public static int abs__list_selector_disabled_holo_dark = 2130837575;
    public static int abs__list_selector_disabled_holo_light = 2130837576;
    public static int abs__list_selector_holo_dark = 2130837577;
    public static int abs__list_selector_holo_light = 2130837578;
    public static int abs__menu_dropdown_panel_holo_dark = 2130837579;
    public static int abs__menu_dropdown_panel_holo_light = 2130837580;
    public static int abs__progress_bg_holo_dark = 2130837581;
    public static int abs__progress_bg_holo_light = 2130837582;
    public static int abs__progress_horizontal_holo_dark = 2130837583;
    public static int abs__progress_horizontal_holo_light = 2130837584;
    public static int abs__progress_medium_holo = 2130837585;
    public static int abs__progress_primary_holo_dark = 2130837586;
    public static int abs__progress_primary_holo_light = 2130837587;
    public static int abs__progress_secondary_holo_dark = 2130837588;
    public static int abs__progress_secondary_holo_light = 2130837589;
    public static int abs__search_dropdown_dark = 2130837590;
    public static int abs__search_dropdown_light = 2130837591;
    public static int abs__spinner_48_inner_holo = 2130837592;
    public static int abs__spinner_48_outer_holo = 2130837593;
    public static int abs__spinner_ab_default_holo_dark = 2130837594;
    public static int abs__spinner_ab_default_holo_light = 2130837595;
    public static int abs__spinner_ab_disabled_holo_dark = 2130837596;
    public static int abs__spinner_ab_disabled_holo_light = 2130837597;
    public static int abs__spinner_ab_focused_holo_dark = 2130837598;
    public static int abs__spinner_ab_focused_holo_light = 2130837599;
    public static int abs__spinner_ab_holo_dark = 2130837600;
    public static int abs__spinner_ab_holo_light = 2130837601;
    public static int abs__spinner_ab_pressed_holo_dark = 2130837602;
    public static int abs__spinner_ab_pressed_holo_light = 2130837603;
    public static int abs__tab_indicator_ab_holo = 2130837604;
    public static int abs__tab_selected_focused_holo = 2130837605;
    public static int abs__tab_selected_holo = 2130837606;
    public static int abs__tab_selected_pressed_holo = 2130837607;
    public static int abs__tab_unselected_pressed_holo = 2130837608;
    public static int abs__textfield_search_default_holo_dark = 2130837609;
    public static int abs__textfield_search_default_holo_light = 2130837610;
    public static int abs__textfield_search_right_default_holo_dark = 2130837611;
    public static int abs__textfield_search_right_default_holo_light = 2130837612;
    public static int abs__textfield_search_right_selected_holo_dark = 2130837613;
    public static int abs__textfield_search_right_selected_holo_light = 2130837614;
    public static int abs__textfield_search_selected_holo_dark = 2130837615;
    public static int abs__textfield_search_selected_holo_light = 2130837616;
    public static int abs__textfield_searchview_holo_dark = 2130837617;
    public static int abs__textfield_searchview_holo_light = 2130837618;
    public static int abs__textfield_searchview_right_holo_dark = 2130837619;
    public static int abs__textfield_searchview_right_holo_light = 2130837620;
    public static int abs__toast_frame = 2130837621;
    /**
     * Past the abs__ run the ids are not consecutive: ic_launcher is 75 above abs__toast_frame,
     * and the fields after it step by 26, 4, 3, 6, 7, 4, 4, 5, 4 and 10, so the values in those
     * gaps match no field here.
     */
    public static int ic_launcher = 2130837696;
    /**
     * list_activated_holo and abs__list_activated_holo are separate fields with different ids,
     * 2130837722 and 2130837566, so a lookup must use the exact name.
     */
    public static int list_activated_holo = 2130837722;
    public static int list_divider_holo_light = 2130837726;
    public static int list_focused_holo = 2130837729;
    public static int list_longpressed_holo = 2130837735;
    public static int list_pressed_holo_light = 2130837742;
    public static int list_selected_holo_light = 2130837746;
    public static int list_selector_background_transition_holo_light = 2130837750;
    public static int list_selector_disabled_holo_light = 2130837755;
    public static int list_selector_holo_light = 2130837759;
    /**
     * Last and largest id; the table spans the 260 values from 2130837510 to 2130837769 but
     * defines only 123 fields.
     */
    public static int playlist_tile_drag = 2130837769;

}
