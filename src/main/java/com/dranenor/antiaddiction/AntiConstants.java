/*
 * Holds shared constants for the anti-addiction module: a version string, several families of
 * integer status codes, a log tag, an error message, a URL scheme prefix and many event-name
 * strings. Every member is a compile-time constant, so Java inlines the values into the classes
 * that use them, and those classes must be rebuilt to pick up a change. Some integer families
 * overlap in value, so a code means something only together with the context it was passed in.
 */
package com.dranenor.antiaddiction;

public class AntiConstants {

    /**
     * Stored as dotted text rather than a number, so comparing versions requires splitting it into
     * parts.
     */
    public static final String SDK_VERSION = "2.17.2";

    /**
     * Twelve consecutive codes, 1 through 12. The values 1 to 4 coincide with the GS_ANTIA_PAY_*
     * codes below, so an int alone cannot tell which family it came from.
     */
    public static final int GS_ANTIA_ADDICTION1 = 1;
    public static final int GS_ANTIA_ADDICTION2 = 2;
    public static final int GS_ANTIA_ADDICTION3 = 3;
    public static final int GS_ANTIA_ADDICTION4 = 4;
    public static final int GS_ANTIA_ADDICTION5 = 5;
    public static final int GS_ANTIA_ADDICTION6 = 6;
    public static final int GS_ANTIA_ADDICTION7 = 7;
    public static final int GS_ANTIA_ADDICTION8 = 8;
    public static final int GS_ANTIA_ADDICTION9 = 9;
    public static final int GS_ANTIA_ADDICTION10 = 10;
    public static final int GS_ANTIA_ADDICTION11 = 11;
    public static final int GS_ANTIA_ADDICTION12 = 12;

    /**
     * The network result codes sit in the 900 range, apart from the 1000-range and 4000 codes, so
     * these three families never collide with each other.
     */
    public static final int OKHTTP_NET_SUCCESS = 900;
    public static final int OKHTTP_NET_FAILED = 901;
    public static final int OKHTTP_BODY_PARSE_JSON_FAILED = 902;

    public static final String LOG_TA = "Antiaddiction";

    public static final String PARSE_JSON_ERROR = "parse json error";

    /**
     * Outcome codes start at 1000 with success, and each of the three follow-up actions is one
     * higher than the last.
     */
    public static final int ANTI_SUCCESS = 1000;
    public static final int ANTI_SWITCH_ACCOUNT = 1001;
    public static final int ANTI_EXIT_GAME = 1002;
    public static final int ANTI_LOGOUT = 1003;

    public static final String HTTPS = "https://";

    //防沉迷行为预警使用的统计code
    public static final int ACTION_EVENT_CODE = 4000;
    /**
     * Three category labels are grouped with ACTION_EVENT_CODE (4000): base, account and pay.
     */
    public static final String ACTION_EVENT_TYPE_BASE = "base";
    public static final String ACTION_EVENT_TYPE_ACCOUNT = "account";
    public static final String ACTION_EVENT_TYPE_PAY = "pay";
    //防沉迷行为预警统计的类型
    public static final String EVENT_LAW_ADDICTION_WINDOW_LEARNED_CLICK = "event_law_addiction_window_learned_click";
    /**
     * Each event value is normally its constant name in lowercase. The exceptions below differ
     * only in underscores, so any text matching must use the value, not a string built from the
     * name.
     */
    public static final String EVENT_LAW_ADDICTION_WINDOW_QUIT_CLICK = "event_law_addiction_window_quit_click";
    public static final String EVENT_LAW_ADDICTION_API_CALL = "event_law_addiction_api_call";
    /**
     * The name splits INPLAY_TIME, but the value reads "inplaytime" with no underscore.
     */
    public static final String EVENT_LAW_ADDICTION_TOAST_INPLAY_TIME_SHOW = "event_law_addiction_toast_inplaytime_show";

    /**
     * From here the events come in SHOW/SHUT pairs for each window kind, and some kinds also have
     * a LEARNED_CLICK event.
     */
    public static final String EVENT_LAW_ADDICTION_WINDOW_PLAYTIME_SHOW = "event_law_addiction_window_playtime_show";
    public static final String EVENT_LAW_ADDICTION_WINDOW_PLAYTIME_SHUT = "event_law_addiction_window_playtime_shut";

    public static final String EVENT_LAW_ADDICTION_WINDOW_PAY_SHOW = "event_law_addiction_window_pay_show";
    public static final String EVENT_LAW_ADDICTION_WINDOW_PAY_SHUT = "event_law_addiction_window_pay_shut";
    public static final String EVENT_LAW_ADDICTION_WINDOW_PAY_LEARNED_CLICK = "event_law_addiction_window_pay_learned_click";

    public static final String EVENT_LAW_ADDICTION_WINDOW_PLAYTIMEOVER_SHOW = "event_law_addiction_window_playtimeover_show";
    public static final String EVENT_LAW_ADDICTION_WINDOW_PLAYTIMEOVER_SHUT = "event_law_addiction_window_playtimeover_shut";

    public static final String EVENT_LAW_ADDICTION_WINDOW_INPLAYTIME_SHOW = "event_law_addiction_window_inplaytime_show";
    public static final String EVENT_LAW_ADDICTION_WINDOW_INPLAYTIME_SHUT = "event_law_addiction_window_inplaytime_shut";
    public static final String EVENT_LAW_ADDICTION_WINDOW_INPLAYTIME_LEARNED_CLICK = "event_law_addiction_window_inplaytime_learned_click";

    public static final String EVENT_LAW_ADDICTION_WINDOW_MINOR_SHOW = "event_law_addiction_window_minor_show";
    public static final String EVENT_LAW_ADDICTION_WINDOW_MINOR_SHUT = "event_law_addiction_window_minor_shut";
    public static final String EVENT_LAW_ADDICTION_WINDOW_MINOR_LEARNED_CLICK = "event_law_addiction_window_minor_learned_click";

    /**
     * The numbers do not follow age order: 1 is below eight, 2 below sixteen, 3 below eighteen and
     * 4 below twelve. Compare these codes by equality, never by size.
     */
    public static final int GS_ANTIA_PAY_BELOW_EIGHT = 1;
    public static final int GS_ANTIA_PAY_BELOW_SIXTEEN = 2;
    public static final int GS_ANTIA_PAY_BELOW_EIGHTEEN = 3;
    public static final int GS_ANTIA_PAY_BELOW_TWELVE = 4;
    /**
     * The age-band events are listed band by band as LEARNED_CLICK, SHUT, SHOW, and the bands here
     * run in age order, unlike the int codes above.
     */
    public static final String EVENT_LAW_ADDICTION_WINDOW_EIGHTMINOR_LEARNED_CLICK = "event_law_addiction_window_eightminor_learned_click";
    public static final String EVENT_LAW_ADDICTION_WINDOW_EIGHTMINOR_SHUT = "event_law_addiction_window_eightminor_shut";
    public static final String EVENT_LAW_ADDICTION_WINDOW_EIGHTMINOR_SHOW = "event_law_addiction_window_eightminor_show";
    public static final String EVENT_LAW_ADDICTION_WINDOW_TWELVEMINOR_LEARNED_CLICK = "event_law_addiction_window_twelveminor_learned_click";
    public static final String EVENT_LAW_ADDICTION_WINDOW_TWELVEMINOR_SHUT = "event_law_addiction_window_twelveminor_shut";
    public static final String EVENT_LAW_ADDICTION_WINDOW_TWELVEMINOR_SHOW = "event_law_addiction_window_twelveminor_show";
    public static final String EVENT_LAW_ADDICTION_WINDOW_SIXTEENMINOR_LEARNED_CLICK = "event_law_addiction_window_sixteenminor_learned_click";
    public static final String EVENT_LAW_ADDICTION_WINDOW_SIXTEENMINOR_SHUT = "event_law_addiction_window_sixteenminor_shut";
    public static final String EVENT_LAW_ADDICTION_WINDOW_SIXTEENMINOR_SHOW = "event_law_addiction_window_sixteenminor_show";
    /**
     * The names write EIGHTEEN_MINOR, while the values read "eighteenminor", the same spelling as
     * the other bands.
     */
    public static final String EVENT_LAW_ADDICTION_WINDOW_EIGHTEEN_MINOR_LEARNED_CLICK = "event_law_addiction_window_eighteenminor_learned_click";
    public static final String EVENT_LAW_ADDICTION_WINDOW_EIGHTEEN_MINOR_SHUT = "event_law_addiction_window_eighteenminor_shut";
    public static final String EVENT_LAW_ADDICTION_WINDOW_EIGHTEEN_MINOR_SHOW = "event_law_addiction_window_eighteenminor_show";

    /**
     * These repeat the four bands and three actions with "prompt_window" in place of "window",
     * which keeps prompt events apart from the plain window events.
     */
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_EIGHTMINOR_LEARNED_CLICK = "event_law_addiction_prompt_window_eightminor_learned_click";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_EIGHTMINOR_SHUT = "event_law_addiction_prompt_window_eightminor_shut";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_EIGHTMINOR_SHOW = "event_law_addiction_prompt_window_eightminor_show";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_TWELVEMINOR_LEARNED_CLICK = "event_law_addiction_prompt_window_twelveminor_learned_click";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_TWELVEMINOR_SHUT = "event_law_addiction_prompt_window_twelveminor_shut";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_TWELVEMINOR_SHOW = "event_law_addiction_prompt_window_twelveminor_show";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_SIXTEENMINOR_LEARNED_CLICK = "event_law_addiction_prompt_window_sixteenminor_learned_click";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_SIXTEENMINOR_SHUT = "event_law_addiction_prompt_window_sixteenminor_shut";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_SIXTEENMINOR_SHOW = "event_law_addiction_prompt_window_sixteenminor_show";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_EIGHTEENMINOR_LEARNED_CLICK = "event_law_addiction_prompt_window_eighteenminor_learned_click";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_EIGHTEENMINOR_SHUT = "event_law_addiction_prompt_window_eighteenminor_shut";
    public static final String EVENT_LAW_ADDICTION_PROMPT_WINDOW_EIGHTEENMINOR_SHOW = "event_law_addiction_prompt_window_eighteenminor_show";
}
